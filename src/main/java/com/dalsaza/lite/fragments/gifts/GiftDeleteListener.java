/*
 * Confirm-button handler for deleting one gift: it sends GiftsDelete for the stored item with a
 * progress indicator on the fragment's activity, and GiftDeleteCallback gets this listener so it
 * can update that same fragment.
 */
package com.dalsaza.lite.fragments.gifts;

import android.content.DialogInterface;

import com.vk.api.base.ApiCallbackDisposable;
import com.vk.api.gifts.GiftsDelete;
import com.vk.dto.gift.GiftItem;

class GiftDeleteListener implements DialogInterface.OnClickListener
{
	final ProfileGiftsFragment fragment;
	final GiftItem item;

	GiftDeleteListener(ProfileGiftsFragment fragment, GiftItem item)
	{
		this.fragment=fragment;
		this.item=item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ApiCallbackDisposable disposable = new GiftsDelete(item).setCallback(new GiftDeleteCallback(this));
		disposable.withProgress(fragment.getActivity());
		disposable.exec();
	}
}

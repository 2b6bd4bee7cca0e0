/*
 * Reacts to the result of a gift deletion: only a true result removes the listener's gift from its
 * fragment's list, refreshes the list and shows a toast.
 */
package com.dalsaza.lite.fragments.gifts;

import com.vk.core.util.ToastUtils;
import com.dalsaza.lite.R;
import com.dalsaza.lite.api.SimpleCallback;

class GiftDeleteCallback extends SimpleCallback<Boolean>
{
	final GiftDeleteListener parent;

	GiftDeleteCallback(GiftDeleteListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onSuccess(Boolean b)
	{
		if(b)
		{
			parent.fragment.items.remove(parent.item);
			parent.fragment.notifyItemsChanged();
			ToastUtils.showToast(R.string.gift_deleted);
		}
	}
}

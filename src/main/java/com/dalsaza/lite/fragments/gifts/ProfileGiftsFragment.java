/*
 * Shows a paged, single-column list of the gifts a user received: the user in the "user" argument,
 * or the current account when that argument is absent. Pages come from GiftsGet through loadPage
 * into the inherited item list, and GiftsAdapter maps that list onto rows. On the current
 * account's own list, when it can send gifts, each gift takes two adapter positions: the gift row
 * and a send-in-return row beneath it. Row clicks open the sender's profile, the row menu opens
 * the sender's gifts or a delete confirmation, and the floating button opens the gift catalog. The
 * divider decoration and the selector-bounds provider both follow the same two-rows-per-gift
 * layout.
 */
package com.dalsaza.lite.fragments.gifts;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.api.gifts.GiftsGet;
import com.vk.bridges.AuthBridge;
import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.core.drawable.RecoloredDrawable;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.TimeUtils;
import com.vk.dto.gift.GiftItem;
import com.vk.dto.user.UserProfile;
import com.vk.dto.user.UserProfileGift;
import com.vk.imageloader.view.VKDraweeView;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.Navigator;
import com.vk.profile.ui.BaseProfileFragment;
import com.dalsaza.lite.R;
import com.dalsaza.lite.api.SimpleListCallback;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.fragments.grid.GridFragment;
import com.dalsaza.lite.ui.decorations.BottomDividerDecoration;
import com.dalsaza.lite.ui.decorations.CardItemDecoration;
import com.dalsaza.lite.ui.holder.RecyclerHolder;

import me.grishka.appkit.utils.V;
import me.grishka.appkit.views.UsableRecyclerView;

public class ProfileGiftsFragment extends GridFragment<GiftItem> implements View.OnClickListener
{
	/**
	 * Built in the field initializer from the adapter that getGridAdapter returns, which must
	 * implement BottomDividerDecoration.Provider for the cast to hold; the line is at least one
	 * pixel thick, and its insets are set later in createDecoration.
	 */
	final BottomDividerDecoration divider = new BottomDividerDecoration((BottomDividerDecoration.Provider) getGridAdapter(), Math.max(1, V.dp(.5f)), R.attr.gift_divider_color, 0);
	/**
	 * Account whose gifts are loaded; taken from the profile argument in onCreate, or from the
	 * current account when there is no profile.
	 */
	int userId;
	/**
	 * Null when no user argument was given; openGifts and isEditable treat null as the current
	 * account's own list.
	 */
	@Nullable
	UserProfile profile;

	public ProfileGiftsFragment()
	{
		super(25);
		setLayoutRes(R.layout.profile_gifts);
	}

	/**
	 * The ref is passed to the catalog as given; callers here use gifts, gifts_own or
	 * gifts_send_in_return.
	 */
	private void openCatalog(UserProfile user, String ref)
	{
		GiftsCatalogFragment.startForProfile(getActivity(), user, ref);
	}

	/**
	 * Nothing is deleted until the positive button is tapped; GiftDeleteListener then sends the
	 * request and GiftDeleteCallback removes the item from this fragment.
	 */
	void confirmDelete(GiftItem item)
	{
		VkAlertDialog.Builder b = new VkAlertDialog.Builder(getActivity());
		b.setTitle(R.string.gift_delete_confirm_title);
		b.setMessage(R.string.gift_delete_confirm_message);
		b.setPositiveButton(R.string.delete, new GiftDeleteListener(this, item));
		b.setNegativeButton(R.string.do_cancel, null);
		b.show();
	}

	void openSendInReturn(UserProfile profile)
	{
		openCatalog(profile, "gifts_send_in_return");
	}

	/**
	 * Opens a new instance of this fragment for the gift's sender, filling the user and title
	 * arguments that onCreate and onViewCreated read; item.fromUser must be non-null, and the menu
	 * offers this entry only when it is.
	 */
	void openUserGifts(GiftItem item)
	{
		Bundle b = new Bundle();
		b.putParcelable("user", item.fromUser);
		b.putString("title", getString(R.string.gifts_from, item.fromUser.senderName));
		new Navigator(ProfileGiftsFragment.class, b).go(getActivity());
	}

	void openProfile(int profile)
	{
		new BaseProfileFragment.Builder(profile).go(getActivity());
	}

	/**
	 * A null profile means the list shows the current account, so the catalog opens for the
	 * session profile with the own-gifts ref; a profile that is the current user gets the same
	 * ref.
	 */
	void openGifts(UserProfile u)
	{
		if(u == null)
		{
			openCatalog(AuthBridge.getInstance().getSession().getProfile(), "gifts_own");
		}
		else
		{
			if(AuthBridge.getInstance().isMe(u.uid))
				openCatalog(u, "gifts_own");
			else
				openCatalog(u, "gifts");
		}
	}

	@Override
	protected GiftsAdapter createAdapter()
	{
		return new GiftsAdapter();
	}

	@Override
	protected int getSpanCount()
	{
		// One column, so each gift row and its send-in-return row stack vertically.
		return 1;
	}

	@Override
	protected CardItemDecoration createDecoration()
	{
		CardItemDecoration deco = new CardItemDecoration(getGridAdapter(), !isTablet);
		final int topPadding = V.dp(8);
		int sidePadding = 0;
		// Center the list on wide screens
		if(screenWidthDp >= 924)
			sidePadding = V.dp(Math.max(16, (screenWidthDp-840-84)/2));
		// Worked case: at 1024 dp the side padding is (1024-840-84)/2 = 50 dp, and at exactly 924
		// dp the formula gives 0, so the 16 dp floor applies; below 924 dp it stays 0. The divider
		// is inset by this padding plus the small avatar size on both sides.
		int divInset = sidePadding + getResources().getDimensionPixelSize(R.dimen.gift_avatar_size_small);
		list.setPadding(sidePadding, topPadding, sidePadding, 0);
		divider.setInsets(divInset, divInset);
		list.addItemDecoration(divider);
		deco.setOffset(topPadding);

		return deco;
	}

	protected void loadPage(int offset, int count)
	{
		// The request is kept in currentRequest, and SimpleListCallback hands the returned page
		// back to this fragment's inherited list handling.
		this.currentRequest = new GiftsGet(userId, offset, count).setCallback(new SimpleListCallback<GiftItem>(this)).exec();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Loads only when no items are held yet, so items already present when the view is
		// re-created are not fetched again.
		if(items == null || items.isEmpty())
			loadData();
	}

	@Override
	public void onClick(View v)
	{
		openGifts(this.profile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getArguments must be non-null here; the user entry may be absent, in which case userId
		// falls back to the current account.
		profile = getArguments().getParcelable("user");
		userId = profile == null ? VKAccountManager.getCurrent().getUid() : profile.uid;

		getResources().getDrawable(R.drawable.ic_lock_vk_16);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The current user's list gets the fixed title; for other users the title argument is
		// used, which is null when the caller passed none.
		setTitle(VKAccountManager.isCurrentUser(userId) ? getString(R.string.my_gifts) : getArguments().getString("title"));

		ImageView fab = contentView.findViewById(R.id.fab);
		// Without permission to send gifts the button is hidden and its coordinator behavior
		// removed, so onClick and openGifts are reached only when sending is allowed.
		if(VKAccountManager.getCurrent().canSendGifts())
		{
			fab.setImageDrawable(new RecoloredDrawable(getResources().getDrawable(R.drawable.ic_fab_gift), Color.WHITE));
			fab.setOnClickListener(this);
		}
		else
		{
			fab.setVisibility(View.GONE);
			((CoordinatorLayout.LayoutParams)fab.getLayoutParams()).setBehavior(null);
		}

		list.setDrawSelectorOnTop(true);
		list.setSelectorBoundsProvider(new UsableRecyclerView.SelectorBoundsProvider() {
			@Override
			public void getSelectorBounds(View view, Rect outRect)
			{
				RecyclerView.ViewHolder vh = list.getChildViewHolder(view);
				outRect.left = view.getLeft();
				outRect.right = view.getRight();
				outRect.top = view.getTop();
				outRect.bottom = view.getBottom();

				// A gift's selector also covers the send-in-return row that follows it
				if(vh instanceof GiftItemHolder)
				{
					// Finds this view among the layout manager's children. If the child after it
					// holds a send-in-return row, the selector stretches to that row's bottom, so
					// pressing a gift highlights both rows.
					RecyclerView.LayoutManager lm = list.getLayoutManager();
					for(int i=0;i<lm.getChildCount();i++)
					{
						if(lm.getChildAt(i)==view)
						{
							View next = lm.getChildAt(i+1);
							if(next!=null && list.getChildViewHolder(next) instanceof SendReturnHolder)
							{
								outRect.bottom = next.getBottom();
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Row for one gift: sender avatar, gift image, time, name, message, privacy footer and an
	 * overflow menu whose entries depend on the sender and on whose list this is.
	 */
	private final class GiftItemHolder extends RecyclerHolder<GiftItem> implements UsableRecyclerView.Clickable, View.OnClickListener, PopupMenu.OnMenuItemClickListener
	{
		private VKImageView avatar, giftImage;
		private TextView timeView, nameView, messageView, footerView;
		private View menuButton;

		public GiftItemHolder(ViewGroup parent)
		{
			super(R.layout.gift_item, parent);

			avatar = (VKImageView) findView(R.id.avatar);
			menuButton = findView(R.id.menu);
			giftImage = (VKImageView) findView(R.id.gift);
			timeView = (TextView) findView(R.id.time);
			nameView = (TextView) findView(R.id.name);
			messageView = (TextView) findView(R.id.message);
			footerView = (TextView) findView(R.id.footer);

			// Only the menu button gets this listener; clicks on the row itself arrive through the
			// Clickable onClick below.
			menuButton.setOnClickListener(this);
		}

		@Override
		public void bind(GiftItem item)
		{
			// A placeholder background replaces the avatar when there is no sender, no photo, or
			// the gift is anonymous.
			if(item.fromUser==null || TextUtils.isEmpty(item.fromUser.photo) || item.isAnonymous())
			{
				((VKDraweeView) avatar).setImageDrawable(null);
				avatar.setBackgroundResource(R.drawable.gift_avatar_bg);
			}
			else
			{
				avatar.load(item.fromUser.photo);
				avatar.setBackground(null);
			}
			if (item.gift != null) {
				giftImage.load(item.gift.imageUrl);
			}
			String time = TimeUtils.formatDate((int) item.date, AppContextHolder.context.getResources());
			// A missing sender or an anonymous gift shows the anonymous label instead of a name.
			nameView.setText(item.fromUser != null && !item.isAnonymous() ? item.fromUser.fullName : getString(R.string.anonymous_gift));
			timeView.setText(time);
			messageView.setText(item.message);
			// The footer shows only for private gifts on the current user's own list; its text
			// tells anonymous gifts apart from other private ones.
			footerView.setVisibility(item.isPrivate() && VKAccountManager.isCurrentUser(userId) ? View.VISIBLE : View.GONE);
			footerView.setText(item.isAnonymous() ? R.string.hidden_gift : R.string.private_gift);
			// The message view is hidden only when the message is empty and the footer is hidden.
			messageView.setVisibility(TextUtils.isEmpty(item.message) && footerView.getVisibility()==View.GONE ? View.GONE : View.VISIBLE);
			// The menu appears when it will have an entry: the sender's gifts when the sender
			// allows viewing them, or delete on the current user's list.
			menuButton.setVisibility(item.fromUser != null && item.fromUser.canSeeGifts ? View.VISIBLE
			: VKAccountManager.isCurrentUser(userId) ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick()
		{
			// Row clicks from UsableRecyclerView are routed to the View handler with itemView,
			// which takes the profile branch.
			onClick(itemView);
		}

		@Override
		public void onClick(View v)
		{
			// Anonymous gifts ignore row clicks; their menu still opens. A fromId of 0 leaves no
			// profile to open.
			if(getItem() != null && (!getItem().isAnonymous() || v==menuButton))
			{
				if(v==itemView && getItem().fromId!=0)
				{
					openProfile(getItem().fromId);
				}
				if(v==menuButton)
				{
					PopupMenu p = new PopupMenu(getActivity(), v);
					// Menu item ids reuse the string resource ids, so onMenuItemClick can switch
					// on them.
					if(getItem().fromUser != null && getItem().fromUser.canSeeGifts)
						p.getMenu().add(0, R.string.gifts_from, 0, getFormattedString(R.string.gifts_from, new Object[]{getItem().fromUser.senderName}));
					if(VKAccountManager.isCurrentUser(userId))
						p.getMenu().add(0, R.string.gift_delete, 0, R.string.gift_delete);
					p.setOnMenuItemClickListener(this);
					p.show();
				}
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			int id = item.getItemId();
			switch(id)
			{
				case R.string.gifts_from:
					openUserGifts(getItem());
					break;
				case R.string.gift_delete:
					confirmDelete(getItem());
					break;
			}
			// Returns true for any item, marking the click as handled.
			return true;
		}
	};

	/**
	 * Row placed under each gift on the editable list, offering to send a gift back to that gift's
	 * sender.
	 */
	private final class SendReturnHolder extends RecyclerHolder<GiftItem> implements UsableRecyclerView.Clickable
	{
		private TextView textView;

		public SendReturnHolder(ViewGroup parent)
		{
			super(R.layout.gift_send_return, parent);

			textView = (TextView)((ViewGroup) itemView).getChildAt(0);
			textView.setCompoundDrawablesWithIntrinsicBounds(new RecoloredDrawable(getDrawable(R.drawable.ic_gift_lined_24), VKThemeHelper.resolveColor(R.attr.button_accent)), null, null, null);
		}

		@Override
		public void bind(GiftItem object)
		{
			// Gifts with a sender and a positive fromId get a fixed 49 dp row; the others collapse
			// to height 0, so the row takes no space but keeps its adapter position and the
			// two-rows-per-gift mapping.
			if(!(object.fromUser == null || object.fromId <= 0)) {
				ViewGroup.LayoutParams p = itemView.getLayoutParams();
				if(p==null)
					p = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, V.dp(49));
				else
					p.height=V.dp(49);
				itemView.setLayoutParams(p);
				CharSequence uname = getString(R.string.send_in_return);
				// Width the full label needs: the text plus the icon, the icon padding and the
				// text view's side padding; it relies on the left compound drawable set in the
				// constructor.
				int measure = (int) (textView.getPaint().measureText(uname.toString()) + textView.getCompoundDrawablePadding() + textView.getPaddingLeft() + textView.getPaddingRight() + textView.getCompoundDrawables()[0].getIntrinsicWidth());
				int width = list.getWidth();
				int listPaddingLeft = list.getPaddingLeft();
				int listPaddingRight = list.getPaddingRight();
				int divL = divider.getLeftInset();
				int divR = divider.getRightInset();
				// Example: a 1080 px list with no padding and 150 px divider insets on each side
				// leaves 780 px, so a label measuring 820 px switches to the short text.
				int widthPadded = width - listPaddingLeft - listPaddingRight - divL - divR;
				// Fall back to the short label when the full one doesn't fit
				if(measure>widthPadded)
				{
					uname = getString(R.string.send_in_return_short);
				}
				textView.setText(uname);
			} else {
				ViewGroup.LayoutParams p = itemView.getLayoutParams();
				if(p==null)
					p = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				else
					p.height=0;
				itemView.setLayoutParams(p);
			}
		}

		@Override
		public void onClick()
		{
			// Sending a gift back needs a sender; without one the click does nothing.
			if(getItem() != null && getItem().fromUser != null)
				openSendInReturn(this.getItem().fromUser);
		}
	};

	/**
	 * Maps the fragment's items onto rows. In editable mode adapter position p shows item p>>1,
	 * with even positions for gift rows and odd positions for send-in-return rows.
	 */
	private class GiftsAdapter extends GridFragment<GiftItem>.GridAdapter<RecyclerHolder<GiftItem>> implements BottomDividerDecoration.Provider
	{
		// Each gift is followed by a send-in-return row when those rows are shown
		@Override
		public int getItemCount()
		{
			// Example: 25 loaded gifts give 50 positions when editable and 25 otherwise.
			return super.getItemCount() << (isEditable() ? 1 : 0);
		}

		public int getItemViewType(int position)
		{
			// In editable mode position 7 is type 1, the send-in-return row of item 3; outside
			// editable mode every row is type 0.
			return isEditable() && position % 2 == 1 ? 1 : 0;
		}

		@Override
		public int getDividerFlags(int position)
		{
			// The result packs a start value (56 for the first row, 24 for the others) with flag
			// bits read by BottomDividerDecoration; the last row, and in editable mode gift rows
			// versus return rows, get different bits.
			int startPadding = position == 0 ? 56 : 24;

			if(isEditable())
			{
				return position == getItemCount() - 1 ? (startPadding | 0x44) : (startPadding | (getItemViewType(position) == 0 ? 2 : 4));
			}
			return position == getItemCount() - 1 ? (startPadding | 0x42) : (startPadding | 6);
		}

		// Send-in-return rows are shown on the current user's own gift list only
		boolean isEditable()
		{
			// True when the list is the current account's own (profile null or matching the
			// current uid) and that account can send gifts.
			return !((profile != null && !VKAccountManager.isCurrentUser(profile.uid)) || !VKAccountManager.getCurrent().canSendGifts());
		}

		@Override
		public int getImageCount(int position)
		{
			// Gift rows report two images when there is a sender (the gift and the photo) and one
			// otherwise; return rows report none, which keeps getImageUrl from reading fromUser
			// when it is null.
			return getItemViewType(position) == 0 ? (items.get(isEditable() ? position >> 1 : position).fromUser != null ? 2 : 1) : 0;
		}

		public boolean isGiftPosition(int position)
		{
			// False for every position outside editable mode.
			return isEditable() && getItemViewType(position) == 0;
		}

		@Override
		public void bindItem(RecyclerHolder<GiftItem> h, int pos)
		{
			// Converts the adapter position to an item index before the inherited binding looks up
			// the item.
			super.bindItem(h, isEditable() ? pos >> 1 : pos);
		}

		@Override
		public String getImageUrl(int position, int image)
		{
			if(getItemViewType(position) == 0)
			{
				// Uses the same position-to-index mapping as bindItem.
				GiftItem item = items.get(isEditable() ? position >> 1 : position);
				// An image of 0 picks the gift
				// image; any other value picks the sender photo.
				return image == 0 ? (item.gift != null ? item.gift.imageUrl : null) : item.fromUser.photo;
			}
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerHolder<GiftItem> h, int pos)
		{
			// Binding goes through bindItem so the position is translated to an item index.
			bindItem(h, pos);
		}

		@Override
		public RecyclerHolder<GiftItem> onCreateViewHolder(ViewGroup parent, int type)
		{
			// Type 0 builds a gift row; any other type builds a send-in-return row.
			return type == 0 ? new GiftItemHolder(parent) : new SendReturnHolder(parent);
		}
	}

	/**
	 * Builder for opening this fragment; its user and title entries are the arguments read in
	 * onCreate and onViewCreated.
	 */
	public static class GiftsNavigator extends Navigator
	{
		public GiftsNavigator()
		{
			super(ProfileGiftsFragment.class);
		}

		public GiftsNavigator withUser(UserProfileGift profile)
		{
			super.args.putParcelable("user", profile);
			return this;
		}

		public GiftsNavigator withTitle(String title)
		{
			// The stored title is already formatted through gifts_from with the given name, so the
			// fragment shows it as it is.
			super.args.putCharSequence("title", AppContextHolder.context.getResources().getString(R.string.gifts_from, title));
			return this;
		}
	}
}

/*
 * Shows the gift catalog for the recipients passed in the arguments. Gifts appear as category rows
 * that scroll sideways, or, while a query is active, as one flat grid of matches. CatalogCallback
 * fills giftsCount and categories and calls onDataLoaded. GiftsAdapter interleaves titles with
 * horizontal rows, and search swaps in GiftsFlatAdapter over one synthetic category.
 * computeColumnCount sets the itemHeight and rowHeight that gift holders read, and
 * setupItemDecoration picks the decoration for the mode. A receiver registered in onCreate and
 * removed in onDestroy adjusts local gift state after a send.
 */
package com.dalsaza.lite.fragments.gifts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.api.gifts.GiftsGetCatalog;
import com.vk.attachpicker.AttachActivity;
import com.vk.attachpicker.SupportExternalToolbarContainer;
import com.vk.common.functions.VoidF1;
import com.vk.common.view.UserNotificationView;
import com.vk.core.ui.Font;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.data.UserNotification;
import com.vk.dto.gift.CatalogedGift;
import com.vk.dto.gift.GiftCategory;
import com.vk.dto.user.UserProfile;
import com.vk.extensions.NavigatorExt;
import com.vk.extensions.ViewExtKt;
import com.vk.extensions.toolbar.ToolbarExt;
import com.vk.navigation.Navigator;
import com.vk.stickers.StickerSearchUtils;
import com.dalsaza.lite.R;
import com.dalsaza.lite.TabletDialogActivity;
import com.dalsaza.lite.fragments.grid.GridFragment;
import com.dalsaza.lite.ui.SearchViewWrapper;
import com.dalsaza.lite.ui.decorations.BottomDividerDecoration;
import com.dalsaza.lite.ui.decorations.CardItemDecoration;
import com.dalsaza.lite.ui.decorations.FitGridItemDecoration;
import com.dalsaza.lite.ui.decorations.SpaceItemDecoration;
import com.dalsaza.lite.ui.holder.RecyclerHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.grishka.appkit.utils.V;
import me.grishka.appkit.views.UsableRecyclerView;

public class GiftsCatalogFragment extends GridFragment<GiftCategory> implements SupportExternalToolbarContainer {

    /**
     * Base gap between gifts in pixels, used when fitting columns and cells and by the shared row
     * decoration.
     */
    private static final int itemSpacing = V.dp(8);

    private final VoidF1<CatalogedGift> giftClickListener = new VoidF1<CatalogedGift>() {
        @Override
        public void accept(CatalogedGift item) {
            // Logs the click together with whether search mode is active, then handles the
            // selection.
            GiftsTracker.INSTANCE.trackGiftClick(item.gift.id, searching);
            GiftsCatalogFragment.this.onGiftSelected(item);
        }
    };

    /**
     * Padding of the gift card background, read in onCreate; its edges are added to the gift size
     * when cells are fitted.
     */
    private final Rect cardPadding = new Rect();
    /**
     * Set in onCreate to the grid padding dimension minus the card's left padding and 4dp; used as
     * list and row inset.
     */
    private int sidePadding;
    private int minItemSize;
    /**
     * Side length shared by the gift holders; it is zero until computeColumnCount first runs.
     */
    private int itemHeight;

    /**
     * Row-mode divider whose provider is the grid adapter cast to
     * BottomDividerDecoration.Provider, which GiftsAdapter implements; the line is at least one
     * pixel thick.
     */
    private final BottomDividerDecoration bottomDivider = new BottomDividerDecoration((BottomDividerDecoration.Provider) getGridAdapter(), Math.max(V.dp(0.5f), 1), R.attr.separator_common, V.dp(8));
    private final FitGridItemDecoration fitGridDecoration = new FitGridItemDecoration();
    /**
     * Static, so one instance is shared by the recycler of every horizontal row.
     */
    private final static SpaceItemDecoration rowDecoration = new SpaceItemDecoration(0, 0, itemSpacing, 0);
    /**
     * The decoration currently attached to the list, kept so setupItemDecoration can remove it
     * before adding the other.
     */
    private RecyclerView.ItemDecoration currentDecoration = bottomDivider;

    /**
     * Gift balance written by CatalogCallback, shown in the balance text and passed to the send
     * and category screens.
     */
    int giftsCount;
    /**
     * Full catalog from the last response; applySearch reads it and reloads it when the query
     * clears.
     */
    List<GiftCategory> categories;
    private ArrayList<Integer> userIds;
    /**
     * Recipient used for the catalog request and the limited-gift check; zero unless exactly one
     * recipient was passed.
     */
    private int userId;
    /**
     * Minimum height of each horizontal row, set in the row branch of computeColumnCount.
     */
    private int rowHeight;

    /**
     * Patches the loaded categories in place when a gift-sent broadcast arrives instead of
     * reloading the catalog.
     */
    private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (closeOnFinish) {
                finish();
            }

            // Sent gift and recipient ids as carried by the broadcast.
            CatalogedGift sentGift = intent.getParcelableExtra("gift");
            int[] userIds = intent.getIntArrayExtra("user_ids");
            if (items != null) {
                for (GiftCategory category : items) {
                    if (category.getGiftsById() != null) {
                        // The gift is looked up by id in each category's map; only the first
                        // category holding it is updated, then the loop stops.
                        CatalogedGift localGift = category.getGiftsById().get(sentGift.gift.id);
                        if (localGift != null) {
                            boolean changed = false;
                            // A limited gift becomes disabled when the current recipient is found
                            // among the recipient ids by binary search.
                            if (localGift.isLimited() && Arrays.binarySearch(userIds, userId) >= 0) {
                                localGift.disabled = true;
                                changed = true;
                            }
                            if (localGift.remaining != null) {
                                // Stock drops by the number of recipients, e.g. 5 remaining sent
                                // to 2 users leaves 3; a sold-out gift is removed from the
                                // category's list.
                                localGift.remaining = localGift.remaining - userIds.length;
                                if (localGift.isSoldOut()) {
                                    category.getGifts().remove(localGift);
                                }
                                changed = true;
                            }
                            // The adapter is the one CategoryRowHolder registers on the category
                            // when binding it, so only a row that has been shown is refreshed.
                            if (changed && category.getAdapter() != null)
                                ((RecyclerView.Adapter) category.getAdapter()).notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Source tag for the request, the trackers and the send screen; replaced from the arguments in
     * onCreate.
     */
    private String ref = "";
    /**
     * When true, any gift-sent broadcast finishes this screen.
     */
    private boolean closeOnFinish = false;
    private TextView balanceText;

    private Toolbar toolbar = null;
    /**
     * True while a non-empty query is applied; it selects the grid branch of computeColumnCount,
     * the decoration and the click tracking value.
     */
    private boolean searching = false;
    private SearchViewWrapper searchViewWrapper = null;
    /**
     * These three sets collect search results by group; insertion order fixes the display order
     * and an equal gift seen in several categories is kept once.
     */
    private Set<CatalogedGift> ownedGifts = new LinkedHashSet<>();
    private Set<CatalogedGift> hiddenMatches = new LinkedHashSet<>();
    private Set<CatalogedGift> matchedGifts = new LinkedHashSet<>();
    /**
     * Holds one category, created in onCreate, into which search results are written.
     */
    private List<GiftCategory> filteredCategories = new ArrayList<>();

    private SearchViewWrapper.SearchQueryListener searchListener = new SearchViewWrapper.SearchQueryListener() {
        @Override
        public void onQueryChanged(String query) {
            // Typing acts only when the field is emptied, restoring the catalog at once; other
            // text waits for the delayed callback or a submit.
            if (query == null || query.isEmpty()) {
                applySearch("");
            }
        }

        @Override
        public void onQuerySubmitted(String query) {
            applySearch(query != null ? query : "");
        }

        @Override
        public void onQueryChangedDelayed(String query) {
            applySearch(query != null ? query : "");
        }
    };

    public GiftsCatalogFragment() {
        super(30);

        // This layout holds the balance text and the toolbar that onViewCreated looks up.
        setLayoutRes(R.layout.gift_balance);
        setErrorLayoutRes(R.layout.grid_error);
    }

    /**
     * Switches between row and search mode for the given query and refills the list.
     */
    private void applySearch(String query) {

        // Input that normalizes to empty is treated as clearing the search.
        query = StickerSearchUtils.normalizeQuery(query);

        if (query.isEmpty()) {
            searching = false;

            updateLayout();
            // Row mode pads only top and bottom, because each row pads its own sides.
            list.setPadding(0, sidePadding, 0, sidePadding);
            updateSpanCount();
            // Restores the category adapter and reloads the full catalog, which also refreshes the
            // balance.
            list.setAdapter(getGridAdapter());

            onDataLoaded(categories);
        } else {
            searching = true;

            updateLayout();
            // The grid pads all four sides; computeColumnCount subtracts sidePadding twice from
            // the width to match.
            list.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
            updateSpanCount();

            // Results are rebuilt from scratch for every query.
            ownedGifts.clear();
            hiddenMatches.clear();
            matchedGifts.clear();
            filteredCategories.get(0).getGifts().clear();

            for (GiftCategory category : categories) {
                for (CatalogedGift gift : category.getGifts()) {
                    // Pinned gifts are kept whether or not they match; among matches, limited
                    // gifts are grouped apart, so the grid lists pinned, then limited matches,
                    // then other matches.
                    if (gift.isPinned()) {
                        ownedGifts.add(gift);
                    } else if (matchesQuery(gift, query)) {
                        if (gift.isLimited()) {
                            hiddenMatches.add(gift);
                        } else {
                            matchedGifts.add(gift);
                        }
                    }
                }
            }

            filteredCategories.get(0).getGifts().addAll(ownedGifts);
            filteredCategories.get(0).getGifts().addAll(hiddenMatches);
            filteredCategories.get(0).getGifts().addAll(matchedGifts);

            // Results are delivered before the flat adapter is attached; GiftsFlatAdapter binds
            // from the filtered category directly.
            onDataLoaded(filteredCategories);
            list.setAdapter(new GiftsFlatAdapter());

            GiftsTracker.INSTANCE.trackSearch();
        }
    }

    /**
     * Wraps a single user id in a list and opens the catalog with closeOnFinish off.
     */
    public static void startForUser(@NonNull Context context, int userId, String ref) {

        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.add(userId);
        startForUsers(context, userIds, ref);
    }

    public static void startForProfile(@NonNull Context context, @Nullable UserProfile profile, String ref) {
        startForProfile(context, profile, ref, false);
    }

    /**
     * A null profile gives an empty recipient list, which leaves userId at zero in the opened
     * screen.
     */
    public static void startForProfile(@NonNull Context context, @Nullable UserProfile profile, String ref, boolean closeOnFinish) {

        ArrayList<Integer> userIds = new ArrayList<>();
        if (profile != null)
            userIds.add(profile.uid);
        startForUsers(context, userIds, ref, closeOnFinish);
    }

    public static void startForUsers(@NonNull Context context, ArrayList<Integer> userIds, String ref) {

        startForUsers(context, userIds, ref, false);
    }

    public static void startForUsers(@NonNull Context context, ArrayList<Integer> userIds, String ref, boolean closeOnFinish) {

        // These argument keys are read back in onCreate; the screen opens through a navigator
        // configured for tablet dialogs, and the open is tracked with ref.
        Bundle args = new Bundle();
        args.putIntegerArrayList("users", userIds);
        args.putString("ref", ref);
        args.putBoolean("close_on_finish", closeOnFinish);
        Navigator navigator = new Navigator(GiftsCatalogFragment.class, args);
        NavigatorExt.configure(navigator, new TabletDialogActivity.Configurator());
        navigator.open(context);

        GiftsTracker.INSTANCE.trackCatalogOpen(ref);
    }

    private boolean matchesQuery(CatalogedGift gift, String query) {
        return gift.isGiftMatchRequest(query);
    }

    @Override
    public boolean hasNavigationButton() {
        // Attach mode hides the toolbar and its navigation button.
        return !isAttachMode() && super.hasNavigationButton();
    }

    @Override
    public boolean hasToolbar() {
        return !isAttachMode() && super.hasToolbar();
    }

    @Override
    public ViewGroup getContainer(Context context) {
        return getToolbar();
    }

    void onGiftSelected(CatalogedGift gift) {
        if (gift.disabled) {
            // A disabled gift is not sent again; gifts without a product id get the user message,
            // others the group message.
            int str = gift.gift.productId == null ? R.string.gift_already_sent_current_user : R.string.gift_already_sent_current_group;
            ToastUtils.show(str);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Opens the send screen for all recipients with the current balance; nothing
                // happens while detached from an activity.
                GiftSendFragment.show(activity, userIds, gift, giftsCount, ref);
            }
        }
    }

    void openCategory(GiftCategory category) {

        // Opens the full list of one category for the same recipients, balance and ref.
        GiftCategoryFragment.Companion.show(getActivity(), userIds, category, giftsCount, ref);
    }

    private void initSearch() {
        searchViewWrapper = new SearchViewWrapper(getActivity(), searchListener);
        setHasOptionsMenu(true);
        // Calls onCreateOptionsMenu directly to fill the toolbar's menu, so toolbar and
        // searchViewWrapper must be set first, which onViewCreated arranges.
        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
    }

    private boolean isAttachMode() {
        return getActivity() instanceof AttachActivity;
    }

    private void updateSpanCount() {
        GridLayoutManager layoutManager = (GridLayoutManager) list.getLayoutManager();
        // computeColumnCount can run twice here, and each run also notifies the grid adapter. The
        // span count changes only when it differs, and the relayout and full rebind are posted to
        // run after the current pass, checking list for null first.
        if (layoutManager != null && layoutManager.getSpanCount() != computeColumnCount()) {
            layoutManager.setSpanCount(computeColumnCount());
            list.post(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        list.requestLayout();
                        list.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected GridFragment<GiftCategory>.GridAdapter<RecyclerHolder> createAdapter() {
        return new GiftsAdapter();
    }

    // In search mode the gifts fill a grid; otherwise each category is a single horizontal row.
    @Override
    protected int computeColumnCount() {
        if (searching) {
            // Height fit: with height 1000 and minimum cell 200 (item 180, top 20), factor is 5.0.
            // Its fraction, 0, is outside (0.25, 0.75], so itemHeight becomes (int)(1000 / (0.6 +
            // 4) - 20) = 197, sizing cells so about 4.6 rows fit. A fraction inside that range
            // keeps minItemSize.
            int height = list.getHeight() - sidePadding;
            int minCellSize = minItemSize + cardPadding.top;
            float factor = height / (float) minCellSize;
            float fraction = factor - (int) factor;
            itemHeight = minItemSize;
            if (fraction <= 0.25f || fraction > 0.75f) {
                itemHeight = (int) (height / (0.6f + ((int) (factor - 0.5f))) - cardPadding.top);
            }
            int availableWidth = list.getWidth() - sidePadding - sidePadding;
            int itemWidth = itemHeight + cardPadding.left + cardPadding.right;
            // With 700 px free, item width 217 and spacing 16, 700 / 233 gives 3 columns; at least
            // one column is always returned.
            int columns = Math.max(availableWidth / (itemWidth + this.itemSpacing), 1);
            // Leftover width is spread over the gaps, e.g. 700 - 3 * 233 = 1 px over 2 gaps gives
            // 0. The cast requires setupItemDecoration to have switched currentDecoration to
            // fitGridDecoration already.
            int itemSpacing = (availableWidth - columns * (itemWidth + this.itemSpacing)) / Math.max(columns - 1, 1);
            ((FitGridItemDecoration) currentDecoration).setColumnsAndSpacing(columns, itemSpacing);
            getGridAdapter().notifyDataSetChanged();
            return columns;
        } else {
            // Row fit aims for a partly visible last gift. With width 1000, spacing 16 and minimum
            // cell 200, factor is 1016 / 200 = 5.08. Its fraction is at most 0.25, so itemHeight =
            // (int)(1016 / (0.75 + 4) - 16) = 197 and about 4.75 cells show. Fractions inside
            // (0.25, 0.75] already leave a partial cell and keep minItemSize.
            int availableWidth = Screen.width() - sidePadding;
            int minCellSize = minItemSize + cardPadding.left + cardPadding.right + itemSpacing;
            float factor = (availableWidth + itemSpacing) / (float) minCellSize;
            float fraction = factor - (int) factor;
            itemHeight = minItemSize;
            if (fraction <= 0.25f || fraction > 0.75f) {
                itemHeight = (int) ((availableWidth + itemSpacing) / (0.75f + ((int) (factor - 0.5f))) - itemSpacing);
            }
            // Row height adds the card's top padding and 40dp to the gift size.
            rowHeight = itemHeight + cardPadding.top + V.dp(40);
            getGridAdapter().notifyDataSetChanged();
            // One span, because each title or row takes the full width.
            return 1;
        }
    }

    @Override
    protected CardItemDecoration setupItemDecoration() {
        // The old decoration is removed first, so switching modes never leaves both attached.
        list.removeItemDecoration(currentDecoration);

        if (searching) {
            currentDecoration = fitGridDecoration;
            list.addItemDecoration(currentDecoration);
        } else {
            currentDecoration = bottomDivider;

            RecyclerView recycler = list;
            BottomDividerDecoration divider = (BottomDividerDecoration) currentDecoration;
            // Tablets inset the divider by sidePadding, other devices by 16dp; the local shadows
            // the field.
            int sidePadding = isTablet ? GiftsCatalogFragment.this.sidePadding : V.dp(16);
            divider.setMargins(sidePadding, 0);

            recycler.addItemDecoration(divider);
        }
        // Returns null, as the decoration is attached here directly.
        return null;
    }

    void updateBalanceText() {

        String amountString = Integer.toString(giftsCount);
        SpannableStringBuilder balanceBuilder = new SpannableStringBuilder(getString(R.string.balance_gifts_title));
        balanceBuilder.append(amountString);
        // The accent font spans only the appended digits, counted back from the end; balanceText
        // must already be found in onViewCreated.
        balanceBuilder.setSpan(new Font.FontSpan(Font.Companion.accentTypeface()), balanceBuilder.length() - amountString.length(), balanceBuilder.length(), 0);

        // The plural form is chosen from giftsCount, e.g. the form for 1 differs from the form for
        // 5.
        balanceBuilder.append(getResources().getQuantityString(R.plurals.gifts, giftsCount));
        balanceText.setText(balanceBuilder);
    }

    @Override
    public void loadPage(int offset, int count) {

        // Offset and count are ignored: one request fetches the whole catalog for userId, and
        // CatalogCallback handles the result.
        currentRequest = new GiftsGetCatalog(getActivity(), userId, ref).setCallback(new CatalogCallback(this)).exec();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first time the catalog is loaded; when data is already loaded only the balance text
        // is refreshed.
        if (!loaded)
            loadData();
        else
            updateBalanceText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The card background's padding feeds the size calculations, so it is read before
        // sidePadding is derived.
        Context ctx = getContext();
        if (ctx != null) {
            Drawable background = ContextCompat.getDrawable(ctx, R.drawable.background_gift_new);
            if (background != null) {
                background.getPadding(cardPadding);
            }
        }

        sidePadding = getResources().getDimensionPixelSize(R.dimen.grid_padding_vertical) - cardPadding.left - V.dp(4);
        minItemSize = getResources().getDimensionPixelSize(R.dimen.grid_min_width);

        if (isAttachMode()) {
            // Attach mode fixes the minimum gift size at 96dp, ignoring the dimension.
            minItemSize = Screen.dp(96.0f);
        }

        userIds = getArguments().getIntegerArrayList("users");
        ref = getArguments().getString("ref");
        closeOnFinish = getArguments().getBoolean("close_on_finish");

        // With several recipients or none, userId stays zero.
        if (userIds != null && userIds.size() == 1)
            userId = userIds.get(0);

        setRefreshEnabled(false);
        setTitle(R.string.gifts);

        // Only broadcasts from senders holding the app's data permission are received; the
        // receiver is removed in onDestroy.
        getActivity().registerReceiver(sentReceiver, new IntentFilter(GiftSendFragment.ACTION_GIFT_SENT),
                "com.dalsaza.lite.permission.ACCESS_DATA", null);

        // The bucket that applySearch fills at index 0; it must exist before any query is applied.
        GiftCategory category = new GiftCategory("filtered", null);
        filteredCategories.add(category);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Works on the toolbar's own menu and clears it first, so repeated calls don't duplicate
        // the search item.
        toolbar.getMenu().clear();
        searchViewWrapper.inflateMenu(toolbar.getMenu(), inflater);
        searchViewWrapper.setVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(sentReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        balanceText = (TextView) view.findViewById(R.id.balance);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Starts with row-mode padding; applySearch changes it when searching.
        list.setPadding(0, sidePadding, 0, sidePadding);

        ViewExtKt.setBackgroundAttr(view, R.attr.header_background_common);
        // In attach mode the toolbar is themed but hidden.
        if (isAttachMode()) {
            VKThemeHelper.setBackgroundAttr(getToolbar(), R.attr.background_content);
            ToolbarExt.applyTheme(getToolbar());
            getToolbar().setVisibility(View.GONE);
        }

        // Runs last because it needs the toolbar found above.
        initSearch();
    }

    @Override
    public void onDataLoaded(List<GiftCategory> categories) {
        super.onDataLoaded(categories);
        // Every data delivery, search results included, refreshes the balance text.
        updateBalanceText();
    }

    /**
     * Footer row for view type 2, with a fixed layout and nothing to bind.
     */
    private class EmptyHolder extends RecyclerHolder<GiftCategory> {

        public EmptyHolder(ViewGroup parent) {
            super(R.layout.gifts_flat, parent);
        }

        @Override
        public void onBind(GiftCategory item) {

        }
    }

    private class CategoryHolder extends RecyclerHolder<GiftCategory> implements View.OnClickListener {

        private final TextView titleView;
        private final TextView actionButton;

        public CategoryHolder(ViewGroup parent) {
            super(R.layout.gifts_category, parent);

            titleView = (TextView) findView(R.id.title);
            actionButton = (TextView) findView(R.id.action_button);
            // The action button opens the whole category for the bound item.
            actionButton.setOnClickListener(this);
        }

        @Override
        public void onBind(GiftCategory item) {
            titleView.setText(item.getTitle());
        }

        @Override
        public void onClick(View v) {
            openCategory(getItem());
        }
    }

    /**
     * One category as a horizontal gift list; it reads itemHeight, rowHeight and sidePadding from
     * the fragment.
     */
    private class CategoryRowHolder extends RecyclerHolder<GiftCategory> {

        private final UsableRecyclerView recycler;
        private final RecyclerView.Adapter adapter;
        /**
         * Last height applied, so setMinimumHeight runs only when rowHeight changes.
         */
        private int minHeight;

        private class GiftRowAdapter extends UsableRecyclerView.ImageAdapter<GiftHolder>{

            @Override
            public void onBindViewHolder(GiftHolder holder, int position) {
                // Size is set on both create and bind, so holders reused after a resize take the
                // new itemHeight.
                holder.setSize(itemHeight);
                holder.bind(gifts.get(position));
            }

            @Override
            public String getImageUrl(int position, int image) {

                // Images are requested at minItemSize rather than the computed itemHeight.
                return gifts.get(position).gift.getImageUrl(minItemSize);
            }

            @Override
            public int getItemCount() {
                return gifts == null ? 0 : gifts.size();
            }

            @Override
            public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GiftHolder holder = new GiftHolder(parent);
                holder.setClickListener(giftClickListener);
                holder.setSize(itemHeight);
                return holder;
            }

            @Override
            public int getImageCount(int i) {
                return 1;
            }
        }

        /**
         * The bound category's own list rather than a copy, so the receiver's removals show after
         * a notify.
         */
        private List<CatalogedGift> gifts;

        public CategoryRowHolder(ViewGroup parent) {
            super(new UsableRecyclerView(parent.getContext()));
            recycler = (UsableRecyclerView) itemView;

            recycler.setNestedScrollingEnabled(false);
            // Padding is not clipped, so gifts scroll through the side insets.
            recycler.setClipToPadding(false);
            recycler.setPadding(sidePadding, 0, sidePadding , 0);
            recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            adapter = new GiftRowAdapter();
            recycler.setAdapter(adapter);
            // Removing first keeps the shared decoration from being attached twice.
            recycler.removeItemDecoration(rowDecoration);
            recycler.addItemDecoration(rowDecoration);
        }

        @Override
        public void onBind(GiftCategory item) {

            gifts = item.getGifts();
            // Registers this row's adapter on the category so the sent receiver can refresh it.
            item.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            if(minHeight != rowHeight) {
                minHeight = rowHeight;
                recycler.setMinimumHeight(rowHeight);
            }
        }
    }

    private class NotificationHolder extends RecyclerHolder<UserNotification> {

        public NotificationHolder(@NonNull GiftsAdapter adapter, ViewGroup parent) {
            super(new UserNotificationView(parent.getContext()));
            itemView.setBackground(null);

            UserNotificationView notification = (UserNotificationView) itemView;

            notification.setOnHideCallback(new Function1<UserNotification, Unit>() {
                @Override
                public Unit invoke(UserNotification userNotification) {
                    // Hiding the notification clears it in the adapter, which removes position 0.
                    adapter.setNotification(null);
                    return Unit.INSTANCE;
                }
            });
        }

        @Override
        public void onBind(UserNotification item) {

            ((UserNotificationView)itemView).setNotification(item);
        }
    }

    /**
     * Flat grid adapter for search mode.
     */
    private class GiftsFlatAdapter extends GridFragment<GiftCategory>.GridAdapter<GiftHolder>{

        @Override
        public void bindHolder(GiftHolder holder, int position) {
            holder.setSize(itemHeight);
            // Binds from the first filtered category, while the count is summed over items.
            holder.bind(filteredCategories.get(0).getGifts().get(position));
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (GiftCategory category : items) count += category.getGifts().size();
            return count;
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int i) {
            bindHolder(holder, i);
        }

        @Override
        public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GiftHolder holder = new GiftHolder(parent);
            holder.setClickListener(giftClickListener);
            holder.setSize(itemHeight);

            return holder;
        }
    }

    /**
     * Row-mode adapter: an optional notification at position 0, then a title and a row for each
     * category, then a footer. With 3 categories and a notification there are 1 + 6 + 1 = 8
     * positions: 0 notification, 1 title, 2 row, up to 6 row, then 7 footer.
     */
    class GiftsAdapter extends GridFragment<GiftCategory>.GridAdapter<RecyclerHolder> implements BottomDividerDecoration.Provider {
        /**
         * Horizontal scroll states of recycled rows, keyed by adapter position.
         */
        private SparseArray<Parcelable> holderStates = new SparseArray<>();
        private UserNotification notification;

        /**
         * Removes the header offset; shifting right by one then maps each title and row pair to
         * its category, e.g. with a header, positions 3 and 4 both give category 1.
         */
        private int toDataIndex(int position) {
            return hasHeader() ? position - 1 : position;
        }

        private boolean hasHeader() {
            return notification != null;
        }

        /**
         * True for gift rows and the notification header, and false past the last position.
         */
        public boolean isGiftPosition(int position) {
            int type = getItemViewType(position);
            return position < getItemCount() && (type == 0 || type == 3);
        }

        /**
         * Fires the matching event for position 0: changed when replacing, removed when clearing,
         * inserted when adding; null to null fires nothing.
         */
        public void setNotification(UserNotification n) {
            boolean had = notification != null;
            notification = n;
            if (had && notification != null)
                notifyItemChanged(0);
            else if (had && notification == null)
                notifyItemRemoved(0);
            else if (!had && notification != null)
                notifyItemInserted(0);
        }

        @Override
        public int getItemOffset(int position) {
            return 0;
        }

        @Override
        public void onViewRecycled(RecyclerHolder holder) {
            // Saves the row's scroll state so bindHolder can restore it when that position is
            // bound again.
            if (holder.getItemViewType() == 0) {
                holderStates.put(holder.getAdapterPosition(), ((RecyclerView) holder.itemView).getLayoutManager().onSaveInstanceState());
            }
        }

        @Override
        public void bindHolder(RecyclerHolder holder, int position) {

            int type = getItemViewType(position);
            if (type == 3)
                holder.bind(notification);

            // Titles and rows both bind their category; the footer binds nothing.
            if (type != 2 && type != 3)
                holder.bind(items.get(toDataIndex(position) >> 1));

            if (type == 0) {
                Parcelable state = holderStates.get(position);

                if (state != null)
                    ((RecyclerView) holder.itemView).getLayoutManager().onRestoreInstanceState(state);
            }
        }

        @Override
        public int getItemCount() {
            return 1 + (items.size() << 1) + (hasHeader() ? 1 : 0);
        }

        // 0: gift row, 1: category title, 2: footer, 3: notification
        @Override
        public int getItemViewType(int position) {
            // The footer check comes first, so the last position is always the footer, even with
            // no categories.
            if (position == getItemCount() - 1) return 2;
            if (position == 0 && hasHeader()) return 3;
            // Titles sit on odd positions with a header and on even ones without.
            return hasHeader() ? position % 2 == 1 ? 1 : 0 : position % 2 == 0 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case 0:
                    return new CategoryRowHolder(parent);
                case 1:
                    return new CategoryHolder(parent);
                case 2:
                    return new EmptyHolder(parent);
                case 3:
                    return new NotificationHolder(this, parent);
                // Unknown view types give null.
                default:
                    return null;
            }
        }
    }
}

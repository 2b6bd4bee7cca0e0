/*
 * Runs the shared lifecycle of a profile screen. onCreate reads the page id from the arguments and
 * creates the presenter, onCreateView inflates the toolbar and the paged list, and onViewCreated
 * wires refresh and retry to presenter.loadProfile and starts the first load. The presenter
 * reports progress through listCallback, which acts on the list only while the view exists, and
 * the subclass's bindProfile receives the loaded page. Rows live in adapterDataSet, and every
 * change there is copied to the adapter. Toolbar actions, header buttons and per-page switches
 * kept in preferences are handled here, with empty hooks for subclasses.
 */
package com.vk.profile.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsaza.lite.BroadcastEvents;
import com.dalsaza.lite.R;
import com.dalsaza.lite.fragments.ProfileFragment;
import com.dalsaza.lite.fragments.gifts.GiftsCatalogFragment;
import com.dalsaza.lite.toolbar.ToolbarHelper;
import com.vk.api.base.ThrowableExt;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.wall.WallSubscribe;
import com.vk.common.links.LinkUtils;
import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.core.fragments.FragmentImpl;
import com.vk.core.preference.Preference;
import com.vk.core.ui.tracking.UiTrackingScreen;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.dto.user.UserProfile;
import com.vk.lists.ListDataSet;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.navigation.NavigationDelegate;
import com.vk.navigation.NavigationDelegateProvider;
import com.vk.navigation.Navigator;
import com.vk.navigation.NavigatorKeys;
import com.vk.newsfeed.posting.item.presenter.PostingItemPresenter;
import com.vk.newsfeed.presenters.NewsFeedProfilePresenter;
import com.vk.profile.NewsSearchFragment;
import com.vk.profile.adapter.BaseInfoItem;
import com.vk.profile.adapter.InfoItemsAdapter;
import com.vk.profile.adapter.items.ViewInfoItem;
import com.vk.profile.ui.components.ProfileFragmentActionsMenuBuilder;
import com.vk.profile.view.ProfileStoriesView;
import com.vk.stat.scheme.SchemeStat;
import com.vk.stories.StoriesController;
import com.vk.stories.archive.StoryArchiveFragment;

import java.util.ArrayList;

/**
 * A profile page (a user's, or a community's): toolbar with title and actions, and a list of the
 * page's rows that the presenter fills once the page is loaded. Subclasses bind the loaded page
 * (T) and say what its header buttons and menu do.
 */
public abstract class BaseProfileFragment<T, P extends NewsFeedProfilePresenter> extends FragmentImpl {
    /** Non-zero: the toolbar stays opaque instead of fading in over the header. */
    public static int toolbarOpaqueMode = 0;
    /** Height the window draws under at the top (status bar), added to the list's top padding. */
    public static int topInset = 0;
    public static final int COVER_HEIGHT = Screen.dp(200);

    /**
     * The loaded page; it stays null until a subclass stores it, and openSearch passes it to
     * getSearchHint as it is.
     */
    public T profile;
    /**
     * Taken from the "user" parcelable when present, otherwise from the ID argument; 0 when
     * neither is set or there are no arguments.
     */
    public int uid;
    protected View tabsContainer;
    protected View profileHeaderView;
    protected ProfileContentBoundsController contentBoundsController;
    protected ProfileFragmentActionsMenuBuilder actionsMenu;
    protected NavigationDelegate navigationDelegate;
    protected PostingItemPresenter profileView;
    protected View.OnClickListener headerConfig;
    /**
     * Subclasses add and remove rows here; the onChanged hook set in onCreate pushes every change
     * to the adapter.
     */
    protected ListDataSet<BaseInfoItem> adapterDataSet = new ListDataSet<>();
    protected ViewInfoItem viewInfoItem;
    protected View infoItemView;
    protected ProfileStoriesView storiesView;

    private P presenter;
    private Toolbar toolbar;
    private RecyclerPaginatedView paginatedView;
    private final InfoItemsAdapter adapter = new InfoItemsAdapter();
    private UiTrackingScreen trackingScreen;

    /** What the presenter tells the list: loading, shown, failed. */
    public interface ListCallback {
        void showLoading();

        void showList();

        void showError();
    }

    /**
     * Every call checks paginatedView, which is null before onCreateView and after onDestroyView,
     * so a presenter that finishes late does nothing to a view that is gone.
     */
    private final ListCallback listCallback = new ListCallback() {
        @Override
        public void showLoading() {
            if (paginatedView != null) paginatedView.showLoading();
        }

        @Override
        public void showList() {
            if (paginatedView != null) {
                // Also stops the pull-to-refresh spinner, since the load may have been started by
                // a refresh.
                paginatedView.finishRefreshing();
                paginatedView.showList();
            }
        }

        @Override
        public void showError() {
            if (paginatedView != null) paginatedView.showError();
        }
    };

    protected abstract P createPresenter();

    protected abstract ProfileStoriesView createStoriesView();

    public abstract void bindProfile(@NonNull T profile);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // With force false, attributes the theme already defines keep their values; only missing
        // ones come from ProfileAttrs.
        context.getTheme().applyStyle(R.style.ProfileAttrs, false);
        // The provider check comes first, so a context that is both uses its provider's delegate;
        // a context that is neither leaves navigationDelegate null.
        if (context instanceof NavigationDelegateProvider) {
            navigationDelegate = ((NavigationDelegateProvider) context).getNavigationDelegate();
        } else if (context instanceof NavigationDelegate) {
            navigationDelegate = (NavigationDelegate) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            UserProfile user = args.getParcelable("user");
            // A passed profile wins over the bare ID; both Builder constructors set ID, and the
            // one taking a profile also sets "user".
            uid = user != null ? user.uid : args.getInt(NavigatorKeys.ID);
        }
        profileView = new PostingItemPresenter(this, () -> uid);
        // Header buttons carry their action name as a String tag, so any other tag type fails the
        // cast.
        headerConfig = v -> onHeaderAction(v, (String) v.getTag());
        adapterDataSet.setOnChanged(() -> {
            // Gives the adapter a snapshot, so the adapter's list and the data set's list are
            // separate objects.
            adapter.setItems(new ArrayList<>(adapterDataSet.getList()));
            return kotlin.Unit.INSTANCE;
        });
        // Created after uid is read, because presenters read the fragment's uid in their
        // constructors.
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        toolbar = view.findViewById(R.id.profile_toolbar);
        tabsContainer = view.findViewById(R.id.profile_tabs);
        paginatedView = view.findViewById(R.id.profile_list);
        paginatedView.getRecyclerView().setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        paginatedView.setAdapter(adapter);
        contentBoundsController = new ProfileContentBoundsController(paginatedView);
        infoItemView = inflater.inflate(R.layout.profile_info_item, paginatedView.getRecyclerView(), false);
        // The post and gift buttons go through onHeaderAction with fixed tags, like the tagged
        // header buttons.
        infoItemView.findViewById(R.id.profile_post_control).setOnClickListener(v -> onHeaderAction(v, "post"));
        infoItemView.findViewById(R.id.profile_gift_control).setOnClickListener(v -> onHeaderAction(v, "gift"));
        // Called after the list and the info row exist, so the subclass can use them here.
        storiesView = createStoriesView();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No back button is set up where the toolbar helper hides the navigation icon.
        if (!ToolbarHelper.hidesNavigationIcon(this, toolbar)) {
            toolbar.setNavigationIcon(R.drawable.profile_ic_back);
            toolbar.setNavigationContentDescription(R.string.back);
            toolbar.setNavigationOnClickListener(v -> finish());
        }
        // Both pull-to-refresh and retry rerun the presenter's full load.
        paginatedView.setOnRefreshListener(() -> presenter.loadProfile());
        paginatedView.setOnReloadRetryClickListener(() -> presenter.loadProfile());
        onListViewCreated();
        // Builds the menu now that the toolbar exists; earlier calls return without doing
        // anything.
        invalidateMenu();
        // The first load starts only after the callbacks and the menu are wired, so its loading
        // state reaches the view.
        presenter.loadProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarTheme();
        applyNavigationBarTheme();
        // A new tracking screen is made on each resume, so every return to the page is reported
        // once; subclasses fill it in trackScreen before it is reported.
        trackingScreen = new UiTrackingScreen(SchemeStat.EventScreen.PROFILE);
        trackScreen(trackingScreen);
        trackingScreen.report();
    }

    @Override
    public void onStop() {
        // onFragmentHide runs on every stop, before the base class stops.
        onFragmentHide();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Nulling the views lets the callbacks and menu methods detect a destroyed view; the
        // presenter and data set survive to the next onCreateView.
        paginatedView = null;
        toolbar = null;
        super.onDestroyView();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public RecyclerPaginatedView getPaginatedView() {
        return paginatedView;
    }

    public RecyclerView getListView() {
        return paginatedView != null ? paginatedView.getRecyclerView() : null;
    }

    public P getPresenter() {
        return presenter;
    }

    protected ListCallback getListCallback() {
        return listCallback;
    }

    /** The statistics screen item this page shows, once tracked. */
    public UiTrackingScreen getTrackingScreen() {
        return trackingScreen;
    }

    /** The toolbar button that opens the actions menu. */
    protected View getActionsAnchor(Activity activity) {
        // Needs the view, since toolbar is null after onDestroyView; the anchor is made visible
        // each time it is asked for.
        View anchor = toolbar.findViewById(R.id.profile_actions_anchor);
        anchor.setVisibility(View.VISIBLE);
        return anchor;
    }

    /** Rebuilds the toolbar's menu through onCreateOptionsMenu. */
    public void invalidateMenu() {
        // Skipped while there is no view or the fragment is detached.
        if (toolbar == null || getContext() == null) return;
        toolbar.getMenu().clear();
        onCreateOptionsMenu(toolbar.getMenu(), requireActivity().getMenuInflater());
        // This toolbar is not the activity's action bar, so its clicks are routed by hand to
        // onOptionsItemSelected.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // A subclass that overrides this loses the search item unless it calls super.
        menu.add(0, R.id.profile_menu_search, 0, R.string.profile_search_posts);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.profile_menu_search) {
            openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTitle(CharSequence title) {
        if (toolbar == null) return;
        ((TextView) toolbar.findViewById(R.id.profile_title)).setText(title);
        toolbar.findViewById(R.id.profile_domain).setVisibility(View.GONE);
    }

    public void setTitleWithSubtitle(CharSequence title, CharSequence subtitle) {
        if (toolbar == null) return;
        ((TextView) toolbar.findViewById(R.id.profile_title)).setText(title);
        TextView domain = toolbar.findViewById(R.id.profile_domain);
        domain.setText(subtitle);
        domain.setVisibility(View.VISIBLE);
    }

    public void showError(VKApiExecutionException error) {
        // Toasts only while added, so a failure that arrives after the fragment leaves shows
        // nothing.
        if (isAdded()) ThrowableExt.toast(error);
    }

    /** Tells the app's screens that the user was blocked or unblocked. */
    public void onBlacklistChanged(int uid) {
        // The id goes under the "id" extra; receivers filter on ACTION_BLACKLIST_CHANGED.
        BroadcastEvents.send(new Intent(ACTION_BLACKLIST_CHANGED).putExtra("id", uid), true);
    }

    /** Offers to change the page's photo. */
    public void showChangeAvatar(String currentPhoto) {
        if (getActivity() == null) return;
        // With no current photo (null or empty) the dialog says so; otherwise it shows the photo's
        // value as text.
        new VkAlertDialog.Builder(getActivity()).setTitle(R.string.profile_change_photo)
                .setMessage(currentPhoto == null || currentPhoto.isEmpty() ? getString(R.string.profile_no_photo) : currentPhoto)
                .setPositiveButton(R.string.profile_ok, null).show();
    }

    protected void onProfileLoaded() {
        if (paginatedView != null) paginatedView.finishRefreshing();
    }

    protected void notifyHeaderChanged() {
        adapter.notifyDataSetChanged();
    }

    protected void setRefreshEnabled(boolean enabled) {
        if (paginatedView != null) paginatedView.setRefreshEnabled(enabled);
    }

    /** Gets the page's updates in the news without being friends. */
    protected void subscribe() {
        // The outcome only shows a toast; nothing on the page changes, and the Integer result is
        // not read.
        new WallSubscribe(uid).withCallback(new com.vk.api.base.ApiCallback<Integer>() {
            @Override
            public void success(Integer result) {
                ToastUtils.showToast(R.string.profile_subscribed);
            }

            @Override
            public void failure(@NonNull VKApiExecutionException error) {
                showError(error);
            }
        }).execute();
    }

    public void showProfileOptions() {
        if (actionsMenu != null) actionsMenu.show();
    }

    protected String getProfileLink() {
        return getString(R.string.api_host) + "/id" + uid;
    }

    public void copyProfileLink() {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, getProfileLink()));
        ToastUtils.showToast(R.string.profile_link_copied);
    }

    public void shareProfile() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getProfileLink());
        // The chooser asks the user each time which app to share with.
        startActivity(Intent.createChooser(send, getString(R.string.profile_share)));
    }

    public void toggleNotifications() {
        toggleFlag("notifications", R.string.profile_notifications_on, R.string.profile_notifications_off);
    }

    public void toggleFavorite() {
        toggleFlag("favorite", R.string.profile_favorite_on, R.string.profile_favorite_off);
    }

    public void toggleFeedHidden() {
        toggleFlag("feed_hidden", R.string.profile_feed_hidden_on, R.string.profile_feed_hidden_off);
    }

    /** This page's switch of the viewer's own (kept in the "profile_flags" preferences). */
    public boolean isFlagSet(String name) {
        // Keyed by name and page id, so each page has its own value; e.g. favorite on page 42 is
        // stored as favorite_42. False when never set.
        return Preference.getBoolean("profile_flags", name + "_" + uid, false);
    }

    private void toggleFlag(String name, int onText, int offText) {
        // Each call inverts the stored value, and the toast reports the new state.
        boolean on = !isFlagSet(name);
        Preference.setBoolean("profile_flags", name + "_" + uid, on);
        ToastUtils.showToast(on ? onText : offText);
    }

    public void openProfileQr() {
        if (getActivity() == null) return;
        new VkAlertDialog.Builder(getActivity()).setTitle(R.string.profile_qr).setMessage(getProfileLink())
                .setPositiveButton(R.string.profile_ok, null).show();
    }

    public void openStoriesArchive() {
        if (StoriesController.isArchiveAvailable()) new StoryArchiveFragment.ArchiveNavigator().go(getActivity());
    }

    /** Searches the page's posts. */
    protected void openSearch() {
        NewsSearchFragment.Builder builder = NewsSearchFragment.forOwner(uid);
        // getSearchHint does not read profile, so every page gets the same hint, and profile may
        // still be null here.
        builder.setHint(getSearchHint(getContext(), profile));
        builder.open(getActivity());
    }

    public static <T> String getSearchHint(Context context, T profile) {
        return context.getString(R.string.profile_search_posts);
    }

    /** A header button was tapped; its tag names the action. */
    public void onHeaderAction(View anchor, String tag) {
        // Tags other than friends and gift do nothing here.
        if ("friends".equals(tag)) {
            showFriendActionsPopup(anchor, tag);
        } else if ("gift".equals(tag) && getContext() != null) {
            // Reached only while attached, when getContext is non-null; the catalog takes a list
            // of recipients, which here holds just this page's id.
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(uid);
            GiftsCatalogFragment.startForUsers(getContext(), ids, "profile");
        }
    }

    /**
     * The empty methods from here on are hooks for subclasses. The base calls onListViewCreated
     * from onViewCreated, onFragmentHide from onStop, showFriendActionsPopup from onHeaderAction
     * for the friends tag, and trackScreen from onResume; UserPresenter.refreshItems calls
     * onHeaderItemsChanged.
     */
    protected void onListViewCreated() {
    }

    protected void onFragmentHide() {
    }

    public void onThemeChanged() {
        invalidateMenu();
    }

    public void onHeaderItemsChanged() {
    }

    protected void showFriendActionsPopup(View anchor, String tag) {
    }

    public void updateViews() {
    }

    public void trackScreen(UiTrackingScreen screen) {
    }

    public void onDomainChanged(@Nullable String userId) {
    }

    public void onStatusChanged(@Nullable String userId) {
    }

    public void applyStatusBarTheme() {
        if (getActivity() != null) getActivity().getWindow().setStatusBarColor(0xFFFFFFFF);
    }

    public void applyNavigationBarTheme() {
        if (getActivity() != null) getActivity().getWindow().setNavigationBarColor(0xFFFFFFFF);
    }

    public static final String ACTION_BLACKLIST_CHANGED = "com.dalsaza.lite.action.BLACKLIST_CHANGED";

    /** Opens a user's profile (search results, gift rows, leaderboard rows). */
    public static class Builder extends Navigator {
        /**
         * Both constructors set ID, so onCreate finds an id even when no profile object is passed.
         */
        public Builder(int uid) {
            super(ProfileFragment.class);
            getArgs().putInt(NavigatorKeys.ID, uid);
        }

        public Builder(UserProfile profile) {
            this(profile.uid);
            getArgs().putParcelable("user", profile);
        }

        public Builder setTrackCode(@Nullable String trackCode) {
            getArgs().putString("track_code", trackCode);
            return this;
        }

        public Builder setRef(@Nullable String ref) {
            getArgs().putString("ref", ref);
            return this;
        }
    }
}

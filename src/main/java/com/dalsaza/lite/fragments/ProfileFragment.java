/*
 * Shows a user's profile as a paginated list under a header, and drives the toolbar above it.
 * Without Milkshake mode, ParallaxPreDrawListener runs before each draw. It fades the toolbar, tab
 * strip and icons and moves the subtitle as the header scrolls away. With Milkshake, a flat
 * toolbar, a counters badge and hints are used instead. bindProfile receives the loaded profile,
 * and updateViews and updateProfileHeader rebuild the header items and the menu from it. Friend,
 * block and call actions send API requests whose callbacks change profile fields, redraw and ask
 * UserPresenter to reload.
 */
package com.dalsaza.lite.fragments;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.api.account.AccountBan;
import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiCallbackDisposable;
import com.vk.api.friends.FriendsDelete;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.common.links.LinkUtils;
import com.vk.core.dialogs.actionspopup.ActionsPopup;
import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.core.drawable.RecoloredDrawable;
import com.vk.core.preference.Preference;
import com.vk.core.ui.themes.MilkshakeHelper;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.ui.tracking.UiTrackingScreen;
import com.vk.core.util.OsUtil;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.core.view.AppBarShadowView;
import com.vk.extensions.ImageViewExt;
import com.vk.extensions.TextViewExt;
import com.vk.extensions.ViewExtKt;
import com.vk.extensions.toolbar.ToolbarExt;
import com.vk.hints.HintsManager;
import com.vk.im.ui.components.common.DialogAction;
import com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup.DialogActionsVcByPopup;
import com.vk.lists.ListDataSet;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.milkshake.ProfileOnboardingController;
import com.vk.navigation.NavigationDelegate;
import com.vk.navigation.Navigator;
import com.vk.navigation.ScrolledToTop;
import com.vk.profile.NewsSearchFragment;
import com.vk.profile.adapter.base.BaseItemsFactory;
import com.vk.profile.adapter.factory.details.DetailsItemsFactory;
import com.vk.profile.adapter.factory.info_items.UserHeaderItemsFactory;
import com.vk.profile.adapter.items.ViewInfoItem;
import com.vk.profile.presenter.UserPresenter;
import com.vk.profile.ui.BaseProfileFragment;
import com.vk.profile.ui.header.BaseHeaderView;
import com.vk.profile.ui.user.UserStoryView;
import com.vk.profile.utils.ProfileExt;
import com.vk.profile.view.ProfileStoriesView;
import com.vk.stat.scheme.SchemeStat;
import com.vk.stats.AppUseTime;
import com.vk.stats.StatsFragment;
import com.vk.stories.StoriesController;
import com.vk.toggle.FeatureManager;
import com.vk.toggle.Features;
import com.vk.voip.VoipViewModel;
import com.vk.webapp.consts.WebAppScreenNames;
import com.vk.webapp.fragments.ProfileEditFragment;
import com.vk.webapp.fragments.ReportFragment;
import com.dalsaza.lite.MenuCountersState;
import com.dalsaza.lite.R;
import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.api.ExtendedUserProfile;
import com.dalsaza.lite.api.ResultlessCallback;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.cache.Cache;
import com.dalsaza.lite.data.Friends;
import com.dalsaza.lite.general.fragments.SettingsDomainFragment;
import com.dalsaza.lite.toolbar.ToolbarHelper;
import com.dalsaza.lite.ui.drawables.TransitionFadeDrawable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * profile, uid, the toolbar, tabsContainer and profileHeaderView are inherited. This class adds
 * the scroll-driven toolbar state, the title action mode and the friend and block actions.
 */
public class ProfileFragment extends BaseProfileFragment<ExtendedUserProfile, UserPresenter> implements ScrolledToTop {
    private AppBarShadowView appBarShadow = null;
    /**
     * Floating action mode started by a long press on the title; onOverlayClick and onFragmentHide
     * finish it.
     */
    ActionMode actionMode = null;
    /**
     * Full-screen view added once by ensureOverlayView. It is visible only while the title action
     * mode is open, so that a tap anywhere closes it.
     */
    View overlayView = null;

    /**
     * Recomputes toolbar opacity and header collapse from the list's scroll position on every
     * frame. It caches header child views found by id, so resetViews must run whenever the header
     * view is replaced, or the cache keeps pointing at old views.
     */
    class ParallaxPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        View avatarContainer;
        View headerView;
        View infoBlock;
        private ArgbEvaluator mEvaluator = new ArgbEvaluator();
        final ProfileFragment fragment;
        /**
         * Current alpha of the icon fade drawables. tintMenuIcons reads it so that newly built
         * menu icons start at the same fade.
         */
        int overlayAlpha = 255;
        View recyclerView;
        View secondaryHeader;
        View stickyHeader;
        int toolbarAlpha = 255;
        /**
         * Last applied opaque state. It starts true, so the forced-opaque branch does nothing
         * until something has made the toolbar transparent.
         */
        boolean toolbarOpaque = true;
        TextView toolbarTitle;
        TextView subtitleView;
        Interpolator mInterpolator = new AccelerateInterpolator(2.0f);
        Interpolator decelInterpolator = new DecelerateInterpolator(2.0f);

        ParallaxPreDrawListener() {
            this.fragment = ProfileFragment.this;
        }

        /**
         * Clearing these makes every cached lookup run again on the next frame; recyclerView is
         * kept.
         */
        void resetViews() {
            this.avatarContainer = null;
            this.infoBlock = null;
            this.stickyHeader = null;
            this.toolbarTitle = null;
            this.subtitleView = null;
            this.secondaryHeader = null;
            this.headerView = null;
        }

        /**
         * Progress 0 gives alpha 255 and progress 1 gives 0; for example, 0.25 gives (1 - 0.25) *
         * 255 = 191. overlayAlpha changes only when at least one drawable is present.
         */
        void applyFadeAlpha(float progress) {
            TransitionFadeDrawable[] iconDrawables = ProfileFragment.this.toolbarIconDrawables;
            if (iconDrawables != null) {
                for (TransitionFadeDrawable transitionDrawable : iconDrawables) {
                    if (transitionDrawable != null) {
                        this.overlayAlpha = (int) ((1.0f - progress) * 255.0f);
                        transitionDrawable.setFadeAlpha(this.overlayAlpha);
                    }
                }
            }
        }

        /**
         * Finds the title once and caches it; it returns null while there is no toolbar.
         */
        TextView getTitleView() {
            if (this.toolbarTitle == null && this.fragment.getToolbar() != null) {
                this.toolbarTitle = this.fragment.getToolbar().findViewById(R.id.profile_title);
            }
            return this.toolbarTitle;
        }

        /**
         * The background is mutated before its alpha changes, so the change does not reach other
         * users of the same drawable state. The toolbar then becomes fully transparent.
         */
        void applyToolbarBackground() {
            if (this.fragment.getToolbar() != null) {
                this.fragment.getToolbar().setBackgroundDrawable(this.fragment.getToolbar().getBackground().mutate());
                setToolbarAlpha(0);
            }
        }

        @Keep
        public void setToolbarAlpha(int a) {
            if (this.fragment.getToolbar() != null) {
                this.fragment.getToolbar().getBackground().setAlpha(a);
                setTitleAlpha(a);
                // The tab strip follows the toolbar; for example, alpha 128 gives 128 / 255 ≈ 0.5.
                if (this.fragment.tabsContainer != null) {
                    this.fragment.tabsContainer.setAlpha(((float) a) / 255.0f);
                }
            }
            this.toolbarAlpha = a;
        }

        public void setTitleAlpha(int a) {
            int color = this.fragment.toolbarTextColor;
            TextView title = getTitleView();
            if (title != null) {
                // Only the alpha byte of toolbarTextColor is replaced: a = 0 keeps the colour's
                // RGB but hides it, and a = 255 makes it opaque.
                title.setTextColor((a << 24) | (color & 16777215));
            }
        }

        @Keep
        public int getToolbarAlpha() {
            return this.toolbarAlpha;
        }

        @Override
        public boolean onPreDraw() {
            RecyclerView recycler;
            int barHeight;
            boolean opaque;
            RecyclerPaginatedView paginatedView = this.fragment.getPaginatedView();
            if (paginatedView != null) {
                recycler = paginatedView.getRecyclerView();
            } else {
                recycler = null;
            }
            Toolbar toolbar = this.fragment.getToolbar();
            // Any non-zero opaque mode skips the parallax. The first frame after a transparent
            // state restores everything to opaque once, and each frame offsets the content to the
            // toolbar's bottom.
            if (BaseProfileFragment.toolbarOpaqueMode != 0) {
                this.avatarContainer = null;
                if (!this.toolbarOpaque) {
                    setTitleAlpha(255);
                    this.toolbarOpaque = true;
                    if (toolbar != null) {
                        toolbar.getBackground().setAlpha(255);
                    }
                    this.fragment.tabsContainer.setAlpha(1.0f);
                    applyFadeAlpha(1.0f);
                }
                if (this.fragment.getPaginatedView() != null) {
                    this.fragment.contentBoundsController.setTopOffset(toolbar.getBottom());
                }
                return true;
            } else if (this.fragment.profileHeaderView == null) {
                // Without a header there is nothing to measure, so the listener stays registered
                // and tries again on the next frame.
                return true;
            } else {
                // The first list seen is remembered, so that if the list later disappears the
                // listener can still remove itself from that list's observer.
                if (this.recyclerView == null) {
                    this.recyclerView = recycler;
                }
                if (recycler == null) {
                    if (this.recyclerView != null && this.recyclerView.getViewTreeObserver() != null) {
                        this.recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
                // Each header part is found once and cached until resetViews. The header must be a
                // LinearLayout.
                if (this.avatarContainer == null) {
                    this.avatarContainer = ((LinearLayout) this.fragment.profileHeaderView).findViewById(R.id.profile_avatar_container);
                }
                if (this.infoBlock == null) {
                    this.infoBlock = ((LinearLayout) this.fragment.profileHeaderView).findViewById(R.id.profile_info_block);
                }
                if (this.toolbarTitle == null && toolbar != null) {
                    this.toolbarTitle = toolbar.findViewById(R.id.profile_title);
                }
                if (this.subtitleView == null) {
                    this.subtitleView = ((LinearLayout) this.fragment.profileHeaderView).findViewById(R.id.profile_subtitle);
                }
                if (this.secondaryHeader == null) {
                    this.secondaryHeader = ((LinearLayout) this.fragment.profileHeaderView).findViewById(R.id.profile_secondary_header);
                }
                if (this.headerView == null) {
                    this.headerView = ((LinearLayout) this.fragment.profileHeaderView).findViewById(R.id.profile_header_part);
                }
                // With no children the toolbar is reset to transparent (the else branch). coveredHeight is
                // the band covered at the top: the info block if visible, plus the toolbar, plus
                // the tabs. For example, 100 + 150 + 120 = 370 px.
                if (recycler.getChildCount() > 0) {
                    int tabsHeight = 0;
                    if (this.fragment.tabsContainer != null) {
                        tabsHeight = this.fragment.tabsContainer.getHeight();
                    }
                    if (this.infoBlock.getVisibility() == View.VISIBLE) {
                        barHeight = this.infoBlock.getHeight();
                    } else {
                        barHeight = 0;
                    }
                    int coveredHeight = barHeight + toolbar.getHeight() + tabsHeight;
                    // Opaque unless the first visible child is adapter position 0 and still
                    // reaches below coveredHeight. With coveredHeight 370, a header bottom at 500
                    // keeps the toolbar clear, and once it scrolls to 300 the toolbar turns
                    // opaque.
                    if (this.stickyHeader != null && this.stickyHeader.getVisibility() == View.VISIBLE) {
                        opaque = !(recycler.getChildAdapterPosition(recycler.getChildAt(0)) == 0 && recycler.getChildAt(0).getTop() + this.stickyHeader.getBottom() > coveredHeight);
                    } else {
                        opaque = !(recycler.getChildAdapterPosition(recycler.getChildAt(0)) == 0 && recycler.getChildAt(0).getBottom() > coveredHeight);
                    }
                    // Writes happen only when the state flips, or when the toolbar or tab alpha
                    // differs from what the state requires, for example after
                    // applyToolbarBackground set it to 0.
                    if (opaque != this.toolbarOpaque
                            || (opaque && (toolbar.getBackground().getAlpha() != 255 || this.fragment.tabsContainer.getAlpha() != 1.0f))
                            || (!opaque && (toolbar.getBackground().getAlpha() != 0 || this.fragment.tabsContainer.getAlpha() != 0.0f))) {
                        this.toolbarOpaque = opaque;
                        toolbar.getBackground().setAlpha(this.toolbarOpaque ? 255 : 0);
                        if (this.fragment.tabsContainer != null) {
                            this.fragment.tabsContainer.setAlpha(this.toolbarOpaque ? 1.0f : 0.0f);
                        }
                        setTitleAlpha(255);
                    }
                    // Content starts below the toolbar only while the toolbar is opaque; otherwise
                    // it may lie under the toolbar.
                    if (this.fragment.getPaginatedView() != null) {
                        this.fragment.contentBoundsController.setTopOffset(this.toolbarOpaque ? toolbar.getBottom() : 0);
                    }
                    // Once the header has left the list, the title goes back to its resting
                    // position.
                    if (recycler.getChildAdapterPosition(recycler.getChildAt(0)) != 0) {
                        if (this.toolbarTitle != null && this.toolbarTitle.getTranslationY() != 0.0f) {
                            this.toolbarTitle.setTranslationY(0.0f);
                        }
                    } else {
                        View view = recycler.getChildAt(0);
                        // p is the scrolled distance over the available travel. For example, top
                        // -200, height 770 and coveredHeight 370 give 200 / 400 = 0.5. The accelerate
                        // interpolator with factor 2 maps this to p^4 = 0.0625. Negative p is
                        // clamped to 0 first, and the result is capped at 1.
                        float scrolled = (float) (-view.getTop());
                        // A visible sticky header supplies the travel height, while scrolled is
                        // still the first child's offset.
                        if (this.stickyHeader != null && this.stickyHeader.getVisibility() == View.VISIBLE) {
                            view = this.stickyHeader;
                        }
                        float p = scrolled / (view.getHeight() - coveredHeight);
                        float collapse = Math.min(1.0f, Math.max(0.0f, this.mInterpolator.getInterpolation(Math.max(0.0f, p))));
                        // The avatar block's alpha equals collapse: 0 with the header fully shown
                        // and 1 once fully collapsed. The same value fades the toolbar icons.
                        if (this.avatarContainer != null) {
                            this.avatarContainer.setAlpha(collapse);
                        }
                        applyFadeAlpha(collapse);
                        // Moving the subtitle needs the title, subtitle and avatar block; if any
                        // is missing, only the fades above apply.
                        if (this.toolbarTitle != null && this.subtitleView != null && this.avatarContainer != null) {
                            int top = ViewUtils.getStatusBarHeight();
                            int bottom = this.toolbarTitle.getBottom();
                            // The decelerate interpolator gives expand = 1 - p^4 for input 1 - p. At p
                            // = 0.5, expand = 0.9375, scale = (3 + expand) / 4 ≈ 0.984 (range 0.75..1),
                            // and bias = 0.5^3 = 0.125.
                            float expand = this.decelInterpolator.getInterpolation(1.0f - p);
                            float bias = (float) Math.pow(1.0f - p, 3.0d);
                            // The secondary header and header part fade as (1 - p)^3, faster than
                            // the subtitle shrinks.
                            if (this.secondaryHeader != null) {
                                this.secondaryHeader.setAlpha(bias);
                            }
                            if (this.headerView != null) {
                                this.headerView.setAlpha(bias);
                            }
                            // -1 is opaque white. The subtitle colour blends from white to
                            // toolbarTextColor as collapse goes from 0 to 1.
                            this.subtitleView.setTextColor((Integer) this.mEvaluator.evaluate(collapse, -1, this.fragment.toolbarTextColor));
                            float scale = (3.0f + expand) / 4.0f;
                            this.subtitleView.setScaleY(scale);
                            this.subtitleView.setScaleX(scale);
                            // rest and shrink are 0 at p = 0, which leaves the subtitle untouched.
                            // At p = 0.5, rest = 0.0625 and shrink ≈ 0.016, so the subtitle has
                            // moved one-sixteenth of the way. The width * shrink / 2 and height *
                            // shrink / 2 terms offset scaling around the view's centre pivot.
                            float rest = 1.0f - expand;
                            float shrink = 1.0f - scale;
                            // The horizontal target is the title's left edge less the scaled left
                            // padding, so the subtitle text lines up with the title text.
                            this.subtitleView.setTranslationX((this.toolbarTitle.getLeft() - this.subtitleView.getPaddingLeft() * scale) * rest - this.subtitleView.getWidth() * shrink / 2.0f);
                            // The vertical target lifts the subtitle by the avatar block height,
                            // less its own bottom and less the status bar plus title bottom,
                            // scaled with the text.
                            this.subtitleView.setTranslationY(this.subtitleView.getHeight() * shrink / 2.0f
                                    - (this.avatarContainer.getHeight() - this.subtitleView.getBottom() - (top + bottom)) * rest * scale);
                            // expand reaches 0 once p >= 1. From then on the real title shows and the
                            // subtitle becomes invisible, but it keeps its layout space.
                            if (expand > 0.0f) {
                                setTitleAlpha(0);
                                this.subtitleView.setVisibility(View.VISIBLE);
                            } else {
                                setTitleAlpha(255);
                                this.subtitleView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    applyToolbarBackground();
                }
                return true;
            }
        }
    }

    /**
     * Icons faded by scrolling: slot 0 is the back arrow, slot 1 the overflow icon, and later
     * slots hold menu icons added by tintMenuIcons. The field is replaced as a whole array, so it
     * must be read again after each tinting.
     */
    private TransitionFadeDrawable[] toolbarIconDrawables = new TransitionFadeDrawable[2];
    /**
     * Colour filters shared by every TransitionFadeDrawable created here.
     */
    private SparseArrayCompat<ColorFilter> colorFilterCache = new SparseArrayCompat<>();
    /**
     * -1 is opaque white. Both colours are resolved from the theme in onViewCreated,
     * setupToolbarStyle and onThemeChanged.
     */
    private int iconColor = -1;
    private int toolbarTextColor = -1;
    /**
     * One-shot padding listener from onListViewCreated, kept so that onDestroyView can remove it
     * if it never ran.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Counter badge and dot inside the memories menu item's action view. Both stay null unless
     * setupMemoriesMenuItem ran, and updateMenuCounters does nothing until then.
     */
    private TextView memoriesBadge = null;
    private View memoriesBadgeView = null;
    @NonNull
    private ProfileOnboardingController onboardingController = new ProfileOnboardingController(500L);
    /**
     * Refreshes the badges when counters change. It is registered in onResume only when hints are
     * shown under Milkshake.
     */
    private BroadcastReceiver countersReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ProfileFragment.this.updateMenuCounters();
        }
    };
    ParallaxPreDrawListener parallaxListener = new ParallaxPreDrawListener();

    @Override
    public void onResume() {
        super.onResume();
        // Use-time tracking started here is stopped in onPause.
        AppUseTime.INSTANCE.start(AppUseTime.Section.profile, this);
        updateNavigationIcon();
        // The onboarding and the counters receiver run only when shouldShowHints holds under
        // Milkshake, which then means the own profile with pending navigation.
        if (shouldShowHints() && MilkshakeHelper.isEnabled()) {
            this.onboardingController.show(getView());
            registerCountersReceiver();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This runs even when the receiver was never registered, which is why
        // unregisterCountersReceiver catches exceptions.
        unregisterCountersReceiver();
    }

    @Override
    public void onPause() {
        // The onboarding shown in onResume is hidden here.
        this.onboardingController.hide();
        AppUseTime.INSTANCE.stop(AppUseTime.Section.profile, this);
        super.onPause();
    }

    /**
     * Registers the parallax listener on the list's observer. Removing it before adding it keeps a
     * second call from registering it twice. The toolbar background is mutated first so its alpha
     * changes stay local.
     */
    private void attachParallaxListener() {
        RecyclerView recycler;
        RecyclerPaginatedView paginatedView = getPaginatedView();
        if (paginatedView != null) {
            recycler = paginatedView.getRecyclerView();
        } else {
            recycler = null;
        }
        getToolbar().setBackgroundDrawable(getToolbar().getBackground().mutate());
        recycler.getViewTreeObserver().removeOnPreDrawListener(this.parallaxListener);
        recycler.getViewTreeObserver().addOnPreDrawListener(this.parallaxListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Milkshake uses the flat toolbar and returns early, so no fade icons are built and no
        // parallax listener is attached.
        if (MilkshakeHelper.isEnabled()) {
            setupToolbarStyle(view);
            return;
        }
        this.toolbarTextColor = ViewUtils.resolveColor(getToolbar().getContext(), android.R.attr.textColorPrimary);
        this.iconColor = ViewUtils.resolveColor(getToolbar().getContext(), 2130970048);
        this.toolbarIconDrawables = new TransitionFadeDrawable[2];
        // Both fade drawables share colorFilterCache and start from iconColor. tintMenuIcons later
        // copies slots 0 and 1 into a larger array.
        this.toolbarIconDrawables[0] = new TransitionFadeDrawable(view.getResources().getDrawable(R.drawable.profile_ic_back).mutate(), this.iconColor, -1, this.colorFilterCache);
        this.toolbarIconDrawables[1] = new TransitionFadeDrawable(getToolbar().getOverflowIcon().mutate(), this.iconColor, -1, this.colorFilterCache);
        // When the navigation icon is hidden, the drawables are still built and faded but not
        // shown.
        if (!ToolbarHelper.hidesNavigationIcon(this, getToolbar())) {
            getToolbar().setNavigationIcon(this.toolbarIconDrawables[0]);
            getToolbar().setOverflowIcon(this.toolbarIconDrawables[1]);
        }
        attachParallaxListener();
    }

    /**
     * Flat Milkshake toolbar: theme colours, a 23 sp title, and a separate shadow view instead of
     * toolbar and tab elevation.
     */
    private void setupToolbarStyle(View view) {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        ToolbarExt.applyStyle(toolbar);
        this.toolbarTextColor = VKThemeHelper.getColorAttr(2130969133);
        this.iconColor = VKThemeHelper.getColorAttr(2130969136);
        TextView textView = toolbar.findViewById(R.id.profile_title);
        TextViewExt.setTextColorAttr(textView, 2130969133);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0f);
        RecyclerPaginatedView paginatedView = getPaginatedView();
        RecyclerView recyclerView = paginatedView != null ? paginatedView.getRecyclerView() : null;
        if (recyclerView != null) {
            // The callback scrolls to the top only once a header view exists.
            BaseItemsFactory.Companion.setupRecycler(recyclerView, true, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (ProfileFragment.this.profileHeaderView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    return Unit.INSTANCE;
                }
            });
            // Elevation is cleared on the toolbar and tabs so that only the shadow view draws a
            // shadow. These steps run only when a list exists.
            this.appBarShadow = view.findViewById(R.id.profile_appbar_shadow);
            this.appBarShadow.setVisibility(View.VISIBLE);
            toolbar.setElevation(0.0f);
            this.tabsContainer.setElevation(0.0f);
        }
    }

    private void registerCountersReceiver() {
        // Only senders holding the named permission can reach this receiver.
        if (MilkshakeHelper.isEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.vkontakte.android.COUNTERS_UPDATED");
            getActivity().registerReceiver(this.countersReceiver, intentFilter, "com.dalsaza.lite.permission.ACCESS_DATA", null);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That and any other exception, such as one from a missing activity, are ignored.
     */
    private void unregisterCountersReceiver() {
        try {
            getActivity().unregisterReceiver(this.countersReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * The message count wins: 5 messages shows the badge "5" whatever the memories count, 0
     * messages with 3 memories shows only the dot, and 0 of both hides both. Memories count only
     * while the feature is on and the memories menu has not been opened.
     */
    private void updateMenuCounters() {
        if (this.memoriesBadge != null && this.memoriesBadgeView != null) {
            int messagesCount = MenuCountersState.getMessagesCount();
            int memoriesCount = 0;
            if (FeatureManager.isEnabled(Features.Type.FEATURE_MEMORIES_ENABLED) && !Preference.getBoolean("menu_prefs", "menu_memories_opened", false)) {
                memoriesCount = MenuCountersState.getMemoriesCount();
            }
            if (memoriesCount + messagesCount > 0) {
                if (messagesCount == 0) {
                    ViewExtKt.setGone(this.memoriesBadge);
                    ViewExtKt.setVisible(this.memoriesBadgeView);
                    return;
                }
                ViewExtKt.setVisible(this.memoriesBadge);
                ViewExtKt.setGone(this.memoriesBadgeView);
                this.memoriesBadge.setText(String.valueOf(messagesCount));
                return;
            }
            ViewExtKt.setGone(this.memoriesBadge);
            ViewExtKt.setGone(this.memoriesBadgeView);
        }
    }

    /**
     * Milkshake only. The back arrow is hidden when ToolbarHelper says so, or when this is the own
     * profile and the navigation delegate does not stack it.
     */
    private void updateNavigationIcon() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null && MilkshakeHelper.isEnabled()) {
            if (ToolbarHelper.hidesNavigationIcon(this, toolbar) || hasPendingNavigation()) {
                toolbar.setNavigationIcon(null);
            } else {
                toolbar.setNavigationIcon(VKThemeHelper.getTintedDrawable(R.drawable.profile_ic_back, 2130969136));
            }
        }
    }

    /**
     * Tapping the short-address view opens domain settings; nothing happens before the view
     * exists.
     */
    private void setupDomainClick() {
        TextView domainView;
        View root = getView();
        if (root != null && (domainView = root.findViewById(R.id.profile_domain)) != null) {
            domainView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ProfileFragment.this.openDomainSettings(view);
                }
            });
        }
    }

    /**
     * A title tap opens the profile options, and a long press starts a floating action mode, which
     * needs Android M or later. Older systems therefore get neither listener.
     */
    private void setupTitleListeners() {
        if (!OsUtil.isAtLeastM()) {
            return;
        }
        ViewGroup view = (ViewGroup) getView();
        if (view == null) {
            return;
        }
        ensureOverlayView(view);
        final TextView title = view.findViewById(R.id.profile_title);
        title.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ProfileFragment.this.onTitleClick(view);
            }
        });
        title.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                return ProfileFragment.this.startTitleActionMode(title, view);
            }
        });
    }

    /**
     * The overlay is added once at full size and stays GONE; its click listener is set again on
     * every call.
     */
    private View ensureOverlayView(ViewGroup page) {
        if (this.overlayView == null) {
            this.overlayView = new View(getContext());
            page.addView(this.overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.overlayView.setVisibility(View.GONE);
        }
        this.overlayView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ProfileFragment.this.onOverlayClick(view);
            }
        });
        return this.overlayView;
    }

    public void openDomainSettings(View v) {
        Bundle args = new Bundle();
        // The domain is passed empty. The chosen value comes back through onActivityResult under
        // request code 4004.
        args.putString("domain", "");
        new Navigator(SettingsDomainFragment.class, args).openForResult(this, 4004);
    }

    /**
     * Returns true so the long press counts as handled.
     */
    public boolean startTitleActionMode(TextView title, View overlay) {
        this.overlayView.setVisibility(View.VISIBLE);
        // Floating action mode over the title; the overlay catches taps that close it
        this.actionMode = title.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ProfileFragment.this.overlayView.setVisibility(View.GONE);
            }
        }, ActionMode.TYPE_FLOATING);
        return true;
    }

    public void onTitleClick(View v) {
        showProfileOptions();
    }

    /**
     * The overlay hides itself even if the action mode has already ended.
     */
    public void onOverlayClick(View v) {
        ActionMode mode = this.actionMode;
        if (mode != null) {
            mode.finish();
        }
        this.overlayView.setVisibility(View.GONE);
    }

    public void onActionsMenuClick(View v) {
        this.actionsMenu.show();
    }

    public void onMenuClick(View v) {
        NavigationDelegate navigationDelegate = this.navigationDelegate;
        if (navigationDelegate != null) {
            navigationDelegate.openMenu();
        }
    }

    /**
     * Under Milkshake, on the own root profile with the first item already fully visible,
     * scrolling to the top opens the menu instead. Otherwise the list jumps to position 0. The
     * method always reports the event as handled.
     */
    @Override
    public boolean scrollToTop() {
        RecyclerView recycler;
        RecyclerPaginatedView paginatedView = getPaginatedView();
        if (paginatedView != null) {
            recycler = paginatedView.getRecyclerView();
        } else {
            recycler = null;
        }
        if (recycler != null) {
            RecyclerView.LayoutManager lm = recycler.getLayoutManager();
            if (MilkshakeHelper.isEnabled() && (lm instanceof LinearLayoutManager) && ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition() == 0 && hasPendingNavigation()) {
                this.navigationDelegate.openMenu();
            } else {
                recycler.scrollToPosition(0);
            }
        }
        return true;
    }

    /**
     * Finishing the action mode also hides the overlay through onDestroyActionMode.
     */
    @Override
    protected void onFragmentHide() {
        ActionMode mode = this.actionMode;
        if (mode != null) {
            mode.finish();
        }
        super.onFragmentHide();
    }

    /**
     * Clears the parallax cache for the new list, then sets the list's top padding on its first
     * draw only.
     */
    @Override
    protected void onListViewCreated() {
        this.parallaxListener.resetViews();
        final RecyclerPaginatedView paginatedView = getPaginatedView();
        final RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (paginatedView != null) {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup toolbar = ProfileFragment.this.getToolbar();
                        // The minimum is 56 dp plus the top inset, raised to the toolbar's bottom
                        // if that is larger. For example, at density 3 with a 72 px inset, 168 +
                        // 72 = 240, and a toolbar ending at 250 gives 250.
                        int minPadding = Screen.dpFloat(56.0f) + BaseProfileFragment.topInset;
                        if (toolbar != null && toolbar.getBottom() > minPadding) {
                            minPadding = toolbar.getBottom();
                        }
                        int topPadding = minPadding;
                        // The padding is 0 in parallax mode without Milkshake, so the header
                        // starts under the transparent toolbar.
                        if (BaseProfileFragment.toolbarOpaqueMode == 0 && !MilkshakeHelper.isEnabled()) {
                            topPadding = 0;
                        }
                        paginatedView.setPadding(0, topPadding, 0, 0);
                    }
                    // Returning false cancels this draw; the padding change triggers a new layout
                    // and draw.
                    return false;
                }
            };
            recyclerView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        }
    }

    @Override
    protected ProfileStoriesView createStoriesView() {
        return new UserStoryView(this);
    }

    @Override
    protected void openSearch() {
        // Milkshake opens the post search for this owner with a profile-specific hint; otherwise
        // the base search runs.
        if (MilkshakeHelper.isEnabled()) {
            NewsSearchFragment.Builder searchBuilder = NewsSearchFragment.forOwner(this.uid);
            searchBuilder.setHint(BaseProfileFragment.getSearchHint(getContext(), this.profile));
            searchBuilder.setTitle(getContext().getString(R.string.profile_search_posts));
            searchBuilder.open(getActivity());
            return;
        }
        super.openSearch();
    }

    /**
     * Cancels, declines or removes depending on friendStatus. On success, status 2 stays 2 and the
     * request counter drops, and 3 becomes 2 with a "removed" toast. Status 1 becomes 0, with a
     * "cancelled" toast when request messages are allowed. The checks run in order, so a 3 turned
     * into 2 is not handled again as 2.
     */
    private void removeFriend() {
        FriendsDelete req = new FriendsDelete(this.uid);
        // The track code comes from the fragment arguments and is empty when absent.
        req.setTrackCode(getArguments().getString("track_code", ""));
        ApiCallbackDisposable disposable = req.withCallback(new ApiCallback<Integer>() {
            @Override
            public void failure(VKApiExecutionException ex) {
                ProfileFragment.this.showError(ex);
            }

            @Override
            public void success(Integer status) {
                if (ProfileFragment.this.profile.friendStatus == 2) {
                    Friends.notifyRequestsDecreased();
                }
                if (ProfileFragment.this.profile.friendStatus == 3) {
                    ProfileFragment.this.profile.friendStatus = 2;
                    Resources resources = ProfileFragment.this.getResources();
                    int messageId;
                    if (ProfileFragment.this.profile.user.female) {
                        messageId = R.string.profile_friend_removed_f;
                    } else {
                        messageId = R.string.profile_friend_removed_m;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(ProfileFragment.this.profile.user.firstName);
                    sb.append(" ");
                    sb.append(ProfileFragment.this.profile.user.lastName);
                    ToastUtils.showText(resources.getString(messageId, sb.toString()), true);
                }
                if (ProfileFragment.this.profile.friendStatus == 1) {
                    ProfileFragment.this.profile.friendStatus = 0;
                    if (ProfileFragment.this.profile.canSendRequestMessage) {
                        ToastUtils.showText(ProfileFragment.this.getResources().getString(R.string.profile_request_cancelled), true);
                    }
                }
                ProfileFragment.this.updateViews();
                // Every success removes the user from Friends and broadcasts the new status,
                // whatever the starting status.
                Friends.removeFriend(ProfileFragment.this.uid);
                Friends.broadcastFriendStatus(ProfileFragment.this.uid, ProfileFragment.this.profile.friendStatus);
                ((UserPresenter) ProfileFragment.this.getPresenter()).refreshProfile();
            }
        });
        disposable.withProgress(getActivity());
        disposable.execute();
    }

    /**
     * Only removing an actual friend (status 3) asks for confirmation; other statuses call
     * removeFriend directly. Nothing happens without an activity.
     */
    final void confirmRemoveFriend() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (this.profile.friendStatus != 3) {
            removeFriend();
            return;
        }
        VkAlertDialog.Builder ad = new VkAlertDialog.Builder(activity);
        ad.setTitle(R.string.profile_remove_friend);
        Resources resources = getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(this.profile.firstNameAcc);
        sb.append(" ");
        sb.append(this.profile.lastNameAcc);
        ad.setMessage(resources.getString(R.string.profile_remove_friend_confirm, sb.toString()));
        ad.setPositiveButton(R.string.profile_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProfileFragment.this.removeFriend();
            }
        });
        ad.setNegativeButton(R.string.profile_no, null);
        ad.show();
    }

    /**
     * Offers an audio call and a video call; either video action starts a video call.
     */
    private void showCallPopup() {
        final DialogActionsVcByPopup popup = new DialogActionsVcByPopup(getToolbar());
        List<DialogAction> actions = new ArrayList<>();
        actions.add(DialogAction.AUDIO_BTN_AUDIO_CALL);
        actions.add(DialogAction.AUDIO_BTN_VIDEO_CALL);
        popup.show(actions, new Function1<DialogAction, Unit>() {
            @Override
            public Unit invoke(DialogAction action) {
                popup.dismiss(true);
                ProfileFragment.this.startVoipCall(action == DialogAction.AUDIO_BTN_VIDEO_CALL || action == DialogAction.VIDEO_BTN_VIDEO_CALL);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Without Milkshake, the own profile with no pending navigation gives false ^ true = true. The
     * own profile with pending navigation gives true ^ true = false, and another user gives false
     * ^ false = false. With Milkshake the result equals hasPendingNavigation.
     */
    private boolean shouldShowHints() {
        return hasPendingNavigation() ^ (!MilkshakeHelper.isEnabled() && isOwnProfile());
    }

    /**
     * True only for the own profile when a navigation delegate exists and does not stack this
     * fragment.
     */
    private boolean hasPendingNavigation() {
        return isOwnProfile() && this.navigationDelegate != null && !this.navigationDelegate.isStacked(this);
    }

    /**
     * Points at a spot 10 dp above the toolbar's bottom and 22 dp in from its right edge, on the
     * own profile when the archive is available. It is skipped if that spot's x is negative, as
     * when the toolbar is off screen.
     */
    private void showStoriesArchiveHint() {
        View v = getToolbar();
        if (VKAccountManager.getCurrent().getUid() == this.uid && StoriesController.isArchiveAvailable() && getActivity() != null && v != null) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            rect.bottom -= Screen.dp(10);
            rect.top = rect.bottom;
            rect.right -= Screen.dp(22);
            rect.left = rect.right;
            if (rect.left < 0) {
                return;
            }
            HintsManager.RectHintRequest hint = new HintsManager.RectHintRequest("stories:archive", rect);
            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MilkshakeHelper.isEnabled()) {
                        ProfileFragment.this.openStoriesArchive();
                    } else {
                        ProfileFragment.this.navigationDelegate.openMenu();
                    }
                }
            });
            hint.show(getActivity());
        }
    }

    /**
     * The hint area is zero-height and 48 dp wide, ending 48 dp left of the toolbar's right edge.
     * At density 3 with the right edge at 1080, it spans 792 to 936.
     */
    private void showQrHint() {
        View toolbar = getToolbar();
        if (VKAccountManager.getCurrent().getUid() != this.uid) {
            return;
        }
        Rect rect = new Rect();
        toolbar.getGlobalVisibleRect(rect);
        rect.bottom -= Screen.dp(10);
        rect.top = rect.bottom;
        rect.right -= Screen.dp(48);
        rect.left = rect.right - Screen.dp(48);
        if (rect.left < 0) {
            return;
        }
        if (HintsManager.shouldShow("qr:sharing_point_profile_self")) {
            new HintsManager.RectHintRequest("qr:sharing_point_profile_self", rect).show(getActivity());
        }
    }

    /**
     * Rebuilds the header items without a header callback. It also leaves out the view-info item
     * and the header notification that updateProfileHeader adds.
     */
    private void refreshHeaderItems() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ArrayList details = DetailsItemsFactory.create(activity, this.profile);
            BaseItemsFactory headerFactory = new UserHeaderItemsFactory(activity, (UserPresenter) getPresenter(), this.profileView, details, this.headerConfig, null);
            this.adapterDataSet.setItems(headerFactory.build(this.profile));
        }
    }

    /**
     * Wraps each menu icon in a fade drawable at the current overlayAlpha so new icons match the
     * scroll state, then appends them after slots 0 and 1. Items are walked from last to first, so
     * a three-item menu ends up as [back, overflow, item2, item1, item0].
     */
    private void tintMenuIcons(Menu menu) {
        if (getToolbar() != null && menu != null) {
            List<TransitionFadeDrawable> list = new ArrayList<>();
            for (int i = menu.size() - 1; i >= 0; i--) {
                MenuItem menuItem = menu.getItem(i);
                Drawable drawable = menuItem.getIcon();
                // Recolour wrappers are peeled off so the fade drawable wraps the base drawable.
                while (drawable instanceof RecoloredDrawable) {
                    drawable = ((RecoloredDrawable) drawable).getWrapped();
                }
                if (drawable != null) {
                    TransitionFadeDrawable fadeDrawable = new TransitionFadeDrawable(drawable.mutate(), this.iconColor, -1, this.colorFilterCache);
                    fadeDrawable.setFadeAlpha(this.parallaxListener.overlayAlpha);
                    list.add(fadeDrawable);
                    menuItem.setIcon(fadeDrawable);
                }
            }
            TransitionFadeDrawable[] drawables = new TransitionFadeDrawable[(list.size() + 2)];
            drawables[0] = this.toolbarIconDrawables[0];
            drawables[1] = this.toolbarIconDrawables[1];
            int i = list.size() - 1;
            while (i >= 0) {
                drawables[i + 2] = list.get(i);
                i--;
            }
            this.toolbarIconDrawables = drawables;
        }
    }

    /**
     * Without Milkshake the memories item is hidden. Otherwise it is hidden on tablets, and its
     * action view gets tinted badges, counts from updateMenuCounters and a click that opens the
     * navigation menu.
     */
    private void setupMemoriesMenuItem(Menu menu) {
        MenuItem memoriesMenuItem = menu.findItem(R.id.profile_menu_memories);
        if (!MilkshakeHelper.isEnabled()) {
            memoriesMenuItem.setVisible(false);
            return;
        }
        memoriesMenuItem.setVisible(!Screen.isTablet(getActivity()));
        View actionView = memoriesMenuItem.getActionView();
        this.memoriesBadge = actionView.findViewById(R.id.profile_menu_counter);
        this.memoriesBadgeView = actionView.findViewById(R.id.profile_menu_dot);
        ViewExtKt.setTintedBackground(this.memoriesBadge, R.drawable.profile_counter_bg, 2130968952);
        TextViewExt.setTextColorAttr(this.memoriesBadge, 2130968953);
        ViewExtKt.setTintedBackground(this.memoriesBadgeView, R.drawable.profile_dot_bg, 2130968952);
        ImageViewExt.setImageWithTint((ImageView) memoriesMenuItem.getActionView().findViewById(R.id.profile_menu_icon), R.drawable.profile_ic_menu, 2130970048);
        updateMenuCounters();
        memoriesMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileFragment.this.onMenuClick(v);
            }
        });
        memoriesMenuItem.getActionView().setContentDescription(getContext().getString(R.string.profile_menu_open));
    }

    final void openMemories() {
        LinkUtils.openUrl(getActivity(), "https://vk.com/memories");
    }

    final void openExpertCard() {
        LinkUtils.openUrl(getActivity(), WebAppScreenNames.Companion.getAppUrl(WebAppScreenNames.AppIds.APP_ID_EXPERT_CARD));
    }

    /**
     * Header button tags: "post" opens the editor, "add" starts the request dialog, and "accept"
     * sends a request with an empty message. "cancel" runs removeFriend without confirmation, and
     * "edit" opens profile editing. Other tags only reach super.
     */
    @Override
    public void onHeaderAction(View anchor, String tag) {
        super.onHeaderAction(anchor, tag);
        if ("post".equals(tag)) {
            this.profileView.openPostEditor();
        } else if ("add".equals(tag)) {
            showFriendActionDialog();
        } else if ("accept".equals(tag)) {
            addFriendWithTrack("");
        } else if ("cancel".equals(tag)) {
            removeFriend();
        } else if ("edit".equals(tag)) {
            openEditProfile();
        }
    }

    @Override
    public void trackScreen(UiTrackingScreen screen) {
        screen.setItem(new SchemeStat.EventItem(SchemeStat.EventItem.Type.USER, this.uid, null, null));
    }

    @Override
    public void onDomainChanged(@Nullable String userId) {
    }

    @Override
    public void onStatusChanged(@Nullable String userId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the domain settings result is handled here; a missing new_domain leaves the title
        // as it is.
        if (requestCode == 4004 && resultCode == Activity.RESULT_OK) {
            String newDomain = data.getStringExtra("new_domain");
            if (newDomain != null) {
                setTitle(newDomain);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The menu stays empty until the profile has a screen name, except for the own profile with
     * pending navigation.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ExtendedUserProfile userProfile = this.profile;
        boolean ownMenu = hasPendingNavigation() && isOwnProfile();
        if (!ownMenu && (userProfile == null || userProfile.screenName == null)) {
            return;
        }
        // The own-profile menu with the memories entry is added only where shouldShowHints is
        // true.
        if (shouldShowHints()) {
            inflater.inflate(R.menu.profile_own_menu, menu);
            setupMemoriesMenuItem(menu);
            updateNavigationIcon();
        }
        // The own profile with pending navigation skips the base menu; every other case gets it.
        if (isOwnProfile()) {
            if (!hasPendingNavigation()) {
                super.onCreateOptionsMenu(menu, inflater);
            }
        } else {
            // Always false: the call menu is never inflated
            if (!MilkshakeHelper.isEnabled() && false) {
                inflater.inflate(R.menu.profile_call_menu, menu);
                boolean canCall = this.uid > 0 && !this.profile.isDeactivated() && this.profile.blockInfo == null && !isOwnProfile() && VKAccountManager.getCurrent().getUid() > 0;
                boolean callsAllowed = canCall && VKAccountManager.getCurrent().canMakeCalls();
                boolean callsEnabled = this.profile.canCall;
                MenuItem callItem = menu.findItem(R.id.profile_call);
                callItem.setVisible(callsAllowed && !MilkshakeHelper.isEnabled());
                menu.findItem(R.id.profile_call).setEnabled(callsEnabled);
                menu.findItem(R.id.profile_video_call).setVisible(false);
                menu.findItem(R.id.profile_video_call).setEnabled(callsEnabled);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
        boolean milkshakeOther = MilkshakeHelper.isEnabled() && !isOwnProfile();
        boolean milkshake = MilkshakeHelper.isEnabled();
        boolean milkshakeOwnRoot = MilkshakeHelper.isEnabled() && !hasPendingNavigation() && isOwnProfile();
        // Without Milkshake, false ^ true ^ false = true. With Milkshake, another user gives true
        // and the own root profile gives true. The own profile with pending navigation gives
        // false, so only that case gets no actions menu.
        if (milkshakeOther ^ !milkshake ^ milkshakeOwnRoot) {
            this.actionsMenu = new ProfileActionsMenu(this, getActionsAnchor(getActivity()), this.profile, this.uid);
            this.actionsMenu.setup();
            getActionsAnchor(getActivity()).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProfileFragment.this.onActionsMenuClick(v);
                }
            });
            getActionsAnchor(getActivity()).setContentDescription(getContext().getString(R.string.profile_actions));
        }
        // Fade drawables are needed only without Milkshake, where the parallax listener drives
        // them.
        if (!MilkshakeHelper.isEnabled()) {
            tintMenuIcons(menu);
        }
    }

    /**
     * The padding and parallax listeners are removed and the cached header views are dropped
     * before super tears the views down. The parallax listener sits on the window's observer,
     * which the detached list no longer reaches.
     */
    @Override
    public void onDestroyView() {
        ViewGroup group = getListView();
        if (group != null && this.preDrawListener != null) {
            group.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        }
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this.parallaxListener);
        }
        this.parallaxListener.resetViews();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both call items open the same audio and video popup; the selection still reaches super.
        switch (item.getItemId()) {
            case R.id.profile_call:
            case R.id.profile_video_call:
                showCallPopup();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startVoipCall(boolean withVideo) {
        VoipViewModel.INSTANCE.startCall(this.profile.user, "profile", withVideo, null, "");
    }

    /**
     * Sends the opposite of the current blacklisted flag and, on success, flips the local flag to
     * match. The toast needs an activity that existed when the request started. The menu is
     * rebuilt and the profile reloaded either way.
     */
    private void toggleBan() {
        final FragmentActivity activity = getActivity();
        ApiCallbackDisposable disposable = new AccountBan(this.uid, !this.profile.blacklisted).withCallback(new ResultlessCallback(this) {
            @Override
            public void success() {
                ProfileFragment.this.profile.blacklisted = !ProfileFragment.this.profile.blacklisted;
                ProfileFragment.this.invalidateMenu();
                ProfileFragment.this.onBlacklistChanged(ProfileFragment.this.uid);
                if (activity != null) {
                    int messageId;
                    if (ProfileFragment.this.profile.blacklisted) {
                        if (ProfileFragment.this.profile.user.female) {
                            messageId = R.string.profile_blocked_f;
                        } else {
                            messageId = R.string.profile_blocked_m;
                        }
                    } else if (ProfileFragment.this.profile.user.female) {
                        messageId = R.string.profile_unblocked_f;
                    } else {
                        messageId = R.string.profile_unblocked_m;
                    }
                    ToastUtils.showFormatted(messageId, ProfileFragment.this.profile.user.fullName);
                }
                ((UserPresenter) ProfileFragment.this.getPresenter()).refreshProfile();
            }
        });
        disposable.withProgress(activity);
        disposable.execute();
    }

    /**
     * Unblocking runs at once; blocking first asks for confirmation, naming the user in the
     * accusative.
     */
    final void confirmBanUser() {
        if (this.profile.blacklisted) {
            toggleBan();
            return;
        }
        VkAlertDialog.Builder builder = new VkAlertDialog.Builder(getActivity());
        Resources resources = getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(this.profile.firstNameAcc);
        sb.append(" ");
        sb.append(this.profile.lastNameAcc);
        builder.setMessage(resources.getString(R.string.profile_block_confirm, sb.toString()));
        builder.setTitle(R.string.profile_block_title);
        builder.setPositiveButton(R.string.profile_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProfileFragment.this.toggleBan();
            }
        });
        builder.setNegativeButton(R.string.profile_no, null);
        builder.show();
    }

    final void reportUser() {
        ReportFragment.Builder builder = new ReportFragment.Builder();
        builder.setType("user");
        builder.setOwnerId(this.uid);
        builder.openFrom(this);
    }

    /**
     * Rebuilds all list items from the profile. The header callback stores the new header view and
     * clears the parallax cache so that the listener finds views in it again.
     */
    protected void updateProfileHeader() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ArrayList details = DetailsItemsFactory.create(activity, this.profile);
            BaseItemsFactory itemsFactory = new UserHeaderItemsFactory(getActivity(), (UserPresenter) getPresenter(), this.profileView, details, this.headerConfig, new Function1<BaseHeaderView, Unit>() {
                @Override
                public Unit invoke(BaseHeaderView header) {
                    ProfileFragment.this.parallaxListener.resetViews();
                    ProfileFragment.this.profileHeaderView = header;
                    return Unit.INSTANCE;
                }
            });
            this.adapterDataSet.setItems(itemsFactory.build(this.profile));
            ExtendedUserProfile.BlockInfo blockInfo = this.profile.blockInfo;
            // The view-info item is appended only when the profile has no block info or its until
            // is positive. The profile must also not be deactivated, restricted, a service profile
            // or a service user. The own Milkshake profile whose presenter reports a compact
            // header with an info block is left out as well.
            if ((blockInfo == null || blockInfo.until > 0) && !this.profile.isDeactivated() && !ProfileExt.isRestricted(this.profile)) {
                ExtendedUserProfile userProfile = this.profile;
                if (!userProfile.serviceProfile && !UserPresenter.Companion.isServiceUser(userProfile.user.uid)
                        && (!MilkshakeHelper.isEnabled() || !isOwnProfile()
                        || !((UserPresenter) getPresenter()).isCompactHeader()
                        || !((UserPresenter) getPresenter()).hasInfoBlock())) {
                    this.viewInfoItem = new ViewInfoItem(this.infoItemView);
                    this.viewInfoItem.setType(2);
                    ((ListDataSet) this.adapterDataSet).append(this.viewInfoItem);
                }
            }
            notifyHeaderChanged();
        }
    }

    /**
     * The user is cached, stories are prepared and views are rebuilt before onProfileLoaded and
     * the title setup; the hints run last.
     */
    @Override
    public void bindProfile(@NonNull ExtendedUserProfile profile) {
        ArrayList profiles = new ArrayList<>();
        profiles.add(profile.user);
        Cache.putUsers(profiles, true);
        this.profile = profile;
        profile.stories = StoriesController.prepareStories(profile.stories, this.uid);
        updateViews();
        // The change-avatar flag is removed after use, so a later bind does not show the avatar
        // dialog again.
        if (getArguments() != null && getArguments().getBoolean("show_change_ava", false)) {
            showChangeAvatar(profile.currentPhoto);
            getArguments().remove("show_change_ava");
        }
        onProfileLoaded();
        if (MilkshakeHelper.isEnabled()) {
            // Closed, service or other users' profiles use the screen name, else the domain, else
            // leave the title unchanged. The own profile shows the screen name with a
            // short-address prompt and click handler when the domain can be edited, and the screen
            // name alone otherwise.
            if (profile.closed || profile.serviceProfile || this.uid != VKAccountManager.getCurrent().getUid()) {
                if (profile.screenName != null) {
                    setTitle(profile.screenName);
                } else if (profile.user.domain != null) {
                    setTitle(profile.user.domain);
                }
            } else if (VKAccountManager.canEditDomain(this.uid)) {
                setTitleWithSubtitle(profile.screenName, getString(R.string.profile_set_short_address));
                setupDomainClick();
            } else {
                setTitle(profile.screenName);
            }
            setupTitleListeners();
        } else {
            // Without Milkshake the full name is the title.
            setTitle(profile.user.fullName);
        }
        showStoriesArchiveHint();
        showQrHint();
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this, getListCallback());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        this.toolbarTextColor = VKThemeHelper.getColorAttr(2130969133);
        this.iconColor = VKThemeHelper.getColorAttr(2130969136);
        invalidateMenu();
    }

    /**
     * The message is kept in AddFriendCallback, so an unblock-and-retry resends it; null and empty
     * are passed through as given.
     */
    final void addFriendWithTrack(@Nullable String message) {
        ApiCallbackDisposable disposable = ((UserPresenter) getPresenter()).addFriend(message).withCallback(new AddFriendCallback(this, message));
        disposable.withProgress(getActivity());
        disposable.execute();
    }

    @Override
    public void applyStatusBarTheme() {
        // The own Milkshake profile keeps its current bar colours; every other case applies the
        // base theme.
        if (!MilkshakeHelper.isEnabled() || !isOwnProfile()) {
            super.applyStatusBarTheme();
        }
    }

    @Override
    public void applyNavigationBarTheme() {
        if (!MilkshakeHelper.isEnabled() || !isOwnProfile()) {
            super.applyNavigationBarTheme();
        }
    }

    @Override
    public void onHeaderItemsChanged() {
        refreshHeaderItems();
    }

    /**
     * Status 3 offers remove plus subscribe or follow. Status 1 offers cancel request plus
     * subscribe or follow unless restricted, and status 2 offers accept plus decline unless
     * restricted. Any other status leaves the popup empty, and nothing is shown.
     */
    @Override
    protected void showFriendActionsPopup(View anchor, String tag) {
        ActionsPopup.Builder popup = new ActionsPopup.Builder(anchor, true, VKThemeHelper.resolveAttr(2130968610));
        int action = this.profile.friendStatus;
        if (action == 3) {
            popup.addItem(R.string.profile_remove_friend, null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ProfileFragment.this.confirmRemoveFriend();
                    return Unit.INSTANCE;
                }
            });
            // subscribeWithoutRequest selects the subscribe label; otherwise the follow label is
            // used.
            int labelId = R.string.profile_subscribe;
            if (!this.profile.subscribeWithoutRequest) {
                labelId = R.string.profile_follow;
            }
            popup.addTextItem(getString(labelId, this.profile.firstNameDat), null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ProfileFragment.this.subscribe();
                    return Unit.INSTANCE;
                }
            });
        } else if (action == 1) {
            popup.addItem(R.string.profile_cancel_request, null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ProfileFragment.this.confirmRemoveFriend();
                    return Unit.INSTANCE;
                }
            });
            if (!ProfileExt.isRestricted(this.profile)) {
                int labelId = R.string.profile_subscribe;
                if (!this.profile.subscribeWithoutRequest) {
                    labelId = R.string.profile_follow;
                }
                popup.addTextItem(getString(labelId, this.profile.firstNameDat), null, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        ProfileFragment.this.subscribe();
                        return Unit.INSTANCE;
                    }
                });
            }
        } else if (action == 2) {
            popup.addItem(R.string.profile_accept_request, null, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ProfileFragment.this.addFriendWithTrack("");
                    return Unit.INSTANCE;
                }
            });
            if (!ProfileExt.isRestricted(this.profile)) {
                popup.addItem(R.string.profile_decline_request, null, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        ProfileFragment.this.confirmRemoveFriend();
                        return Unit.INSTANCE;
                    }
                });
            }
        }
        if (!popup.isEmpty()) {
            popup.build().show();
        }
    }

    /**
     * Three paths: subscription-only shows a notice with the input hidden and sends null. When
     * request messages are allowed, it shows the input and sends its text. Otherwise the request
     * goes out at once with null.
     */
    private void showFriendActionDialog() {
        ExtendedUserProfile userProfile = this.profile;
        if (userProfile.subscriptionRequestOnly) {
            View dialogView = View.inflate(getActivity(), R.layout.profile_friend_request_dialog, null);
            dialogView.findViewById(R.id.friend_request_input).setVisibility(View.GONE);
            TextView message = dialogView.findViewById(R.id.friend_request_prompt);
            Resources resources = getResources();
            int messageId;
            if (this.profile.user.female) {
                messageId = R.string.friend_subscription_only_f;
            } else {
                messageId = R.string.friend_subscription_only_m;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(this.profile.user.firstName);
            sb.append(" ");
            sb.append(this.profile.user.lastName);
            message.setText(resources.getString(messageId, sb.toString()));
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.profile_follow_title);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.profile_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProfileFragment.this.addFriendWithTrack(null);
                }
            });
            builder.setNegativeButton(R.string.profile_cancel, null);
            // The keyboard stays hidden because the input field is gone.
            builder.show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (userProfile.canSendRequestMessage) {
            final View inputView = View.inflate(getActivity(), R.layout.profile_friend_request_dialog, null);
            ((TextView) inputView.findViewById(R.id.friend_request_prompt)).setText(getResources().getString(this.profile.user.female ? R.string.friend_request_message_f : R.string.friend_request_message_m, this.profile.user.firstName + " " + this.profile.user.lastName));
            VkAlertDialog.Builder builder = new VkAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.profile_add_friend_title);
            builder.setView(inputView);
            builder.setPositiveButton(R.string.profile_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProfileFragment.this.addFriendWithTrack(((TextView) inputView.findViewById(R.id.friend_request_input)).getText().toString());
                }
            });
            builder.setNegativeButton(R.string.profile_cancel, null);
            builder.show();
        } else {
            addFriendWithTrack(null);
        }
    }

    /**
     * Pull-to-refresh is off only on phones without Milkshake for a deactivated or blocked
     * profile. This part runs even with a null profile, which then returns before touching any
     * view.
     */
    @Override
    public void updateViews() {
        ExtendedUserProfile userProfile;
        if (!Screen.isTablet(getActivity()) && (userProfile = this.profile) != null
                && (userProfile.isDeactivated() || this.profile.blockInfo != null) && !MilkshakeHelper.isEnabled()) {
            setRefreshEnabled(false);
        } else {
            setRefreshEnabled(true);
        }
        if (this.profile == null) {
            return;
        }
        updateProfileHeader();
        invalidateMenu();
        String messageText = isOwnProfile() ? getResources().getString(R.string.profile_write_own) : getResources().getString(R.string.profile_write_to, this.profile.firstNameDat);
        ((TextView) this.infoItemView.findViewById(R.id.profile_post_prompt)).setText(messageText);
        // The post prompt and control follow canPost, and the gift control follows canSendGifts.
        if (!this.profile.canPost) {
            this.infoItemView.findViewById(R.id.profile_post_prompt).setVisibility(View.GONE);
            this.infoItemView.findViewById(R.id.profile_post_control).setSelected(false);
            this.infoItemView.findViewById(R.id.profile_post_control).setEnabled(false);
        } else {
            this.infoItemView.findViewById(R.id.profile_post_prompt).setVisibility(View.VISIBLE);
            this.infoItemView.findViewById(R.id.profile_post_control).setEnabled(true);
        }
        if (!this.profile.canSendGifts) {
            this.infoItemView.findViewById(R.id.profile_gift_control).setVisibility(View.GONE);
        } else {
            this.infoItemView.findViewById(R.id.profile_gift_control).setVisibility(View.VISIBLE);
        }
        ((UserPresenter) getPresenter()).onProfileBound();
    }

    /**
     * Both editors open for a result under request code 3902.
     */
    public void openEditProfile() {
        if (VKAccountManager.getCurrent().useWebProfileEdit()) {
            new ProfileEditFragment.ProfileEditNavigator().openForResult(this, 3902);
        } else {
            new Navigator(ProfileEditFragment.class, new Bundle()).openForResult(this, 3902);
        }
    }

    protected void openStats() {
        StatsFragment.Builder statsBuilder = new StatsFragment.Builder();
        statsBuilder.setOwnerId(this.uid);
        statsBuilder.open(getActivity());
    }

    /**
     * Compares this screen's uid with the current account's uid.
     */
    public boolean isOwnProfile() {
        return this.uid == VKAccountManager.getCurrent().getUid();
    }

    public List getItems() {
        return ((ListDataSet) this.adapterDataSet).getList();
    }
}

/*
 * Shows a game leaderboard in a bottom sheet dialog. setupDialog reads the LeaderboardData
 * argument, keeps its leaderboard list as entries, and fills a recycler view whose adapter draws a
 * summary row, one row per entry, and an invite footer row. The holders read the fragment's
 * leaderboardData and entries fields, so setupDialog must have run before any row is bound. Hiding
 * the sheet or cancelling the dialog reports onClose to the optional listener. A footer click
 * reports onInvite and then dismisses.
 */
package com.dalsaza.lite.general.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vk.api.apps.AppsGetGameLeaderboard;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.Screen;
import com.vk.core.util.StringUtils;
import com.vk.dto.games.GameLeaderboard;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.BaseProfileFragment;
import com.dalsaza.lite.R;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.ui.holder.RecyclerHolder;

import java.util.ArrayList;

import me.grishka.appkit.views.UsableRecyclerView;

public class LeaderboardFragment extends BottomSheetDialogFragment {
    /**
     * When the sheet is dragged to the hidden state, the listener is told and the fragment is
     * dismissed. Slide progress is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                LeaderboardFragment.this.notifyDismissed();
                dismiss();
            }
        }
    };

    /**
     * Set once in setupDialog from the fragment arguments. The summary and footer rows bind this
     * object.
     */
    private AppsGetGameLeaderboard.LeaderboardData leaderboardData;
    /**
     * The leaderboard list from leaderboardData. The adapter and EntryHolder index into it and
     * read its size.
     */
    private ArrayList<GameLeaderboard> entries;

    /**
     * May be null, in which case close and invite events are dropped.
     */
    public LeaderboardFragment.ActionListener listener;

    public interface ActionListener {
        void onClose();
        void onInvite();
    }

    private void notifyDismissed() {
        if (listener != null) listener.onClose();
    }

    private void notifyInviteClicked() {
        if (listener != null) listener.onInvite();
    }

    private void setEntries(ArrayList<GameLeaderboard> entries) {
        this.entries = entries;
    }

    /**
     * Cancelling the dialog, such as with back or a touch outside it, reports a close just as
     * hiding the sheet does.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        notifyDismissed();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume. It hides the system bars in immersive fullscreen and caps the
            // dialog width at 480dp. For example, a 360dp-wide screen keeps its full width, while
            // an 800dp-wide one gets 480dp. Any exception from these calls is swallowed, leaving
            // the default layout.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            getDialog().getWindow().setLayout(displayMetrics.widthPixels < Screen.dp(480) ? displayMetrics.widthPixels
                    : Screen.dp(480), ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Precondition: the arguments hold a parcelable LeaderboardData under "leaderboard_data".
        this.leaderboardData = getArguments().getParcelable("leaderboard_data");
        this.setEntries(leaderboardData.leaderboard);

        UsableRecyclerView recyclerView = new UsableRecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new LeaderboardFragment.LeaderboardAdapter());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The list stops 48dp above the bottom of its container.
        lp.setMargins(0, 0, 0, Screen.dp(48));
        dialog.setContentView(recyclerView, lp);

        // The content view's parent is the sheet container created by the bottom sheet dialog. Its
        // CoordinatorLayout params carry the BottomSheetBehavior that the next lines configure.
        // The transparent background leaves only the rows' own backgrounds visible.
        View bottomSheetLayout = (View) recyclerView.getParent();
        bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT);
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) bottomSheetLayout
                .getLayoutParams()).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
            // Collapsed sheet takes 70% of the screen height
            bottomSheetBehavior.setPeekHeight((int) (Screen.height() * 70.f / 100.f));
        }

        // The panel is added as a sibling of the sheet in the coordinator, and its elevation of
        // 200 draws it above the sheet. A click on it only calls dismiss().
        ViewGroup coordinatorRoot = (CoordinatorLayout) bottomSheetLayout.getParent();
        View panelView = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_panel, coordinatorRoot, false);
        panelView.setElevation(200.f);
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView panelTextView = panelView.findViewById(R.id.panel_title);
        // The title depends on the multiplayer flag of the first entry.
        panelTextView.setText(entries.get(0).multiplayer ? getString(R.string.leaderboard_master)
                : getString(R.string.leaderboard_invite));

        coordinatorRoot.addView(panelView);
    }

    /**
     * Row layout: position 0 is the summary, positions 1 to entries.size() are the entries, and
     * the last position is the footer.
     */
    public class LeaderboardAdapter extends UsableRecyclerView.ImageAdapter<UsableRecyclerView.Holder> {
        final LeaderboardFragment outerFragment;

        public LeaderboardAdapter() {
            super();
            outerFragment = LeaderboardFragment.this;
        }

        @Override
        public void onBindViewHolder(@NonNull UsableRecyclerView.Holder holder, int position) {
            int holderType = getItemViewType(position);
            if (holderType == SummaryHolder.TYPE) {
                SummaryHolder summaryHolder = (SummaryHolder) holder;
                summaryHolder.bind(outerFragment.leaderboardData);
            } else if (holderType == EntryHolder.TYPE) {
                EntryHolder entryHolder = (EntryHolder) holder;
                // Row 0 is the summary, so the entry index is position - 1. For example, with 5
                // entries there are 7 rows: positions 1 to 5 map to entries 0 to 4, and position 6
                // is the footer.
                entryHolder.bind(outerFragment.entries.get(position - 1));
            } else if (holderType == FooterHolder.TYPE) {
                FooterHolder footerHolder = (FooterHolder) holder;
                footerHolder.bind(outerFragment.leaderboardData);
            }
        }

        @Override
        public int getItemCount() {
            // The two extra rows are the summary and the footer.
            return outerFragment.entries.size() + 2;
        }

        // First row is the summary, last row is the invite footer, entries in between
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return SummaryHolder.TYPE;
            if (position == getItemCount() - 1)
                return FooterHolder.TYPE;
            return EntryHolder.TYPE;
        }

        @NonNull
        @Override
        public UsableRecyclerView.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case SummaryHolder.TYPE:
                    return new SummaryHolder(parent);
                case EntryHolder.TYPE:
                    // EntryHolder and FooterHolder are inner classes, so they are built through
                    // the fragment instance. SummaryHolder is static.
                    return outerFragment.new EntryHolder(parent);
                case FooterHolder.TYPE:
                    return outerFragment.new FooterHolder(parent);
                default:
                    throw new IllegalArgumentException("Unknown view type: " + viewType);
            }
        }
    }

    /**
     * Binds the header row with the app title, a score line and the app icon.
     */
    public static class SummaryHolder extends RecyclerHolder<AppsGetGameLeaderboard.LeaderboardData> {
        private static final int TYPE = 0;

        private TextView titleView;
        private TextView subtitleView;
        private VKImageView avatarView;

        @Override
        public void onBind(AppsGetGameLeaderboard.LeaderboardData data) {
            titleView.setText(data.app.title);

            CharSequence subtitle;
            // Type 1 shows "your score" with a formatted number, or the no-score text when the
            // score is 0. Type 2 uses a plural string with the score as its quantity. Any other
            // type leaves the subtitle empty.
            switch (data.app.leaderboardType) {
                case 1:
                    if (data.score != 0) {
                        subtitle = Html.fromHtml(formatString(R.string.leaderboard_your_score, StringUtils.formatNumber(data.score)));
                    } else {
                        subtitle = getString(R.string.leaderboard_no_score);
                    }
                    break;
                case 2:
                    subtitle = Html.fromHtml(getQuantityString(R.plurals.leaderboard_later_than,
                            data.score, StringUtils.formatNumber(data.score)));
                    break;
                default:
                    subtitle = "";
            }
            subtitleView.setText(subtitle);
            // Loads the icon image chosen for a 72dp width.
            avatarView.load(data.app.icon.getImageByWidth(Screen.dp(72)).getUrl());
        }

        public SummaryHolder(ViewGroup parent) {
            super(R.layout.leaderboard_summary_item, parent);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            avatarView = itemView.findViewById(R.id.avatar);
        }
    }

    /**
     * Binds one player row: name, avatar, score text, colours, a place badge and a click that
     * opens the profile.
     */
    public class EntryHolder extends RecyclerHolder<GameLeaderboard> {
        private static final int TYPE = 1;

        final LeaderboardFragment outerFragment;

        private TextView titleView;
        private TextView scoreView;
        private ImageView badgeView;
        private VKImageView avatarView;

        public EntryHolder(ViewGroup parent) {
            super(R.layout.leaderboard_item, parent);
            outerFragment = LeaderboardFragment.this;

            titleView = itemView.findViewById(R.id.action_title);
            scoreView = itemView.findViewById(R.id.action_subtitle);
            badgeView = itemView.findViewById(R.id.action_badge);
            avatarView = itemView.findViewById(R.id.avatar);
        }

        @Override
        public void onBind(GameLeaderboard leaderboard) {
            this.item = leaderboard;
            titleView.setText(leaderboard.user.fullName);
            avatarView.load(leaderboard.user.photo);
            // Multiplayer entries use their own plural. A single-player score of 0 shows the
            // no-score text, but only for the current user. Every other case shows the score
            // plural.
            if (leaderboard.multiplayer) {
                scoreView.setText(getQuantityString(R.plurals.leaderboard_score_multiplayer, leaderboard.score,
                        leaderboard.score));
            } else if (leaderboard.score == 0 && VKAccountManager.isCurrentUser(leaderboard.userId)) {
                scoreView.setText(getString(R.string.leaderboard_no_score));
            } else {
                scoreView.setText(getQuantityString(R.plurals.leaderboard_score, leaderboard.score, leaderboard.score));
            }
            // The current user's row uses the accent colour for both the name and the score.
            titleView.setTextColor(VKAccountManager.isCurrentUser(leaderboard.userId)
                    ? VKThemeHelper.resolveColor(R.attr.accent)
                    : VKThemeHelper.resolveColor(R.attr.content_tint));
            scoreView.setTextColor(VKAccountManager.isCurrentUser(leaderboard.userId)
                    ? VKThemeHelper.resolveColor(R.attr.accent)
                    : VKThemeHelper.resolveColor(R.attr.content_tint_secondary));
            // Badges appear only when there are more than 3 entries and the place is 1 to 3. With
            // exactly 3 entries, no row gets a badge. Every path sets the visibility because
            // recycled holders keep the state from their previous row.
            if (outerFragment.entries.size() > 3) {
                if (leaderboard.place > 0 && leaderboard.place < 4) {
                    badgeView.setVisibility(View.VISIBLE);
                    switch (leaderboard.place) {
                        case 1:
                            badgeView.setImageResource(R.drawable.ic_leaderboard_first);
                            break;
                        case 2:
                            badgeView.setImageResource(R.drawable.ic_leaderboard_second);
                            break;
                        case 3:
                            badgeView.setImageResource(R.drawable.ic_leaderboard_third);
                            break;
                    }
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            } else {
                badgeView.setVisibility(View.GONE);
            }

            // The user id is copied into a final local for the click listener. The profile opens
            // with the application context.
            final int userId = leaderboard.userId;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BaseProfileFragment.Builder(userId)
                            .open(getContext().getApplicationContext());
                }
            });
        }
    }

    /**
     * The footer's content does not depend on data, so it is set once here and onBind does
     * nothing.
     */
    public class FooterHolder extends RecyclerHolder<AppsGetGameLeaderboard.LeaderboardData> {
        private static final int TYPE = 2;

        final LeaderboardFragment outerFragment;

        public FooterHolder(ViewGroup parent) {
            super(R.layout.leaderboard_item, parent);
            outerFragment = LeaderboardFragment.this;

            TextView titleView = itemView.findViewById(R.id.action_title);
            TextView subtitleView = itemView.findViewById(R.id.action_subtitle);
            titleView.setText(R.string.apps_in_profile);
            subtitleView.setText(R.string.send);
            itemView.findViewById(R.id.action_badge).setVisibility(View.GONE);

            VKImageView avatarView = itemView.findViewById(R.id.avatar);
            avatarView.setBackgroundResource(R.drawable.app_circle_outline);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            avatarView.setImageResource(R.drawable.apps_add_app_outline_28);

            // The footer is fixed at 72dp high with 8dp of bottom padding, unlike the entry rows
            // that share its layout.
            itemView.getLayoutParams().height = Screen.dp(72);
            itemView.setPadding(0, 0, 0, Screen.dp(8));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told before the dialog closes.
                    notifyInviteClicked();
                    dismiss();
                }
            });
        }

        @Override
        public void onBind(AppsGetGameLeaderboard.LeaderboardData data) {

        }
    }
}

/*
 * Binds one super-app menu entry to a row with its title, icon and an optional counter badge, and
 * reports taps to the listener passed in. The profile entry gets different sizing, spacing and
 * background from every other entry.
 */
package com.vk.superapp.holders;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.common.recycler.BaseItemHolder;
import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.Screen;
import com.vk.core.util.StringUtils;
import com.vk.extensions.ViewExtKt;
import com.dalsaza.lite.R;
import com.vk.menu.MenuUtils;
import com.vk.superapp.items.SuperAppMenuItem;

public final class SuperAppMenuHolder extends BaseItemHolder<SuperAppMenuItem> {

    private final SuperAppClickListener clickListener;

    public SuperAppMenuHolder(View itemView, SuperAppClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;

        // The item is read when the click happens, not here, so a recycled holder reports whatever
        // item it was last bound to.
        itemView.setOnClickListener(v -> clickListener.onItemClick(
                getMenuItem(),
                getMenuItem().getTag(),
                getMenuItem().getMenuItem().getItemId()
        ));
    }

    private SuperAppMenuItem getMenuItem() {
        return getItem();
    }

    @Override
    protected void bind(SuperAppMenuItem item) {
        MenuItem menuItem = item.getMenuItem();

        TextView title = findView(R.id.menu_item_text);
        title.setText(menuItem.getTitle());

        ImageView icon = findView(R.id.menu_item_icon);
        Drawable iconDrawable = menuItem.getIcon();
        icon.setImageDrawable(iconDrawable);

        TextView badge = findView(R.id.menu_item_badge);
        // A counter of zero hides the badge, and any other value is shown in the badge after being
        // formatted.
        int num = MenuUtils.getCounter(menuItem.getItemId());

        if (num == 0) {
            ViewExtKt.hide(badge);
        } else {
            ViewExtKt.show(badge);
            badge.setText(StringUtils.formatCount((long) num));
        }

        // The profile entry gets a larger icon, tighter spacing and no background
        int iconSize;
        if (menuItem.getItemId() == R.id.menu_profile) {
            iconSize = Screen.dp(40);
        } else {
            iconSize = Screen.dp(36);
        }

        // Both branches set width, height, margins and background, so a reused row never keeps the
        // profile layout when it is bound to another entry.
        ViewExtKt.setWidth(icon, iconSize);
        ViewExtKt.setHeight(icon, iconSize);

        View itemView = findView(R.id.item_container);
        if (menuItem.getItemId() == R.id.menu_profile) {
            ViewGroupExtKt.setMarginTop(itemView, Screen.dp(6));
            ViewGroupExtKt.setMarginTop(title, Screen.dp(2));
            itemView.setBackground(null);
        } else {
            ViewGroupExtKt.setMarginTop(itemView, Screen.dp(8));
            ViewGroupExtKt.setMarginTop(title, Screen.dp(4));
            itemView.setBackground(VKThemeHelper.themedDrawable(R.drawable.background_container_secondary));
        }
    }
}

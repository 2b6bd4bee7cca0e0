package com.dalsaza.lite.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vk.dto.user.UserProfile;

/** A list row showing a user: photo, name and a subtitle line; a tap runs the click listener. */
public abstract class UserHolder<T extends UserProfile> extends RecyclerHolder<T> {
    protected final TextView title;
    public final TextView subtitle;
    protected final SimpleDraweeView mImage;
    private final boolean checkable;

    public UserHolder(ViewGroup parent, int layoutRes, boolean checkable, boolean showOnline, boolean showVerified) {
        super(layoutRes, parent);
        this.checkable = checkable;
        title = itemView.findViewById(R.id.user_name);
        subtitle = itemView.findViewById(R.id.user_subtitle);
        mImage = itemView.findViewById(R.id.user_photo);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setItem(T item) {
        bind(item);
    }

    @Override
    protected void onBind(T item) {
        bindProfile(item);
    }

    protected void bindProfile(T profile) {
        title.setText(profile.fullName);
        mImage.setImageURI(profile.photo);
    }

    protected String getString(int res) {
        return itemView.getContext().getString(res);
    }
}

// Stand-in for the appkit UI library's RecyclerView (the library is not served): a tap on a row
// whose holder is Clickable reaches the holder's onClick(); ImageAdapters name the images of a row.
package me.grishka.appkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class UsableRecyclerView extends RecyclerView {
    private boolean drawSelectorOnTop;
    private SelectorBoundsProvider selectorBoundsProvider;

    public UsableRecyclerView(Context context) {
        this(context, null);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                final ViewHolder holder = getChildViewHolder(view);
                if (holder instanceof Clickable) view.setOnClickListener(v -> ((Clickable) holder).onClick());
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /**
     * Only stored: this stub draws no selector at all, so neither this flag nor the bounds
     * provider below changes what is on screen, while appkit's UsableRecyclerView draws a
     * highlight over a touched row.
     */
    public void setDrawSelectorOnTop(boolean onTop) {
        drawSelectorOnTop = onTop;
    }

    /** Gives the bounds the tap highlight of a row covers. */
    public void setSelectorBoundsProvider(SelectorBoundsProvider provider) {
        selectorBoundsProvider = provider;
    }

    /** A row holder. */
    public static class Holder extends ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** A row holder that takes taps. */
    public interface Clickable {
        void onClick();
    }

    /** Bounds of a row's tap highlight. */
    public interface SelectorBoundsProvider {
        void getSelectorBounds(View view, Rect outRect);
    }

    /** An adapter that names the images of each row: getImageCount(position) of them, getImageUrl(position, index) each. */
    public static abstract class ImageAdapter<VH extends ViewHolder> extends Adapter<VH> {
        public String getImageUrl(int position, int image) {
            return null;
        }

        public int getImageCount(int position) {
            return 0;
        }
    }
}

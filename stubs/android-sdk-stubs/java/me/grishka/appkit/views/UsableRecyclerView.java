// Stand-in for the appkit UI library's RecyclerView (the library is not served): a tap on a row
// whose holder is clickable (f) reaches the holder's b(); adapters (d) name the images of a row.
package me.grishka.appkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class UsableRecyclerView extends RecyclerView {
    private boolean drawSelectorOnTop;
    private q selectorBoundsProvider;

    public UsableRecyclerView(Context context) {
        this(context, null);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                final ViewHolder holder = getChildViewHolder(view);
                if (holder instanceof f) view.setOnClickListener(v -> ((f) holder).b());
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setDrawSelectorOnTop(boolean onTop) {
        drawSelectorOnTop = onTop;
    }

    /** Gives the bounds the tap highlight of a row covers. */
    public void setSelectorBoundsProvider(q provider) {
        selectorBoundsProvider = provider;
    }

    /** A row holder. */
    public static class r extends ViewHolder {
        public r(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** A row holder that takes taps. */
    public interface f {
        void b();
    }

    /** Bounds of a row's tap highlight. */
    public interface q {
        void a(View view, Rect outRect);
    }

    /** An adapter that names the images of each row: u(position) of them, c(position, index) each. */
    public static abstract class d<VH extends ViewHolder> extends Adapter<VH> {
        public String c(int position, int image) {
            return null;
        }

        public int u(int position) {
            return 0;
        }
    }
}

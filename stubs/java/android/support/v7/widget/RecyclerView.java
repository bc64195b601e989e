/*
 * Stand-in for the Android support library's RecyclerView: a ViewGroup that shows a window of at
 * most WINDOW_SIZE adapter positions, starting at the layout manager's first position (moved by
 * scrollToPosition / smoothScrollToPosition, without animation). Only the shown positions are
 * created and bound (at the next layout pass, as in the real one), so adapters may claim
 * Integer.MAX_VALUE items. Children are laid out in a
 * row or a column as the layout manager says; with no adapter or no layout manager nothing shows.
 */
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    /** Most positions shown (and bound) at once. */
    public static final int WINDOW_SIZE = 5;

    private Adapter adapter;
    private LayoutManager layoutManager;
    /**
     * Null until set; the library starts with a DefaultItemAnimator.
     */
    private ItemAnimator itemAnimator;
    /** Set when the shown positions must be bound again at the next layout pass. */
    private boolean bindPending;
    /** Holders of the shown positions, in position order; child i is holders.get(i).itemView. */
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindWindow();
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observable.unregisterObserver(adapterObserver);
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observable.registerObserver(adapterObserver);
        }
        bindWindow();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        bindWindow();
    }

    /** Kept only: items change without animation here. */
    public void setItemAnimator(ItemAnimator itemAnimator) {
        this.itemAnimator = itemAnimator;
    }

    public void scrollToPosition(int position) {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /** Moves the window so that it starts at position; there is no animation. */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    /**
     * Like the real RecyclerView, binding waits for the next layout pass (onMeasure), so an
     * adapter set before its data is filled is bound only once the data is there.
     */
    void bindWindow() {
        bindPending = true;
        requestLayout();
        invalidate();
    }

    /** Creates or reuses one holder per shown position and binds it; drops the rest. */
    @SuppressWarnings("unchecked")
    private void bindNow() {
        bindPending = false;
        int shown = 0;
        int first = 0;
        if (adapter != null && layoutManager != null) {
            int count = adapter.getItemCount();
            first = Math.max(0, Math.min(layoutManager.firstPosition, count - 1));
            shown = (int) Math.max(0, Math.min(WINDOW_SIZE, (long) count - first));
        }
        while (holders.size() > shown) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            // Dropped holders are discarded, not kept in a pool for reuse as the library does.
            removeView(holder.itemView);
        }
        for (int i = 0; i < shown; i++) {
            ViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                // viewType is always 0 here; the library passes getItemViewType(position), which
                // is 0 unless overridden.
                holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            // Every shown holder is bound again on each pass; after a scroll the library binds
            // only the positions that come into view.
            adapter.onBindViewHolder(holder, first + i);
        }
    }

    private boolean isHorizontal() {
        return layoutManager != null && layoutManager.canScrollHorizontally();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bindPending) {
            bindNow();
        }
        boolean horizontal = isHorizontal();
        // Along the list the children take the size they want; across it they follow the parent.
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int along = 0;
        int across = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (horizontal) {
                measureChildWithMargins(child, free, 0, heightMeasureSpec, 0);
                along += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                across = Math.max(across, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, free, 0);
                along += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                across = Math.max(across, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }
        int width = (horizontal ? along : across) + getPaddingLeft() + getPaddingRight();
        int height = (horizontal ? across : along) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean horizontal = isHorizontal();
        // Distance already used from the left or top edge.
        int used = horizontal ? getPaddingLeft() : getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left;
            int top;
            if (horizontal) {
                left = used + lp.leftMargin;
                top = getPaddingTop() + lp.topMargin;
                used += w + lp.leftMargin + lp.rightMargin;
            } else {
                left = getPaddingLeft() + lp.leftMargin;
                top = used + lp.topMargin;
                used += h + lp.topMargin + lp.bottomMargin;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Plain MarginLayoutParams here; the library uses its own RecyclerView.LayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Supplies the items: creates a holder per shown slot and binds a position to it. */
    public abstract static class Adapter<VH extends ViewHolder> {

        final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Rebinds the shown positions of every RecyclerView using this adapter. */
        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    /** Holds the view of one shown item. */
    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Keeps the first shown position and says how the items are laid out (a column by default). */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;
        int firstPosition;

        /** Makes position the first one shown. */
        public void scrollToPosition(int position) {
            firstPosition = Math.max(0, position);
            if (recyclerView != null) {
                recyclerView.bindWindow();
            }
        }

        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /** Animates item changes; this stand-in changes items without animation. */
    public abstract static class ItemAnimator {
    }
}

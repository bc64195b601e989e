/*
 * Stand-in for the Android support library's ViewPager: keeps the current page and its
 * neighbours (offscreen limit 1) instantiated as children through the adapter, destroys pages
 * that leave that window, and shows only the current page (the others are GONE). Pages change
 * through setCurrentItem only: there is no swiping and no animation. Listeners hear
 * onPageSelected when the current page changes.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {

    private static final int OFFSCREEN_PAGE_LIMIT = 1;

    private PagerAdapter adapter;
    private int currentItem;
    /** Instantiated pages: position to the key that instantiateItem returned. */
    private final TreeMap<Integer, Object> pages = new TreeMap<Integer, Object>();
    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows page 0 of the adapter. */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        // A null adapter throws NullPointerException here; the library's ViewPager accepts null
        // and clears its pages.
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Shows page item (kept within 0 .. count - 1) at once, without animation. */
    public void setCurrentItem(int item) {
        if (adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed) {
            dispatchPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Instantiates the current page, then its neighbours, then destroys pages out of the window. */
    private void populate() {
        int count = adapter.getCount();
        int first = Math.max(0, currentItem - OFFSCREEN_PAGE_LIMIT);
        int last = Math.min(count - 1, currentItem + OFFSCREEN_PAGE_LIMIT);
        if (count > 0) {
            addPage(currentItem);
            for (int position = currentItem - 1; position >= first; position--) {
                addPage(position);
            }
            for (int position = currentItem + 1; position <= last; position++) {
                addPage(position);
            }
        }
        for (Integer position : new ArrayList<Integer>(pages.keySet())) {
            if (position < first || position > last) {
                adapter.destroyItem(this, position, pages.remove(position));
            }
        }
        Object current = pages.get(currentItem);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isCurrent = current != null && adapter.isViewFromObject(child, current);
            // The library's pager lays neighbouring pages out beside the current one instead of
            // hiding them.
            child.setVisibility(isCurrent ? VISIBLE : GONE);
        }
        requestLayout();
        invalidate();
    }

    private void addPage(int position) {
        if (!pages.containsKey(position)) {
            pages.put(position, adapter.instantiateItem(this, position));
        }
    }

    /**
     * Only onPageSelected is ever called here; the library's pager also calls onPageScrolled and
     * onPageScrollStateChanged.
     */
    private void dispatchPageSelected(int position) {
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
            listener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Like the real pager: as big as allowed, each shown page filling it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}

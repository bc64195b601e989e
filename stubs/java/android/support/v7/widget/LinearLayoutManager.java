/*
 * Stand-in for the Android support library's LinearLayoutManager: lays the RecyclerView's items
 * out in one row (HORIZONTAL) or one column (VERTICAL).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;

    /** Items are laid out from the start; reverseLayout is not supported here. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Other values give a column; the library throws.
        this.orientation = orientation;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }
}

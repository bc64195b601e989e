/*
 * Stand-in for the Android support library's DefaultItemAnimator: the RecyclerView stand-in
 * changes items without animation, so this has nothing to do.
 */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}

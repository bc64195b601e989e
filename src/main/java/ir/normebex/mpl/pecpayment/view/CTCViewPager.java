package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the card-to-card pages; swipes are ignored, so pages change only through the buttons.
 */
public class CTCViewPager extends ViewPager {

    public CTCViewPager(Context context) {
        super(context);
    }

    public CTCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches to the views inside the page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager consumes no touch, so a drag never scrolls the pages.
        return false;
    }
}

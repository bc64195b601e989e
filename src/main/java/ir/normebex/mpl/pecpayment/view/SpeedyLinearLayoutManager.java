package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the bank logo strip that CardToCardDialog scrolls one step every two seconds.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Only forwards its arguments to LinearLayoutManager and adds no behaviour of its own.
     */
    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

/*
 * Builds the pages of a ViewPager from an array of layout ids, one page per id. instantiateItem
 * inflates the page's layout, adds it to the container and hands the view to the CardToCardDialog
 * init method for that position. The view itself serves as the page key, which isViewFromObject
 * compares by identity and destroyItem removes from the container.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;

/**
 * Implementation of {@link android.support.v4.view.PagerAdapter} which inflates one layout per page
 * and hands each page's view to the {@link CardToCardDialog} for setup.
 */
public final class PaymentPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private CardToCardInitiator initiator;

    private int[] layoutIds;
    private CardToCardDialog callback;

    /**
     * Holds the page most recently instantiated, which need not be the page on screen, since a
     * ViewPager may create neighbouring pages ahead of time.
     */
    private View currentView;

    public PaymentPagerAdapter(CardToCardInitiator initiator, int[] layoutIds, CardToCardDialog callback) {
        this.initiator = initiator;
        this.layoutIds = layoutIds;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) initiator.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutIds[position], container, false);
        container.addView(view);
        currentView = view;
        // Positions 0 to 3 each get their own init call; if layoutIds has more than four entries,
        // the later pages get no setup.
        if (position == 0) {
            callback.initInquiryViews(currentView);
        } else if (position == 1) {
            callback.initPaymentViews(currentView);
        } else if (position == 2) {
            callback.initCardPaymentViews(currentView);
        } else if (position == 3) {
            callback.initResultViews(currentView);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

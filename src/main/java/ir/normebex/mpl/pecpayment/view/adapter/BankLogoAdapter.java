/*
 * Feeds a RecyclerView an endless strip of bank logos. It reports Integer.MAX_VALUE items and maps
 * each position back into the list of drawable ids with a modulo, so the logos repeat in order.
 * Each row is inflated from ctc_banklist_item and holds one ImageView.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.normebex.mpl.pecpayment.R;

import java.util.ArrayList;

public final class BankLogoAdapter extends RecyclerView.Adapter {

    private ArrayList<Integer> logos;

    public BankLogoAdapter (ArrayList<Integer> logos){

        this.logos = logos;
    }

    @Override
    public BankLogoViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ctc_banklist_item, parent, false);
        return new BankLogoViewHolder(v);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        BankLogoViewHolder bankHolder = (BankLogoViewHolder)holder;
        // With 5 logos, position 12 shows logos.get(2). The list must not be empty, since its size
        // is the divisor.
        int listPosition = position % logos.size();
        bankHolder.bankImage.setImageResource (logos.get (listPosition));
    }

    @Override
    public int getItemCount() {
        // Reporting the largest int lets the list scroll practically without end, while
        // onBindViewHolder wraps every position back into the logo list.
        return Integer.MAX_VALUE;
    }

    public final class BankLogoViewHolder extends RecyclerView.ViewHolder {
        public ImageView bankImage;

        public BankLogoViewHolder(View v) {
            super(v);
            bankImage = (ImageView) v.findViewById (R.id.bankImg);
        }
    }

}

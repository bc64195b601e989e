/*
 * Shows bank logo images in a RecyclerView, one row per drawable resource id in the given list.
 * onCreateViewHolder inflates the row layout and BankLogoViewHolder looks up its ImageView once.
 * onBindViewHolder then sets the drawable for that position on the cached view, and getItemCount
 * limits positions to the list size.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.normebex.mpl.pecpayment.R;

import java.util.ArrayList;

public final class BankLogoAdapter2 extends RecyclerView.Adapter<BankLogoAdapter2.BankLogoViewHolder> {

    //region Class Data Members

    private ArrayList<Integer> bankImageIds;

    //endregion

    //region Constructors

    public BankLogoAdapter2(ArrayList<Integer> bankImageIds) {
        // The list is kept by reference, not copied, so later changes to it reach the screen only
        // after the adapter is notified.
        this.bankImageIds = bankImageIds;
    }

    @Override
    public void onBindViewHolder(BankLogoViewHolder holder, int position) {
        int bankImageId = bankImageIds.get(position);
        holder.bankImage.setImageResource(bankImageId);
    }

    //endregion

    //region Overriding Methods

    @Override
    public BankLogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.ctc_banklist_item, parent, false);

        return new BankLogoViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return bankImageIds.size();
    }

    //endregion

    //region ViewHolder

    public final class BankLogoViewHolder extends RecyclerView.ViewHolder {

        public ImageView bankImage;

        public BankLogoViewHolder(View itemView) {
            super(itemView);

            bankImage = (ImageView) itemView.findViewById(R.id.bankImg);
        }
    }

    //endregion

}

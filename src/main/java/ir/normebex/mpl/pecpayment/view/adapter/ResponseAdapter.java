/*
 * Shows a list of KeyValuePair items as rows of two text views, key and value, inflated from
 * item_list_final_response. The list passed in is kept by reference, so getCount and getView read
 * the caller's list as it stands at each call.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;

import java.util.ArrayList;

public final class ResponseAdapter extends BaseAdapter {

    private Activity hostActivity;
    private View convertView;
    private ArrayList items;
    private Activity context;
    public ResponseAdapter(Activity hostActivity, Activity context, ArrayList objects) {
        this.hostActivity = hostActivity;
        this.items = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        this.convertView = convertView;
        // When no recycled row is given, the layout is inflated with a null parent, so the layout
        // params of its root are not applied.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from( context);
            convertView = inflater.inflate(R.layout.item_list_final_response, null);
        }

        TextView key       = convertView.findViewById(R.id.ResponseKey);
        TextView value     = convertView.findViewById(R.id.ResponseValue);
        // Each item must be a KeyValuePair; the cast throws for anything else.
        key.setText( ((KeyValuePair)items.get( position)).getKey());
        value.setText( ((KeyValuePair)items.get( position)).getValue());

        return convertView;
    }
}

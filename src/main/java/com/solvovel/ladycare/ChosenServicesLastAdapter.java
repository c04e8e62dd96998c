/*
 * Lists every booked service as a cart row with its name, price, time and an approval checkbox.
 * The data comes from parallel lists in Functions that share the same position index. Constructing
 * the adapter marks each item approved. Each checkbox toggle flips that item's flag in
 * Functions.currentCardApproved and asks the owning CartActivity to recompute its total.
 */
package com.solvovel.ladycare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChosenServicesLastAdapter extends BaseAdapter {
    private ReceiverActivity activity;

    ChosenServicesLastAdapter(ReceiverActivity activity) {
        // Appends one true per booked item. The flags line up with row positions only if
        // currentCardApproved held no earlier entries.
        try {
            this.activity = activity;
            //mark every booked service as approved
            for (int i=0;i<Functions.currentCard.size();i++)
                Functions.currentCardApproved.add(true);
        }catch (Exception e){
            Functions.error(this.activity,"ChosenServicesLastAdptr","19",e.getMessage());
        }
    }
    @Override
    public int getCount() {
        // The row count follows currentCard, so every parallel list read in getView needs at least
        // this many entries.
        return Functions.currentCard.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LinearLayout row=null;

        try {
        // A new row is inflated on every call and the recycled view is ignored, so no listener
        // from an earlier binding is carried over.
        row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.subservicerow, viewGroup, false);

        //add service name together with offer name

            ((TextView) row.findViewById(R.id.name)).setText((Functions.currentofferName.get(position).length() > 0 ? Functions.currentofferName.get(position) + " - " : "") + Functions.currentServiceName.get(position));
            ((TextView) row.findViewById(R.id.name)).setSelected(true);

        // A specialoffer value of -1 shows the old card price, and any other value shows the new
        // one. Both prices are stored as strings and parsed as doubles before rounding.
        if(Functions.specialoffer.get(position)==-1)
            ((TextView) row.findViewById(R.id.price)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(Functions.oldCardPrice.get(position)))));
        else
            ((TextView) row.findViewById(R.id.price)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(Functions.newCardPrice.get(position)))));

        ((TextView) row.findViewById(R.id.time)).setText(Functions.currentCardTime.get(position));
        ((CheckBox) row.findViewById(R.id.add)).setButtonDrawable(R.drawable.addbuttoncheck);

        ((CheckBox) row.findViewById(R.id.add)).setChecked(Functions.currentCardApproved.get(position));
        ((CheckBox) row.findViewById(R.id.add)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The flag is flipped rather than set from b, so it stays correct only because
                // setChecked ran before this listener was attached. The activity must be a
                // CartActivity, or the cast throws and the error is reported.
                Functions.currentCardApproved.set(position,!Functions.currentCardApproved.get(position));
                ((CartActivity)activity).updatetotal();

            }
        });
    }catch (Exception e){
            Functions.error(activity,"ChosenServicesLastAdptr","20",e.getMessage());
    }
        return row;
    }
}

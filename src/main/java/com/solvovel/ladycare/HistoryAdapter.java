/*
 * Turns a booking-history response into list rows. The constructor hands the raw response and a
 * fixed set of field names to a HandleSpinner, and getView reads each row's name, time, status
 * value, price and picture back out of it by position. Each row is a fifth of the list's current
 * height, and its two pictures are scaled to fit. Tapping a row marks it selected in the shared
 * HandleSpinner and passes an "&&"-joined summary to the activity's receiveResponse with code 3.
 */
package com.solvovel.ladycare;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Static, so building any new HistoryAdapter replaces the data that every existing instance
     * reads.
     */
    private static HandleSpinner data;
    private ReceiverActivity activity;
    /**
     * Row and list heights are also static and are rewritten on each getView call from the
     * parent's current height.
     */
    private static int rowHeight;
    private static int listHeight;
    HistoryAdapter(String response, ReceiverActivity activity) {
        this.activity = activity;
        data = new HandleSpinner();
        try {
            // A failure in adapt is only logged, so the adapter still exists and getCount reports
            // whatever data holds.
            data.adapt(response, "bm_id", "business_id", "business_name", "business_profileimage_path", "bm_total", "bm_rate", "booking_time", "bm_state", activity.getString(R.string.date), activity.getString(R.string.at), activity.getString(R.string.am), activity.getString(R.string.pm), false);
        } catch (Exception e) {
            Functions.error(activity, "AppointsAdapter", "136", e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return data.getcount();
    }

    @Override
    public Object getItem(int i) {
        // Items and ids are not exposed; getView builds rows straight from data by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LinearLayout row = null;
        try {
            // A fresh row is inflated on every call; the recycled view argument is not reused.
            row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.historyrow, viewGroup, false);
            // Dividing by 5 fits five rows into the visible list: a 1000-pixel list gives
            // 200-pixel rows.
            rowHeight = viewGroup.getHeight() / 5;
            listHeight = viewGroup.getHeight();
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewGroup.getHeight() / 5, Gravity.CENTER));
            ((TextView) row.findViewById(R.id.name)).setText(data.getname(position));
            ((TextView) row.findViewById(R.id.name)).setSelected(true);
            ((TextView) row.findViewById(R.id.time)).setText(data.getLogo(position));
            ((TextView) row.findViewById(R.id.time)).setSelected(true);
            String rate = data.getRate(position);
            // The status value picks the badge. "2" shows ended and checked, "3" shows cancelled,
            // unchecked and red, and anything else shows confirmed, selected and checked.
            if (rate.equals("2")) {
                ((CheckedTextView) row.findViewById(R.id.approved)).setText(R.string.ended);
                ((CheckedTextView) row.findViewById(R.id.approved)).setSelected(false);
                ((CheckedTextView) row.findViewById(R.id.approved)).setChecked(true);
                ((CheckedTextView) row.findViewById(R.id.approved)).setText(R.string.ended);
                ((CheckedTextView) row.findViewById(R.id.approved)).setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            } else if (rate.equals("3")) {
                ((CheckedTextView) row.findViewById(R.id.approved)).setText(R.string.cancelled);
                ((CheckedTextView) row.findViewById(R.id.approved)).setSelected(false);
                ((CheckedTextView) row.findViewById(R.id.approved)).setChecked(false);
                ((CheckedTextView) row.findViewById(R.id.approved)).setTextColor(activity.getResources().getColor(R.color.red));

            } else {
                ((CheckedTextView) row.findViewById(R.id.approved)).setText(R.string.confirmed);
                ((CheckedTextView) row.findViewById(R.id.approved)).setSelected(true);
                ((CheckedTextView) row.findViewById(R.id.approved)).setChecked(true);
                ((CheckedTextView) row.findViewById(R.id.approved)).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            ((TextView) row.findViewById(R.id.total)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(data.getPrice(position)))));
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // setSelected runs before getId and getsubId are read, so those position-free
                    // getters are called after the selection changes.
                    data.setSelected(position);
                    // The message has ten "&&"-separated fields in a fixed order; the eighth is
                    // the text true or false for a status of "2". Code 3 selects the receiving
                    // branch.
                    activity.receiveResponse(data.getId() + "&&" + data.getsubId() + "&&" + data.getname(position) + "&&" + data.getLogo(position) + "&&" + data.getPP(position) + "&&" + data.getplace(position)
                            + "&&" + data.getPrice(position) + "&&" + data.getRate(position).equals("2") + "&&" + data.fpricenew.get(position) + "&&" + data.fpriceold.get(position), 3);

                }
            });
            // The picture side is the smaller of the row height and 16% of the list height, less 2
            // pixels: for a 1000-pixel list, 200 > 160, so both images become 158 by 158.
            if (rowHeight > listHeight - listHeight * 0.84) {
                Picasso.with(activity).load(data.getPP(position)).resize((int) (listHeight - listHeight * 0.84) - 2, (int) (listHeight - listHeight * 0.84) - 2).into(((ImageView) row.findViewById(R.id.pp)));
                // The gray placeholder in the second view gets the same size as the profile
                // picture.
                Picasso.with(activity).load(R.drawable.grayprofilepic).resize((int) (listHeight - listHeight * 0.84) - 2, (int) (listHeight - listHeight * 0.84) - 2).into(((ImageView) row.findViewById(R.id.ppp)));
            } else {
                Picasso.with(activity).load(data.getPP(position)).resize(rowHeight - 2, rowHeight - 2).into(((ImageView) row.findViewById(R.id.pp)));
                Picasso.with(activity).load(R.drawable.grayprofilepic).resize(rowHeight - 2, rowHeight - 2).into(((ImageView) row.findViewById(R.id.ppp)));
            }
            return row;
        } catch (Exception ee) {
            Functions.error(activity, "AppointsAdapter", "135", ee.getMessage());
        }
        // On failure the row shows what it holds; the recycled view only when no row was made.
        return row != null ? row : view;
    }


}

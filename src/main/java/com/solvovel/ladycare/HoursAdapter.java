/*
 * Adapter that loads a working-hours response into a static HandleSpinner and shows each entry as
 * a day row with from and to fields.
 */
package com.solvovel.ladycare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HoursAdapter extends BaseAdapter {
    private ReceiverActivity activity;
    /**
     * Static, so a new HoursAdapter replaces the data every existing instance reads.
     */
    private static HandleSpinner data;

    HoursAdapter(String response, ReceiverActivity activity) {
        this.activity=activity;
        try {
            data = new HandleSpinner();
            // The lan string resource picks the day-name column: "eng" reads wd_name_en, and any
            // other value reads wd_name_ar.
            if (activity.getString(R.string.lan).equals("eng"))
                data.adapt(response, "wd_name_en", "bwh_starttime", "bwh_endtime",activity);
            else
                data.adapt(response, "wd_name_ar", "bwh_starttime", "bwh_endtime",activity);
        } catch (Exception e) {
            Functions.error(activity, "HoursAdapter", "41", e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return data.getcount();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        LinearLayout row = null;
        try {
            // Each call inflates a new daytime row instead of reusing the passed view.
            row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.daytime, viewGroup, false);
            ((TextView) row.findViewById(R.id.day)).setText(data.getname(position));

            ((TextView) row.findViewById(R.id.from)).setText(data.getLogo(position));
            ((TextView) row.findViewById(R.id.to)).setText(data.getPP(position));

            return row;
        } catch (Exception ee) {

            // A failure is logged under code 42. The partly filled row is returned, or null if
            // inflation failed.
            Functions.error(activity, "HoursAdapter", "42", ee.getMessage());
        }
        // On failure the row shows what it holds.
        return row;
    }
}

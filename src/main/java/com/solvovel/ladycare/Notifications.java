/*
 * Shows the current user's local notifications in a list backed by NotisAdapter, with up and down
 * arrows that step through the rows. receiveResponse serves three flows. Source 2 carries a rating
 * and sends a Booking_Confirm request tagged 3. Source 3 handles that reply and records the rate
 * and seen flag locally. Source 4 marks a row seen. The two setseen overloads share the same
 * SQLite update; only the rated one restarts the screen so the list is re-read.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Notifications extends ReceiverActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationDrawerFragment.mCurrentSelectedPosition = 4;
        setContentView(R.layout.notifiatio, true, true);
        // lv must be assigned before listNotification, which sets its adapter.
        lv = (ListView) findViewById(R.id.lv);
        listNotification();

    }

    ListView lv;

    private void listNotification() {
        ((LinearLayout) findViewById(R.id.nodata)).setVisibility(View.GONE);
        try {
// The adapter queries the database in its constructor, so getCount is valid immediately.
NotisAdapter adapter = new NotisAdapter(this);
            lv.setAdapter(adapter);
            // Scroll arrows and their listeners are set up only when there is at least one row.
            if (adapter.getCount() < 1)
                ((LinearLayout) findViewById(R.id.nodata))
                        .setVisibility(View.VISIBLE);
            else {
                lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {


                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // The up arrow hides when the first row is at the top of the list.
                        if (firstVisibleItem == 0) {
                            ((ImageView) findViewById(R.id.up))
                                    .setVisibility(View.GONE);
                        } else {
                            ((ImageView) findViewById(R.id.up))
                                    .setVisibility(View.VISIBLE);
                        }
                        // The down arrow hides when the last row is visible. For example, with 20
                        // rows, first visible 16 and 4 visible, 16 + 4 == 20, so it hides.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            ((ImageView) findViewById(R.id.down))
                                    .setVisibility(View.GONE);
                        } else {
                            ((ImageView) findViewById(R.id.down))
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                });
                ((ImageView) findViewById(R.id.up)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Moves up one row. With row 3 first visible it selects 2; at row 0, pos
                        // is -1 and nothing happens.
                        int pos = lv.getFirstVisiblePosition() - 1;
                        if (pos > -1)
                            lv.setSelection(pos);
                    }
                });

                ((ImageView) findViewById(R.id.down)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Moves down one row past the last visible one, and only while that index
                        // exists in the list.
                        int pos = lv.getLastVisiblePosition() + 1;
                        if (pos < lv.getCount())
                            lv.setSelection(pos);
                    }
                });

            }
        } catch (Exception e) {
            Functions.error(this, "Appointments", "133",
                    e.getMessage());
        }


    }


    @Override
    void receiveResponse(String res, int source) {
        super.receiveResponse(res, source);
        // Sources 666 and 888 get only the base-class handling.
        if (source == 666 || source == 888) {

        } else
            switch (source) {
                case 2:
                        SoapObject request = new SoapObject(
                                getString(R.string.NAMESPACE),
                                "Booking_Confirm");
                    try {
                        // res holds "&&"-separated fields: [0] notification id, [1] booking id,
                        // [2] rate, [3] review. Only the first "##" is removed from the review.
                        // Fewer than four parts throws and is reported by the catch.
                        String[] vals = res.split("&&");
                        JSONObject json_values = new JSONObject();
                        json_values.put("user_id", Functions.getUserId(this));
                        json_values.put("bm_rate", vals[2]);
                        json_values.put("bm_review", vals[3].replaceFirst("##",""));
                        json_values.put("bm_id", vals[1]);
                        json_values.put("noti_id", vals[0]);
                       JSONArray jsonarray = new JSONArray();
                        jsonarray.put(json_values);
                        request.addProperty("json_params", jsonarray.toString());

                    } catch (Exception e) {
                        Functions.error(this, "Appointments", "132",
                                e.getMessage());
                    }


                        // Tagged 3, so the reply returns to the case below.
                        DataRequest d = new DataRequest(
                                this, "Booking_Confirm", request, 3);
                        d.execute();
                    break;
                case 3:
                    try {

                        JSONArray array = new JSONArray(res);
                        // The reply's "objj" field is itself a JSON array string, and its first
                        // object gives bm_rate and noti_id.
                        JSONObject json = new JSONArray(array.getJSONObject(0)
                                .getString("objj")).getJSONObject(0);
                        if (array.getJSONObject(0).getString("error_msg")
                                .equals("true")) {// success
                            setseen(
                                    json.getString("bm_rate"),
                                    json.getString("noti_id"));
                        } else if (array.getJSONObject(0).getString("error_msg")
                                .startsWith("This_booking_already_confirmed")) {// this booking
                            // confirmed
                            // before
                            toast(R.string.This_booking_already_confirmed
                            );
                            // The stored rate is taken from error_msg after its last underscore.
                            // For example, "This_booking_already_confirmed_4" yields "4".
                            setseen(
                                    array.getJSONObject(0)
                                            .getString("error_msg")
                                            .substring(
                                                    array.getJSONObject(0)
                                                            .getString(
                                                                    "error_msg")
                                                            .lastIndexOf("_") + 1),
                                    json.getString("noti_id"));
                        } else {
                            toast( array
                                            .getJSONObject(0)
                                            .getString("error_msg"));
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    // Marks the row seen without restarting the screen; NotisAdapter sends this
                    // while drawing rows.
                    setseen( res);
                    break;
                default:
                    break;
            }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Rebuilds the list on return from another screen, so seen and rate changes made there
            // appear.
            listNotification();
        } catch (Exception e) {
            Functions.error(this, "Appointments", "37",
                    e.getMessage());
        }
    }

    /**
     * Saves the rate and the seen flag, then restarts the screen so the adapter re-queries and the
     * row shows its stars. Values pass through sqlEscapeString, so they are written as quoted SQL
     * literals.
     */
    private void setseen(String rate, String notiId) {
        try {
            DataUse u = new DataUse(this);
            u.createAndOpen();
            u.executeNonQuery("update notification set seen=1 , rate ="
                    + DatabaseUtils.sqlEscapeString(rate) + " where id="
                    + DatabaseUtils.sqlEscapeString(notiId) + ";");
            u.closedb();
            refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Same update without a rate. Unlike the rated overload it does not restart the screen,
     * because it is called from row drawing.
     */
    private void setseen(String notiId) {
        try {
            DataUse u = new DataUse(this);
            u.createAndOpen();
            u.executeNonQuery("update notification set seen=1 where id="
                    + DatabaseUtils.sqlEscapeString(notiId) + ";");
            u.closedb();
        } catch (Exception e) {
        }
    }



    private void refresh() {
        // Finishing and starting a fresh instance is how the list is reloaded; the cursor is only
        // read in the adapter's constructor.
        Intent i = new Intent(this, Notifications.class);
        finish();
        startActivity(i);
    }
}

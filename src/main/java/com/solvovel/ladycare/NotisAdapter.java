/*
 * List adapter over the current user's 20 newest notification rows from the local database, used
 * by Notifications. getView inflates a fresh row for each position, sizes it to a fifth of the
 * list's height and colours it by the seen flag. It then hands the row to a builder chosen by the
 * "type" column, which fills it from the row's JSON "data" column. The builders call back into the
 * activity with source 4 to mark rows seen. They share a single cursor, so each one moves it to
 * its position before reading.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotisAdapter extends BaseAdapter {
    /**
     * Shared by getView, the row builders and their click listeners. Its position changes with
     * every row drawn, so code must move it before reading.
     */
    private Cursor cursor;
    private Notifications activity;
    /**
     * Static and recomputed on each getView call from the parent's current height.
     */
    private static int rowHeight, parentHeight;
    Typeface font;

    NotisAdapter(Notifications activity) {
        this.activity = activity;
        font = Typeface.createFromAsset(activity.getAssets(), "fonts/lorar.ttf");
        // The query runs once here, so rows added later appear only after a new adapter is built.
        getLocalNotification();

    }


    @Override
    public int getCount() {
        return cursor.getCount();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = null;
        try {
            row = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.notirow, parent, false);
            // Five rows fill the visible list: a parent of 1000 px gives rows of 200 px.
            rowHeight = parent.getHeight() / 5;
            parentHeight = parent.getHeight();
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 5,
                    Gravity.CENTER));
            // Must come before any column read, because other rows may have moved the cursor.
            cursor.moveToPosition(position);

            int resid=R.drawable.grayprofilepic;
            if (cursor.getInt(cursor.getColumnIndex("seen")) == 0) {
                ((LinearLayout) row.findViewById(R.id.body))
                        .setBackgroundResource(R.drawable.grayfill);
            } else {
                ((LinearLayout) row.findViewById(R.id.body))
                        .setBackgroundResource(R.drawable.grayrounded);
                ((TextView) row.findViewById(R.id.approved)).setTextColor(activity.getResources().getColor(R.color.faded));
                resid=R.drawable.whiteprofilepic;
            }
            // parentHeight - parentHeight * 0.84 is 16% of the list height. With a 1000 px list
            // the row is 200 px, which is more than 160, so both pictures are sized 158 x 158.
            // Otherwise they take the row height minus 2.
            if (rowHeight > parentHeight - parentHeight * 0.84) {
                Picasso.with(activity).load(cursor.getString(cursor
                        .getColumnIndex("logo"))).resize((int) (parentHeight - parentHeight * 0.84) -2, (int) (parentHeight - parentHeight * 0.84)-2)
                        .into((ImageView) row.findViewById(R.id.pp));

                Picasso.with(activity).load(resid).resize((int) (parentHeight - parentHeight * 0.84) -2, (int) (parentHeight - parentHeight * 0.84)-2)
                        .into((ImageView) row.findViewById(R.id.ppp));
            } else {
                Picasso.with(activity).load(cursor.getString(cursor
                        .getColumnIndex("logo"))).resize(rowHeight -2, rowHeight - 2).into((ImageView) row.findViewById(R.id.pp));

                Picasso.with(activity).load(resid).resize(rowHeight -2, rowHeight - 2).into((ImageView)
                        row.findViewById(R.id.ppp));
            }
            ((TextView) row.findViewById(R.id.approved)).setText(Functions.formattime(cursor.getString(cursor.getColumnIndex("date")), activity));
            // Type "1", "2" and "4" each have their own builder. Any other value is drawn as a
            // special offer.
            if (cursor.getString(cursor.getColumnIndex("type")).equals("1"))
                startbook(row, position);
            else if (cursor.getString(cursor.getColumnIndex("type")).equals("2"))
                endbook(row, position);
            else if (cursor.getString(cursor.getColumnIndex("type")).equals("4"))
                stopbook(row, position);
            else specialoffer(row, position);

            return row;
        } catch (Exception e) {
            Functions.error(activity, "AppointsAdapter", "135",
                    e.getMessage());
            // If inflation itself failed, the recycled view is returned so the list still gets a
            // view.
            return row != null ? row : convertView;
        }
    }

    private void getLocalNotification() {
        DataUse use = new DataUse(activity);
        use.createAndOpen();
        // Newest first by id, at most 20 rows, only for the logged-in user's id.
        cursor = use.executeQuery("select * from notification where user_id=" + Functions.getUserId(activity) + " order by id desc limit 20;");
    }

    private void endbook(LinearLayout row, final int bodyposition) {

        try {
            cursor.moveToPosition(bodyposition);
            // The "data" column holds a JSON array, and only its first object is used.
            JSONObject json = new JSONArray(cursor.getString(cursor.getColumnIndex("data"))).getJSONObject(0);
            Log.d("notififffff",cursor.getString(cursor.getColumnIndex("data")));
            ((TextView) row.findViewById(R.id.name)).setText(json.getString("business_name"));
            ((TextView) row.findViewById(R.id.name)).setTypeface(font);
            ((TextView) row.findViewById(R.id.name)).setSelected(true);
            ((TextView) row.findViewById(R.id.time)).setText(json.getString("business_name") + activity.getString(R.string.hasendedbook));
            ((TextView) row.findViewById(R.id.time)).setSelected(true);
            // Fills the star layout with the stored rate; 0 means not yet rated.
            Functions.rate(cursor.getInt(cursor.getColumnIndex("rate")),(LinearLayout) row.findViewById(R.id.starts),false);
            Log.d("rate", "" + cursor.getInt(cursor.getColumnIndex("rate")));
            // Only unrated rows open the rating dialog, so a rated booking cannot be rated again
            // from here.
            if (cursor.getInt(cursor.getColumnIndex("rate")) == 0) {
                Log.d("rate", "" + cursor.getInt(cursor.getColumnIndex("rate")));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            // The cursor is re-positioned at click time because later getView
                            // calls will have moved it to another row.
                            cursor.moveToPosition(bodyposition);

                            RateDialog rd = new RateDialog();
                            rd.receiverActivity = activity;
                            RateDialog.remain=0.0;
                            rd.bm_id=cursor.getString(cursor.getColumnIndex("bm_id"));
                            // The dialog gets the booking id and this notification's row id.
                            rd.noti_id = cursor.getInt(cursor.getColumnIndex("id"));
                            rd.show(activity.getFragmentManager(), "tag");

                        } catch (Exception e) {
                            Log.d("rate", "rr" + e.getMessage().toString());
                        }
                    }
                });
            }
            // Unseen rows are marked seen as soon as they are drawn. The background chosen in
            // getView still shows unseen until the list is re-queried.
            if (cursor.getInt(cursor.getColumnIndex("seen")) == 1) {
                return;
            } else
                activity.receiveResponse(""+cursor.getInt(cursor.getColumnIndex("id")),4);

        } catch (JSONException e) {
            Log.d("rate", e.getMessage().toString());
        }
    }


    private void specialoffer(LinearLayout row, final int bodyposition) {

        try {
            cursor.moveToPosition(bodyposition);
            JSONObject json = new JSONArray(cursor.getString(cursor.getColumnIndex("data"))).getJSONObject(0);
            ((TextView) row.findViewById(R.id.name)).setText(json.getString("business_name"));
            ((TextView) row.findViewById(R.id.name)).setTypeface(font);
            ((TextView) row.findViewById(R.id.name)).setSelected(true);
            ((TextView) row.findViewById(R.id.time)).setText(json.getString("business_name") + activity.getString(R.string.notioffer)+json.getString("offer_name"));
            ((TextView) row.findViewById(R.id.time)).setSelected(true);
            ((LinearLayout) row.findViewById(R.id.starts)).setVisibility(View.GONE);
            // Offers are marked seen only when tapped, not when drawn.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        cursor.moveToPosition(bodyposition);
                        Intent intent = new Intent(activity, CertainOffer.class);
                        // json is read at click time from the object parsed when the row was
                        // built.
                        intent.putExtra("title", json.getString("offer_name"));
                        intent.putExtra("categoryid", "-1");
                        intent.putExtra("offerid", json.getString("offer_master_id"));
                        // Marks the offer seen before opening it, with request code 6.
                        activity.receiveResponse(""+cursor.getInt(cursor.getColumnIndex("id")),4);

                        activity.startActivityForResult(intent, 6);
                    } catch (Exception e) {
                    }
                }
            });


        } catch (JSONException e) {
        }
    }

    private void startbook(LinearLayout row, final int bodyposition) {

        try {
            cursor.moveToPosition(bodyposition);
            JSONObject json = new JSONArray(cursor.getString(cursor.getColumnIndex("data"))).getJSONObject(0);
            ((TextView) row.findViewById(R.id.name)).setText(json.getString("business_name"));
            ((TextView) row.findViewById(R.id.name)).setTypeface(font);
            ((TextView) row.findViewById(R.id.name)).setSelected(true);
            ((TextView) row.findViewById(R.id.time)).setText(json.getString("business_name") + activity.getString(R.string.hasstartedbook));
            ((TextView) row.findViewById(R.id.time)).setSelected(true);
            ((LinearLayout) row.findViewById(R.id.starts)).setVisibility(View.GONE);
            // Same rule as end-of-booking rows: drawing an unseen row marks it seen through source
            // 4.
            if (cursor.getInt(cursor.getColumnIndex("seen")) == 1) {
                return;
            } else
                activity.receiveResponse(""+cursor.getInt(cursor.getColumnIndex("id")),4);

        } catch (JSONException e) {
        }
    }

    private void stopbook(LinearLayout row, final int bodyposition) {

        try {
            cursor.moveToPosition(bodyposition);
            JSONObject json = new JSONArray(cursor.getString(cursor.getColumnIndex("data"))).getJSONObject(0);
            ((TextView) row.findViewById(R.id.name)).setText(json.getString("business_name"));
            ((TextView) row.findViewById(R.id.name)).setTypeface(font);
            ((TextView) row.findViewById(R.id.name)).setSelected(true);
            ((TextView) row.findViewById(R.id.time)).setText(activity.getString(R.string.stopbook) + json.getString("business_name") + activity.getString(R.string.stopbook1));
            ((TextView) row.findViewById(R.id.time)).setSelected(true);
            ((LinearLayout) row.findViewById(R.id.starts)).setVisibility(View.GONE);
            // Already-seen rows are left alone; unseen ones are marked seen once drawn.
            if (cursor.getInt(cursor.getColumnIndex("seen")) == 1) {
                return;
            } else
                activity.receiveResponse(""+cursor.getInt(cursor.getColumnIndex("id")),4);
        } catch (JSONException e) {
        }
    }


}

/*
 * Turns the providers JSON into list rows, each sized to half the list's height. A row shows the
 * provider's name and rating, a profile picture over a default picture, a header image, and home
 * or salon markers. The data sits in a static HandleSpinner shared across instances, so building a
 * new adapter replaces the data for every adapter. Tapping a row sends the id, name and place,
 * joined by "&&", to the activity as response type 2.
 */
package com.solvovel.ladycare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ProvidersAdapter extends BaseAdapter {

    /**
     * Static, so each new ProvidersAdapter overwrites the data that any earlier instance reads.
     */
    private static HandleSpinner arrays;
    private ReceiverActivity activity;
    /**
     * Recomputed from the parent's size on every getView call and kept in static fields.
     */
    static int h;
    static int w;

    ProvidersAdapter(String json, ReceiverActivity mainActivity) {
        activity = mainActivity;
        arrays = new HandleSpinner();
        try {
            arrays.adapt(json, "b_id", "b_name", "cover_image", "full_profile_path", "b_rate");
        } catch (Exception e) {
            Functions.error(mainActivity, "ProvidersAdapter", "78", e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return arrays.getcount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = null;
        try {
            row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.serviceprovider, parent, false);

            //does not depends on size of screen, depends on the size of the container
            h = (parent.getHeight() / 2);
            w = parent.getWidth();

            // Each row is half the list's height, so two rows fill the visible area. The third
            // argument is the view type passed to AbsListView.LayoutParams.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h, 17));

            ((TextView) row.findViewById(R.id.details)).setText(arrays.getname(position));
            ((TextView) row.findViewById(R.id.details)).setSelected(true);

            ((TextView) row.findViewById(R.id.rate)).setText(arrays.getRate(position));
            // Picks the smaller of 30% of the row height and 16% of the width, minus 2 px, as the
            // square picture size. For example, h 400 and w 1000 give 120 against 160, so both
            // pictures are 118 px square.
            if (h - (h * 0.7) > w - (w * 0.84)) {
                Picasso.with(activity).load(arrays.getPP(position)).resize((int) (w - (w * 0.84)) - 2, (int) (w - (w * 0.84)) - 2).into(((ImageView) row.findViewById(R.id.pp)));
                Picasso.with(activity).load(R.drawable.profilepic).resize((int) (w - (w * 0.84)) - 2, (int) (w - (w * 0.84)) - 2).into(((ImageView) row.findViewById(R.id.ppp)));
            } else {
                Picasso.with(activity).load(arrays.getPP(position)).resize((int) (h - (h * 0.7)) - 2, (int) (h - (h * 0.7)) - 2).into(((ImageView) row.findViewById(R.id.pp)));
                Picasso.with(activity).load(R.drawable.profilepic).resize((int) (h - (h * 0.7)) - 2, (int) (h - (h * 0.7)) - 2).into(((ImageView) row.findViewById(R.id.ppp)));
            }
            // The header image goes through a NormalImage target rather than straight into the
            // ImageView.
            Picasso.with(activity).load(arrays.getLogo(position)).into(new NormalImage((ImageView) row.findViewById(R.id.header)));
            // A place of "salon" hides the home marker and "home" hides the salon marker; any
            // other value leaves both shown.
            if (arrays.getplace(position).equals("salon")) row.findViewById(R.id.home).setVisibility(View.GONE);
            else if (arrays.getplace(position).equals("home")) row.findViewById(R.id.salon).setVisibility(View.GONE);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    arrays.setSelected(position);
                    // setSelected runs first because getId takes no position and is read
                    // afterwards. Providers splits this string on "&&".
                    activity.receiveResponse(arrays.getId() + "&&" + arrays.getname(position) + "&&" + arrays.getplace(position), 2);
                }
            });
            return row;
        } catch (Exception e) {
            Functions.error(activity, "ProvidersAdapter", "79", e.getMessage());
            // On failure the row shows what it holds; convertView only when no row was made.
            return row != null ? row : convertView;
        }
    }
}

/*
 * Backs a list of offers with rows built from JSON. The constructor parses the JSON into a
 * HandleSpinner using the offer id, name and image keys, and getCount reads its size. getView
 * inflates a row showing the name and an image loaded from the network. Tapping a row marks that
 * position in the HandleSpinner and sends its id and name back to the CertainOffer activity as
 * response type 4.
 */
package com.solvovel.ladycare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class OtherOffersAdapter extends BaseAdapter {

    private HandleSpinner arrays;
    private CertainOffer activity;

    OtherOffersAdapter(String json, CertainOffer activity) {
        this.activity = activity;
        arrays = new HandleSpinner();
        try {
            // A parse failure is reported and swallowed, so the adapter is still built with
            // whatever the HandleSpinner holds.
            arrays.adapt(json, "offer_id", "offer_name", "offer_image");
        } catch (Exception e) {
            Functions.error(this.activity, "SubPrvdrSrvcAdptr", "104", e.getMessage());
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
            // A new row is inflated on every call, and the recycled convertView is never reused.
            row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.otherofferrow, parent, false);
            ((TextView) row.findViewById(R.id.name)).setText(arrays.getname(position));
            ((TextView) row.findViewById(R.id.name)).setSelected(true);
            // Setting both network policies makes each image load skip reading from and writing to
            // Picasso's disk cache.
            Picasso.with(activity).load(arrays.getLogo(position)).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(((ImageView) row.findViewById(R.id.pp)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setSelected and clicked run first because getId takes no position and is
                    // read from the HandleSpinner afterwards. The message joins id and name with
                    // "&&" so the activity can split it.
                    arrays.setSelected(position);
                    arrays.clicked(position);
                    activity.receiveResponse(arrays.getId() + "&&" + arrays.getname(position), 4);
                }
            });
            return row;
        } catch (Exception e) {
            Functions.error(activity, "SubPrvdrSrvcAdptr", "102", e.getMessage());
            // On failure the row shows what it holds.
            return row;
        }
    }
}

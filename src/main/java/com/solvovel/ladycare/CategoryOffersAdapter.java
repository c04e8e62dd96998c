/*
 * Builds grid rows for offers parsed from a server reply and reports clicks back to the activity.
 * The constructor hands the raw reply and the field names to a HandleSpinner, whose getters fill
 * each row's texts, price and two images. A click marks the row in that holder and calls the
 * activity's receiveResponse with code 2.
 */
package com.solvovel.ladycare;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class CategoryOffersAdapter extends BaseAdapter
{
    /**
     * Static, so it is shared by every instance. Building a new adapter replaces the data of any
     * earlier one, and the no-argument constructor relies on whatever was stored last.
     */
    private static HandleSpinner arrays;
    private ReceiverActivity activity;
    CategoryOffersAdapter(String input, ReceiverActivity activity,boolean free)
    {
        this.activity=activity;
        arrays=new HandleSpinner();
        try{
            arrays.adapt(input,"offer_id","business_id","offer_name","business_name","offer_image_path","business_profileimage_path","new_price","c_currency","service_name");
        }catch(Exception e){
            Functions.error(activity,"ServiceAdapter","87",e.getMessage());
        }

    }
    CategoryOffersAdapter(){}
    @Override
    public int getCount() {
        return arrays.getcount();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        LinearLayout row=null;
        try{
            row=(LinearLayout)activity.getLayoutInflater().inflate(R.layout.offerrow,parent,false);
            // Each row takes half the grid's width and a third of its height, so two columns by
            // three rows fill the view. A 720 by 1200 grid gives 360 by 400 cells.
            int width = parent.getWidth()/2;
            int height =parent.getHeight()/3;
            row.setLayoutParams(new AbsListView.LayoutParams(width,height, Gravity.CENTER));
            ((TextView)row.findViewById(R.id.details)).setText(arrays.getname(position));
            ((TextView)row.findViewById(R.id.details)).setSelected(true);
            ((TextView) row.findViewById(R.id.rate)).setText(arrays.getRate(position));
            ((TextView) row.findViewById(R.id.servicename)).setText(arrays.getplace(position));
            ((TextView)row.findViewById(R.id.price)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(arrays.getPrice(position)))));
            ((TextView)row.findViewById(R.id.currency)).setText(arrays.defaultname);
            // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache, so the
            // images are fetched again for each row.
            Picasso.with(activity).load(arrays.getLogo(position)).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(new NormalImage((ImageView)row.findViewById(R.id.header)));
            Picasso.with(activity).load(arrays.getPP(position)).error(R.drawable.error).placeholder(R.drawable.loadimgsmall).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(((ImageView)row.findViewById(R.id.pp)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    arrays.setSelected(position);
                    arrays.clicked(position);
                    // The id and name are joined with "&&", which CategoryOffers splits to read
                    // the id and title.
                    activity.receiveResponse(arrays.getId()+"&&"+arrays.getname(position),2);
                }
            });
            return row;
        }catch(Exception e)
        {
            Functions.error(activity,"ServiceAdapter","88",e.getMessage());
        }
        // When building the row failed, the error is shown and the row shows what it holds.
        return row;
    }
}

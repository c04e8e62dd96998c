/*
 * Lists the current offers of one category in a grid and opens the offer the user picks. onCreate
 * reads the category id and title from the intent and sends a Services_GetFromCurrentOffers
 * request with method code 1. receiveResponse then takes two kinds of input through the same
 * entry. Code 1 is the server reply, which fills the grid, and code 2 is a row click from
 * CategoryOffersAdapter, which opens CertainOffer.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CategoryOffers extends ReceiverActivity {
    /**
     * The category id from the intent. It is used in the request and passed on when an offer is
     * opened.
     */
    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categoryoffers,true,getIntent().getStringExtra("title"));
        try {
            id=getIntent().getStringExtra("id");
        } catch (Exception e) {
            Functions.error(CategoryOffers.this,"Providers","73",e.getMessage());
        }
        try{
            JSONObject tpm=new JSONObject();
            JSONArray jsonarray=new JSONArray();
            // If reading the extra failed, id stays null, and org.json's put then leaves
            // category_id out of the request.
            tpm.put("category_id",id);
            tpm.put("user_id", Functions.getUserId(CategoryOffers.this));
            tpm.put("area_id",Functions.getArea(CategoryOffers.this));
            jsonarray.put(tpm);
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE),"Services_GetFromCurrentOffers");
            request.addProperty("json_params",jsonarray.toString());
            new DataRequest(CategoryOffers.this,"Services_GetFromCurrentOffers",request, 1).execute();
        }catch (Exception e){
            Functions.error(CategoryOffers.this,"Providers","74",e.getMessage());

        }
    }
    @Override
    void receiveResponse(String data,int method) {
        super.receiveResponse(data,method);
        switch(method) {
            // The raw reply string goes straight to the adapter, and the arrows are wired only
            // once the grid has its content.
            case 1:
                try {
                    final GridView lv = (GridView) findViewById(R.id.lv);
                    lv.setAdapter(new CategoryOffersAdapter(data,CategoryOffers.this ,true));
                    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int i) {

                        }

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            if (firstVisibleItem == 0)
                                ((ImageView) findViewById(R.id.up)).setVisibility(View.GONE);
                            else
                                ((ImageView) findViewById(R.id.up)).setVisibility(View.VISIBLE);
                            // The down arrow hides once the last item is on screen.
                            if (firstVisibleItem + visibleItemCount == totalItemCount)
                                ((ImageView) findViewById(R.id.down)).setVisibility(View.GONE);
                            else
                                ((ImageView) findViewById(R.id.down)).setVisibility(View.VISIBLE);
                        }
                    });
                    ((ImageView) findViewById(R.id.up)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int temp=lv.getFirstVisiblePosition()-1;
                            if (temp>-1)
                                lv.setSelection(temp);
                        }
                    });
                    ((ImageView) findViewById(R.id.down)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int temp=lv.getLastVisiblePosition()+1;
                            if (temp<lv.getCount())
                                lv.setSelection(temp);
                        }
                    });
                } catch (Exception e) {
                    Functions.error(CategoryOffers.this, "HomeMenu", "38", e.getMessage());
                }
                break;
            // Raised by the adapter's row click with "id&&name". temp[0] is the offer id and
            // temp[1] is the name, used as the title.
            case 2:
                try {
                    final Intent offer = new Intent(CategoryOffers.this, CertainOffer.class);
                    String[] temp=data.split("&&");
                    offer.putExtra("offerid",temp[0]);
                    offer.putExtra("categoryid",id);
                    offer.putExtra("title",temp[1]);
                    // Started for a result with request code 7.
                    startActivityForResult(offer,7);
                } catch (Exception e) {
                    Functions.error(CategoryOffers.this, "Providers", "76", e.getMessage());
                }
                break;

        }
    }
}

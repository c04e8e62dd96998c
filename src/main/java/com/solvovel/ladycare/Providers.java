/*
 * Lists the service providers for a category. onCreate sends a ServiceProviders_Get SOAP request
 * built from the category id in the intent, the user id and the area. Type 1 in receiveResponse
 * fills the list through ProvidersAdapter and wires the up and down arrows to step through it.
 * Type 2 comes from a tapped provider row as "id&&name&&place" and opens Uniquenessname for that
 * provider with request code 7.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Providers extends ReceiverActivity {

    ListView lv;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serviceproviders, true, getIntent().getStringExtra("title"));

        try {
            lv = (ListView) findViewById(R.id.lv);
            id = getIntent().getStringExtra("id");
        } catch (Exception e) {
            Functions.error(this, "Providers", "73", e.getMessage());
        }

        try {
            // The parameters are sent as a one-element JSON array, serialized into the single
            // json_params property.
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "ServiceProviders_Get");
            JSONObject categorydetails = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            categorydetails.put("Category_id", id);
            categorydetails.put("user_id", Functions.getUserId(this));
            categorydetails.put("area_id", Functions.getArea(this));
            jsonarray.put(categorydetails);
            request.addProperty("json_params", jsonarray.toString());
            // The final argument 1 matches the case 1 branch of receiveResponse, which fills the
            // list.
            new DataRequest(this, "ServiceProviders_Get", request, 1).execute();
        } catch (Exception e) {
            Functions.error(this, "Providers", "74", e.getMessage());
        }
    }

    @Override
    void receiveResponse(String param, int type) {
        super.receiveResponse(param, type);
        switch (type) {
            case 1:
                try {
                    // A reply shorter than three characters, such as "[]", means no providers. The
                    // toast is shown, but the adapter is still set.
                    if (param.length() < 3) toast(R.string.noproviders);
                    lv.setAdapter(new ProvidersAdapter(param, Providers.this));
                    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int i) {
                        }

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // The up arrow hides only at the very top. The down arrow hides when
                            // the last visible item is the last item: items 7 to 9 visible out of
                            // 10 gives 7 + 3 = 10, which hides it.
                            if (firstVisibleItem == 0)
                                ((ImageView) findViewById(R.id.up)).setVisibility(View.GONE);
                            else
                                ((ImageView) findViewById(R.id.up)).setVisibility(View.VISIBLE);
                            if (firstVisibleItem + visibleItemCount == totalItemCount)
                                ((ImageView) findViewById(R.id.down)).setVisibility(View.GONE);
                            else
                                ((ImageView) findViewById(R.id.down)).setVisibility(View.VISIBLE);
                        }
                    });

                    ((ImageView) findViewById(R.id.up)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Steps to the item just above the first visible one. At position 0,
                            // next is -1 and nothing happens.
                            int next = lv.getFirstVisiblePosition() - 1;
                            if (next > -1)
                                lv.setSelection(next);
                        }
                    });

                    ((ImageView) findViewById(R.id.down)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Steps to the item just past the last visible one, and stops when
                            // that would go beyond the last position.
                            int next = lv.getLastVisiblePosition() + 1;
                            if (next < lv.getCount())
                                lv.setSelection(next);
                        }
                    });
                } catch (Exception e) {
                    Functions.error(this, "Providers", "75", e.getMessage());
                }
                break;
            case 2:
                try {
                    Intent certainprovider = new Intent(this, Uniquenessname.class);
                    // Expects at least three "&&"-separated parts, as sent by ProvidersAdapter.
                    // Fewer parts raise an index error, which the catch reports.
                    String[] providerinfo = param.split("&&");
                    certainprovider.putExtra("providerid", providerinfo[0]);
                    // servicesid carries this screen's category id, not a value from the provider.
                    certainprovider.putExtra("servicesid", id);
                    certainprovider.putExtra("B_name", providerinfo[1]);
                    certainprovider.putExtra("B_place", providerinfo[2]);
                    startActivityForResult(certainprovider, 7);
                } catch (Exception e) {
                    Functions.error(this, "Providers", "76", e.getMessage());
                }
                break;
        }
    }
}

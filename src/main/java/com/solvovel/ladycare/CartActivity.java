/*
 * Shows the chosen services in the cart with scroll arrows and a total, then asks the server for
 * payment settings before returning to the caller. Continue sends a Booking_get_payment_settings
 * SOAP request through DataRequest, and its reply comes back in receiveResponse. A successful
 * reply hands the deposit and travel fees back with result code 100 and finishes. Clear empties
 * the cart through Functions.ClearCart and closes the screen.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CartActivity extends ReceiverActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {try{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartactivity,false,false);
        final ListView lv=(ListView)findViewById(R.id.lv);
        lv.setAdapter(new ChosenServicesLastAdapter(this));
        updatetotal();
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The up arrow hides at the top of the list and the down arrow hides when the
                    // last row is visible, so each shows only when there is more to scroll to.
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
                    // Moves one row up from the first visible row. At row 0 the result is -1,
                    // which is ignored.
                    int temp=lv.getFirstVisiblePosition()-1;
                    if (temp>-1)
                        lv.setSelection(temp);
                }
            });
            ((ImageView) findViewById(R.id.down)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves one row past the last visible one, unless that row is already the
                    // final one.
                    int temp=lv.getLastVisiblePosition()+1;
                    if (temp<lv.getCount())
                        lv.setSelection(temp);
                }
            });
        }catch (Exception e)
        {
            Functions.error(CartActivity.this,"CartActivity","6",e.getMessage());
        }
        ((Button)findViewById(R.id.continuee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is parsed back from the text view. Zero gives a toast instead of a
                // request, and non-numeric text throws and is reported.
                try {if(Float.parseFloat(((TextView)findViewById(R.id.total)).getText().toString())!=(float)0){
                SoapObject request = new SoapObject(getString(R.string.NAMESPACE),"Booking_get_payment_settings");
                JSONObject tpm=new JSONObject();
                    tpm.put("user_id", Functions.getUserId(CartActivity.this));
                    tpm.put("business_id", Functions.chosenProvider);
                    // The request sends gettotalprice(false), while the screen shows
                    // gettotalprice(true).
                    tpm.put("booking_total", Functions.gettotalprice(false));
                JSONArray jsonarray=new JSONArray();
                jsonarray.put(tpm);
                request.addProperty("json_params",jsonarray.toString());
                // Method code 1 routes the reply to the default branch of receiveResponse.
                new DataRequest(CartActivity.this,"Booking_get_payment_settings",request,1).execute();}
            else
                    toast(R.string.noorder);
        }catch(Exception e)
        {
            Functions.error(CartActivity.this,"CartActivity","7",e.getMessage());
        }}});
        ((Button)findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The cart is cleared before the screen closes, and no result is set on this
                    // path.
                    Functions.ClearCart();
                    finish();
                }catch(Exception e)
                {
                    Functions.error(CartActivity.this,"CartActivity","8",e.getMessage());
                }
            }
        });
    }
    public void updatetotal()
    {
        try{
            ((TextView)findViewById(R.id.total)).setText(String.valueOf(Functions.gettotalprice(true)));
        }catch(Exception e)
        {
            Functions.error(CartActivity.this,"CartActivity","9",e.getMessage());
        }
    }
    @Override
    void receiveResponse(String data,int method) {
        super.receiveResponse(data,method);
        switch(method) {
            default:
                // Replies with method 666 or 888 get only the super call and are not handled
                // further here.
                if (method != 666 && method!=888) {
                    try {
                        // The reply must be a JSON array whose first object holds error_msg. Any
                        // parse failure is swallowed and leaves the screen as it is.
                        JSONObject tmp = new JSONArray(data).getJSONObject(0);
                        // An error_msg of exactly "true" is treated as success.
                        if (tmp.getString("error_msg").equals("true")) {
                            Intent result = new Intent(this, OrderDetails.class);
                            result.putExtra("deposit", tmp.getDouble("booking_deposit"));
                            result.putExtra("travel", tmp.getDouble("booking_travel_fees"));
                            // Result code 100 carries the deposit and travel fees back to the
                            // caller.
                            setResult(100, result);
                            finish();
                        } else {
                            String temp=tmp.getString("error_msg");
                            // Any other error_msg is shown with only the text after its last
                            // underscore, so "min_50" appends 50. With no underscore, lastIndexOf
                            // gives -1 and the whole message is used.
                            Toast.makeText(this,getString(R.string.Total_must_be_more_than_or_equal)+temp.substring(temp.lastIndexOf('_')+1), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
                break;

        }
    }
}

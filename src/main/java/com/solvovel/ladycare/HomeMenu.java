/*
 * Home screen that shows the service menu grid and an appointments button whose label depends on
 * the booking count. appointments sends two SOAP requests, tagged 1 and 3. receiveResponse fills
 * the grid for 1 and relabels the button for 3, and for code 2 it takes an "id&&title" pair and
 * opens the providers screen. Both requests are sent on create and again on every restart, so the
 * grid and count refresh when the user returns here.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class HomeMenu extends ReceiverActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer's shared selected position is set to 1 before the layout is set.
        NavigationDrawerFragment.mCurrentSelectedPosition = 1;
        setContentView(R.layout.homemenu, true, true);
        try {
            // A failure building either request is logged under code 36, and the screen still
            // opens without data.
            appointments();
        } catch (final Exception ee) {
            Functions.error(this, "HomeMenu", "36", ee.getMessage());
        }
        ((Button) findViewById(R.id.offers)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeMenu.this, SpecialOffers.class);
                // Position 1 is set again. This screen finishes before the next one starts, so it
                // does not stay in the back stack.
                NavigationDrawerFragment.mCurrentSelectedPosition = 1;
                HomeMenu.this.finish();
                startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.appoints)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeMenu.this, Appointments.class);
                HomeMenu.this.finish();
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-requesting on restart refreshes the menu and booking count after returning from
        // another screen.
        try {
            appointments();
        } catch (final Exception ee) {
            Functions.error(this, "HomeMenu", "37", ee.getMessage());
        }
    }

    @Override
    void receiveResponse(String response, int i) {
        // The base class sees every response first; the switch then handles only the codes this
        // screen uses.
        super.receiveResponse(response, i);
        switch (i) {
            // A response under 4 characters counts as empty: "[]" has length 2 and shows the
            // no-data panel, while a real array hides it.
            case 1:
                ((LinearLayout) findViewById(R.id.nodata)).setVisibility(response.length() < 4 ? View.VISIBLE : View.GONE);
                try {
                    final GridView lv = (GridView) findViewById(R.id.menu);
                    ServiceAdapter menuadapter = new ServiceAdapter(
                            response, this, true);
                    lv.setAdapter(menuadapter);
                    // The up arrow hides while the first item is at the top, and the down arrow
                    // hides once the last item is on screen.
                    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            if (firstVisibleItem == 0) {
                                ((ImageView) findViewById(R.id.up)).setVisibility(View.GONE);
                            } else {
                                ((ImageView) findViewById(R.id.up)).setVisibility(View.VISIBLE);
                            }
                            // With 12 items, first visible 6 and 6 visible, 6 + 6 = 12, so the
                            // down arrow hides.
                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                ((ImageView) findViewById(R.id.down)).setVisibility(View.GONE);
                            } else {
                                ((ImageView) findViewById(R.id.down)).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    ((ImageView) findViewById(R.id.up)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Each tap moves one row up; at the top x is -1 and nothing happens.
                            int x = lv.getFirstVisiblePosition() - 1;
                            if (x > -1)
                                lv.setSelection(x);
                        }
                    });
                    ((ImageView) findViewById(R.id.down)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves to one past the last visible row; beyond the end, nothing
                            // happens.
                            int x = lv.getLastVisiblePosition() + 1;
                            if (x < lv.getCount())
                                lv.setSelection(x);
                        }
                    });
                } catch (final Exception ee) {
                    Functions.error(this, "HomeMenu", "38", ee.getMessage());
                }
                break;
            case 2:
                try {
                    Intent intent = new Intent(HomeMenu.this, Providers.class);
                    // A response without "&&" leaves seg with one element, so seg[1] throws and is
                    // logged under code 39.
                    String[] seg = response.split("&&");
                    intent.putExtra("id", seg[0]);
                    intent.putExtra("title", seg[1]);
                    startActivityForResult(intent, 6);
                } catch (final Exception ee) {
                    Functions.error(this, "HomeMenu", "39", ee.getMessage());
                }
                break;
            case 3:
                try {
                    // Reads booking_count from the first object of the returned array. A positive
                    // count shows the appointments label; zero or less shows the no-appointments
                    // label.
                    if (new JSONArray(response).getJSONObject(0).getInt("booking_count") > 0)
                        ((Button) findViewById(R.id.appoints)).setText(R.string.appoints);
                    else ((Button) findViewById(R.id.appoints)).setText(R.string.noappoints);
                } catch (final Exception ee) {
                    Functions.error(this, "HomeMenu", "131", ee.getMessage());
                }
                break;
            // Codes 666 and 888 need no handling on this screen.
            case 666:
                break;
            case 888:
                break;
        }
    }

    /**
     * Both requests wrap their parameters as a one-element JSON array in the json_params property.
     * The menu request sends user and area; the count request sends the user as client_id.
     */
    private void appointments() throws Exception {
        SoapObject sendrequest = new SoapObject(
                getString(R.string.NAMESPACE), "LadyCare_Menu");
        JSONObject post1 = new JSONObject();
        JSONArray arr = new JSONArray();
        post1.put("user_id", Functions.getUserId(this));
        post1.put("area_id", Functions.getArea(this));
        arr.put(post1);
        sendrequest.addProperty("json_params", arr.toString());
        DataRequest menuRequest = new DataRequest(this,
                "LadyCare_Menu", sendrequest, 1);
        menuRequest.execute();
        SoapObject sendrequest1 = new SoapObject(
                getString(R.string.NAMESPACE), "Booking_count");
        JSONObject post11 = new JSONObject();
        JSONArray arr1 = new JSONArray();
        post11.put("client_id", Functions.getUserId(this));
        arr1.put(post11);
        sendrequest1.addProperty("json_params", arr1.toString());
        // Tag 3 matches the booking-count branch of receiveResponse.
        DataRequest appoints = new DataRequest(this,
                "Booking_count", sendrequest1, 3);
        appoints.execute();
    }
}

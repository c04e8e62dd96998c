/*
 * Guides the user through finishing a booking from the cart in the static lists shared through
 * Functions. It lists each service, a travel-fee row, the total and the deposit, and collects a
 * date, a time and a place: salon, home, or a switch between the two. Pressing done checks the
 * inputs, then either posts the booking as a SOAP DataRequest or, when a deposit is due, first
 * runs a card checkout. confirm_payment obtains a checkout id and opens CheckoutActivity, and
 * onActivityResult then starts get_status, which polls until a known code arrives and calls
 * Booking_insert. Server replies come back through receiveResponse, dispatched by request id;
 * initEnv builds the service connection that onStart binds and onStop releases.
 */
package com.solvovel.ladycare;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zentero.mobile.connect.checkout.dialog.CheckoutActivity;
import com.zentero.mobile.connect.checkout.meta.CheckoutSettings;
import com.zentero.mobile.connect.exception.PaymentError;
import com.zentero.mobile.connect.exception.PaymentException;
import com.zentero.mobile.connect.provider.Connect;
import com.zentero.mobile.connect.service.ConnectService;
import com.zentero.mobile.connect.service.IProviderBinder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import static com.solvovel.ladycare.Functions.*;

public class OrderDetails extends ReceiverActivity {
    /**
     * Date picker view; its getSelectedDate supplies bm_date in the booking payload.
     */
    CustomeCalendar calendar;
    /**
     * Stays empty until receiveResponse case 4 stores a time, and while it is empty the done
     * button refuses to book.
     */
    private String sqltime = "";
    /**
     * The travel-fee row built by listorder; it stays null until listorder runs, and the switch
     * listener shows or hides it.
     */
    LinearLayout travelfees;
    /**
     * Filled from a BigMap result and reset to empty whenever no location is accepted.
     */
    String address = "";
    /**
     * 0 for salon only, 1 for home only, 2 for the home/salon switch; it decides whether fees
     * count in the display, the total and the payload.
     */
    int travelvisibilty;
    Animation anim;
    /**
     * Read from intent extras (default 0.0) and possibly replaced by the payment-settings reply
     * (id 6); a value above zero sends done through the card checkout.
     */
    Double deposit;
    Double fees;
    ApplicationInfo app;
    /**
     * Both start as resource defaults, and the done handler treats a longitude still equal to that
     * default as "no home location picked".
     */
    String longitude;
    String latitude;
    /**
     * Set by confirm_payment from the server reply and read by get_status to build its poll URL.
     */
    String checkoutId = "";
    /**
     * Written by get_status on its background thread and read in its onPostExecute.
     */
    String code = "";
    String env;
    /**
     * Created in initEnv and used by onStart and onStop, so initEnv must run before the first
     * onStart.
     */
    private ServiceConnection serviceConnection;
    /**
     * Reads the prices from the intent, inflates the place layout for the provider type, wires the
     * time, place and done handlers, then builds the price rows with listorder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        longitude = getString(R.string.longg);
        latitude = getString(R.string.latt);
        deposit = getIntent().getDoubleExtra("deposit", 0.0);
        fees = getIntent().getDoubleExtra("travel", 0.0);
        setContentView(R.layout.datedetails, false, false);
        app = null;
        try {
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only creates the connection; binding happens in onStart, which runs after onCreate.
        initEnv();
        try {
            // A failure here is reported through error and does not stop the screen from building.
            Functions.analysisCart();
        } catch (Exception e) {
            error(this, "OrderDetails", "70", e.getMessage());
        }
        Date date = new Date();
        try {
            calendar = (CustomeCalendar) findViewById(R.id.date);
            // Date.getYear returns the year minus 1900 and getMonth is zero-based; both are passed
            // to setView as they are.
            calendar.setView(date.getYear(), date.getMonth(), date.getDate());
            anim = AnimationUtils.loadAnimation(this, R.anim.time);
            TextView time = (TextView) findViewById(R.id.time);
            // The same animation is replayed later by the done handler to draw the eye to a
            // missing time.
            time.setAnimation(anim);
            time.startAnimation(anim);
        } catch (Exception e) {
            error(this, "OrderDetails", "69", e.getMessage());
        }
        // Any place value other than "salon" or "home" falls through to the switch layout, which
        // is the only one holding R.id.svsh.
        ViewStub stub = (ViewStub) findViewById(R.id.place);
        if (chosenProviderplace.equals("salon")) {
            stub.setLayoutResource(R.layout.switchsalon);
            stub.inflate();
            travelvisibilty = 0;
            // Salon-only providers offer no choice, so a tap only shows a message.
            findViewById(R.id.salon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toast(R.string.salononly);
                }
            });
        } else if (chosenProviderplace.equals("home")) {
            travelvisibilty = 1;
            stub.setLayoutResource(R.layout.switchhome);
            stub.inflate();
            // Opens BigMap with the current coordinates and address; request code 1 is handled in
            // onActivityResult.
            findViewById(R.id.homee).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderDetails.this, BigMap.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("address", address);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            travelvisibilty = 2;
            stub.setLayoutResource(R.layout.switchboth);
            stub.inflate();
            ((Switch) findViewById(R.id.svsh)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            Intent intent = new Intent(OrderDetails.this, BigMap.class);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("address", address);
                            startActivityForResult(intent, 1);
                            // travelfees is only assigned in listorder, hence the null checks
                            // before changing its visibility.
                            if (travelfees != null) {
                                travelfees.setVisibility(View.VISIBLE);
                            }
                            updatetotal();
                        } else {
                            if (travelfees != null) {
                                travelfees.setVisibility(View.GONE);
                            }
                            updatetotal();
                        }
                    } catch (Exception e) {
                        error(OrderDetails.this, "OrderDetails", "119", e.getMessage());
                    }
                }
            });
        }
        ((LinearLayout) findViewById(R.id.totaltime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DialogFragment timePicker = new TimePicker();
                    timePicker.show(getFragmentManager(), "fhjgj");
                } catch (Exception e) {
                    error(OrderDetails.this, "OrderDetails", "68", e.getMessage());
                }
            }
        });
        ((TextView) findViewById(R.id.providername)).setText(chosenProviderName);
        // Must run after the stub is inflated, because for the switch layout it reads R.id.svsh to
        // decide whether the travel row shows.
        listorder();
        ((Button) findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sqltime.length() <= 0) {
                    toast(R.string.Please_enter_ordertime);
                    ((ScrollView) findViewById(R.id.scroller)).scrollTo(0, ((TextView) findViewById(R.id.time)).getBottom());
                    ((TextView) findViewById(R.id.time)).startAnimation(anim);
                } else if (chosenProviderplace.equals("home") && (longitude.equals(getString(R.string.longg)))) {
                    toast(R.string.nohome);
                    ((ScrollView) findViewById(R.id.scroller)).scrollTo(0, ((LinearLayout) findViewById(R.id.lv)).getBottom());
                    ((TextView) findViewById(R.id.homaaa)).startAnimation(anim);
                } else {
                    // For example, a deposit of 25.0 goes through confirm_payment and the card
                    // checkout, while 0.0 books at once.
                    if (deposit > 0) {
                        new confirm_payment().execute();
                    } else {
                        Booking_insert();
                    }
                }
            }
        });
    }

    /**
     * Builds a one-element JSON array holding the booking object, with the services nested inside
     * it as a JSON string, and sends it as DataRequest id 1, whose reply reaches receiveResponse
     * case 1. The parallel cart lists are read by the same index, so each must be at least as long
     * as currentCard.
     */
    private void Booking_insert() {
        JSONArray Services_json = new JSONArray();
        try {
            for (int i = 0; i < currentCard.size(); i++) {
                JSONObject current = new JSONObject();
                current.put("service_id", currentCard.get(i));
                current.put("service_price", oldCardPrice.get(i));
                current.put("offer_new_price", newCardPrice.get(i));
                current.put("offer_details_id", specialoffer.get(i));
                // An offer id of -1 means no offer, so the pre-fee price comes from the old-price
                // list; otherwise it comes from the offer-price list.
                if (specialoffer.get(i) == -1)
                    current.put("service_price_before_fees", oldCardPricef.get(i));
                else
                    current.put("service_price_before_fees", newCardPricef.get(i));
                Services_json.put(current);
            }
            JSONObject main = new JSONObject();
            JSONArray array = new JSONArray();
            main.put("bm_business_id", chosenProvider);
            main.put("bm_date", calendar.getSelectedDate());
            main.put("bm_time", sqltime);
            // Travel fees apply always for home-only, never for salon-only, and for the switch
            // only while it is checked.
            if (travelvisibilty == 0)
                main.put("bm_travel_fees_value", 0);
            else if (travelvisibilty == 1)
                main.put("bm_travel_fees_value", fees);
            else
                main.put("bm_travel_fees_value", (((Switch) findViewById(R.id.svsh)).isChecked()) ? fees : 0);
            main.put("bm_deposit", deposit);
            // For the switch layout, bm_type follows the switch; the location string is
            // "latitude,longitude" only for home, for example "24.7" and "46.6" give "24.7,46.6",
            // and empty otherwise.
            if (!chosenProviderplace.equals("both")) {
                main.put("bm_type", chosenProviderplace);
                boolean isHome = chosenProviderplace.equals("home");
                main.put("bm_useraddress", address);
                main.put("bm_useraddress_location", (isHome) ? latitude + "," + longitude : "");
            } else {
                boolean swit = ((Switch) findViewById(R.id.svsh)).isChecked();
                main.put("bm_type", (swit) ? "home" : "salon");
                main.put("bm_useraddress", address);
                main.put("bm_useraddress_location", (swit) ? latitude + "," + longitude : "");
            }
            main.put("bm_special_request", ((EditText) findViewById(R.id.notes)).getText().toString());
            // The total uses gettotalprice(false) without rounding, plus fees under the same rule
            // as above; for example 100 with fees of 15 and the switch on gives 115.
            if (travelvisibilty == 0)
                main.put("bm_total", gettotalprice(false));
            else if (travelvisibilty == 1)
                main.put("bm_total", gettotalprice(false) + fees);
            else
                main.put("bm_total", (((Switch) findViewById(R.id.svsh)).isChecked()) ? gettotalprice(false) + fees : gettotalprice(false));
            main.put("total_before_fees", String.valueOf(gettotalpricef()));
            main.put("Services_json", Services_json.toString());
            main.put("b_user_id", Functions.getUserId(this));
            array.put(main);
            Log.e("json",array.toString());
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "Booking_Insert");
            request.addProperty("json_params", array.toString());
            // Request id 1 routes the server reply to receiveResponse case 1.
            new DataRequest(OrderDetails.this, "Booking_Insert", request, 1).execute();
        } catch (Exception e) {
            error(OrderDetails.this, "OrderDetails", "129", e.getMessage());
        }
    }

    /**
     * Dispatches server and dialog replies by id. Id 2 starts a price refresh (id 3), and id 3
     * passes the prices to updateprices and then asks for payment settings (id 6). Id 6 updates
     * deposit and fees and rebuilds the rows, id 1 is the booking result, 4 and 5 carry the chosen
     * time, and 666 and 888 are ignored.
     */
    @Override
    void receiveResponse(String resp, int id) {
        // Called first so the base class handles the reply before this activity does.
        super.receiveResponse(resp, id);
        switch (id) {
            case 1:
                try {
                    JSONArray response = new JSONArray(resp);
                    JSONObject current = response.getJSONObject(0);
                    String res = current.getString("error_msg");
                    // The string "true" means the booking was stored: the cart is cleared and the
                    // screen finishes with result 1 and log=true.
                    if (res.equals("true")) {
                        Functions.ClearCart();
                        setResult(1, new Intent().putExtra("log", true));
                        finish();
                    } else {
                        // The two price-change messages open ChangedPrices; any other message is
                        // shown to the user as it is.
                        if (res.equals("Service_price_changed_in_offer") || res.equals("Service_price_changed")) {
                            DialogFragment changedprices = new ChangedPrices();
                            changedprices.show(getFragmentManager(), "tag");
                        } else
                            toast(res);
                    }
                } catch (Exception e) {
                    error(OrderDetails.this, "OrderDetails", "124", e.getMessage());
                }
                break;
            // The payment-settings request uses the total computed after updateprices has run,
            // which is why the two steps stay in this order.
            case 3:
                updateprices(resp);
                try {
                    SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "Booking_get_payment_settings");
                    JSONObject current = new JSONObject();
                    current.put("user_id", Functions.getUserId(this));
                    current.put("business_id", chosenProvider);
                    current.put("booking_total", gettotalprice(false));
                    JSONArray params = new JSONArray();
                    params.put(current);
                    request.addProperty("json_params", params.toString());
                    new DataRequest(OrderDetails.this, "Booking_get_payment_settings", request, 6).execute();
                } catch (Exception e) {
                    error(OrderDetails.this, "CartActivity", "7", e.getMessage());
                }
                break;
            // Sends one entry per cart item with provider, service, offer, user and area; an entry
            // that fails to build is skipped silently.
            case 2:
                try {
                    JSONArray current_cart = new JSONArray();
                    String userId = Functions.getUserId(this);
                    int providerId = Functions.chosenProvider;
                    for (int j = 0; j < currentCard.size(); j++) {
                        try {
                            JSONObject current = new JSONObject();
                            current.put("business_id", providerId);
                            current.put("service_id", currentCard.get(j));
                            current.put("offer_details_id", specialoffer.get(j));
                            current.put("user_id", userId);
                            current.put("area_id", getArea(this));
                            current_cart.put(current);
                        } catch (Exception e) {
                        }
                    }
                    SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "Business_Services_Prices_Refresh");
                    request.addProperty("Services_json", current_cart.toString());
                    new DataRequest(OrderDetails.this, "Business_Services_Prices_Refresh", request, 3).execute();
                } catch (Exception e) {
                    error(OrderDetails.this, "OrderDetails", "128", e.getMessage());
                }
                break;
            // Case 4 holds the time value sent in the booking; case 5 holds the text shown to the
            // user.
            case 4:
                sqltime = resp;
                break;
            case 5:
                TextView timee = (TextView) findViewById(R.id.time);
                timee.setText(resp);
                timee.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                timee.setBackgroundResource(android.R.color.transparent);
                break;
            case 666:
                break;
            case 888:
                break;
            // When error_msg is not "true", the text after its last underscore is appended to the
            // message (for example "abc_50" gives "50") and the screen finishes.
            case 6:
                try {
                    JSONObject current = new JSONArray(resp).getJSONObject(0);
                    String response = current.getString("error_msg");
                    if (!response.equals("true")) {
                        String res = current.getString("error_msg");
                        Toast.makeText(this, getString(R.string.Total_must_be_more_than_or_equal) + res.substring(res.lastIndexOf('_') + 1), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // If either key is missing, the exception is swallowed and the old values
                    // stay; listorder then redraws the rows either way.
                    deposit = current.getDouble("booking_deposit");
                    fees = current.getDouble("booking_travel_fees");
                } catch (Exception e) {
                }
                listorder();
                break;
        }
    }

    /**
     * Clears the list, then adds a row per cart item followed by the travel, total and deposit
     * rows. Each block has its own try, so a failure in one block still lets the later rows be
     * added.
     */
    private void listorder() {
        LinearLayout lv = (LinearLayout) findViewById(R.id.lv);
        LinearLayout newCard;
        try {
            lv.removeAllViews();
            for (int i = 0; i < currentCard.size(); i++) {
                newCard = (LinearLayout) getLayoutInflater().inflate(R.layout.subservicerow, lv, false);
                ((TextView) newCard.findViewById(R.id.name)).setText(((currentofferName.get(i).length() > 0) ? currentofferName.get(i) + "-" : "") + currentServiceName.get(i));
                // Uses the same -1 no-offer rule as Booking_insert, and the price strings are
                // parsed and rounded for display.
                if (specialoffer.get(i) == -1) {
                    ((TextView) newCard.findViewById(R.id.price)).setText(String.valueOf(roundprice(Double.parseDouble(oldCardPrice.get(i)))));
                } else {
                    ((TextView) newCard.findViewById(R.id.price)).setText(String.valueOf(roundprice(Double.parseDouble(newCardPrice.get(i)))));
                }
                ((TextView) newCard.findViewById(R.id.time)).setText(currentCardTime.get(i));
                ((CheckBox) newCard.findViewById(R.id.add)).setVisibility(View.GONE);
                lv.addView(newCard);
            }
        } catch (Exception e) {
            error(OrderDetails.this, "OrderDetails", "71", e.getMessage());
        }
        try {
            newCard = (LinearLayout) getLayoutInflater().inflate(R.layout.subservicerow, lv, false);
            ((TextView) newCard.findViewById(R.id.name)).setText(getString(R.string.travel));
            ((TextView) newCard.findViewById(R.id.price)).setText(String.valueOf(fees));
            ((TextView) newCard.findViewById(R.id.time)).setVisibility(View.GONE);
            ((CheckBox) newCard.findViewById(R.id.add)).setVisibility(View.GONE);
            lv.addView(newCard);
            // Kept so the switch listener can show or hide this row without rebuilding the list.
            travelfees = newCard;
            if (travelvisibilty == 0)
                travelfees.setVisibility(View.GONE);
            else if (travelvisibilty == 1)
                travelfees.setVisibility(View.VISIBLE);
            else
                travelfees.setVisibility(((Switch) findViewById(R.id.svsh)).isChecked() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            error(OrderDetails.this, "OrderDetails", "71", e.getMessage());
        }
        try {
            newCard = (LinearLayout) getLayoutInflater().inflate(R.layout.subservicerow, lv, false);
            ((TextView) newCard.findViewById(R.id.name)).setText(getString(R.string.total));
            TextView total = (TextView) newCard.findViewById(R.id.price);
            // Shows the rounded gettotalprice(true), adding fees under the same travel rule as the
            // payload.
            if (travelvisibilty == 0)
                total.setText(String.valueOf(gettotalprice(true)));
            else if (travelvisibilty == 1) {
                total.setText(String.valueOf(roundprice((gettotalprice(true) + fees))));
            } else if (((Switch) findViewById(R.id.svsh)).isChecked()) {
                total.setText(String.valueOf(roundprice(gettotalprice(true) + fees)));
            } else {
                total.setText(String.valueOf(gettotalprice(true)));
            }
            ((TextView) newCard.findViewById(R.id.time)).setVisibility(View.GONE);
            ((CheckBox) newCard.findViewById(R.id.add)).setVisibility(View.GONE);
            // Gives the price view the id R.id.total so updatetotal can find it; because lv is
            // cleared first, only one such view exists at a time.
            total.setId(R.id.total);
            lv.addView(newCard);
        } catch (Exception e) {
            error(OrderDetails.this, "OrderDetails", "71", e.getMessage());
        }
        try {
            // Shows the raw deposit value without rounding.
            newCard = (LinearLayout) getLayoutInflater().inflate(R.layout.subservicerow, lv, false);
            ((TextView) newCard.findViewById(R.id.name)).setText(getString(R.string.deposit));
            ((TextView) newCard.findViewById(R.id.price)).setText(String.valueOf(deposit));
            ((TextView) newCard.findViewById(R.id.time)).setVisibility(View.GONE);
            ((CheckBox) newCard.findViewById(R.id.add)).setVisibility(View.GONE);
            lv.addView(newCard);
        } catch (Exception e) {
            error(OrderDetails.this, "OrderDetails", "71", e.getMessage());
        }
    }

    /**
     * Rewrites only the total text under the same travel rule as listorder, for example
     * roundprice(100 + 15) when the switch is on; it relies on the R.id.total view set by
     * listorder.
     */
    public void updatetotal() {
        try {
            TextView tv = (TextView) findViewById(R.id.total);
            if (travelvisibilty == 0)
                tv.setText(String.valueOf(gettotalprice(true)));
            else if (travelvisibilty == 1) {
                tv.setText(String.valueOf(roundprice((gettotalprice(true) + fees))));
            } else if (((Switch) findViewById(R.id.svsh)).isChecked()) {
                tv.setText(String.valueOf(roundprice(gettotalprice(true) + fees)));
            } else {
                tv.setText(String.valueOf(gettotalprice(true)));
            }
        } catch (Exception e) {
            error(OrderDetails.this, "CartActivity", "9", e.getMessage());
        }
    }

    /**
     * Request 1 is the map. Afterwards the result-code switch runs for every request code, not
     * only for the checkout's 242.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // RESULT_OK returns at once and leaves both the location and the switch untouched.
            if(resultCode==RESULT_OK)
                return;
            // A result code of 1 (or any code on a non-switch layout) may carry a location. On the
            // switch layout, any other code just turns the switch off.
            if (resultCode == 1 || travelvisibilty != 2) {
                // a picked location comes back with "can" set to false
                if (!(data == null || data.getExtras() == null || data.getBooleanExtra("can", true))) {
                    address = data.getStringExtra("address");
                    longitude = data.getStringExtra("longitude");
                    latitude = data.getStringExtra("latitude");
                    return;
                }
                // Without an accepted location, the switch is turned off, or on a home-only layout
                // the user is reminded that a location is needed.
                if (travelvisibilty == 2)
                    ((Switch) findViewById(R.id.svsh)).setChecked(false);
                else
                    toast(R.string.nohome);
            } else
                ((Switch) findViewById(R.id.svsh)).setChecked(false);
            // Restores the defaults, so the done handler again sees "no home location" until a new
            // one is accepted.
            address = "";
            longitude = getString(R.string.longg);
            latitude = getString(R.string.latt);
        }
        // checkout result codes
        switch (resultCode) {
            // Codes 100 and 101 both start status polling; 101 also broadcasts a cancel message.
            case 100:
              new get_status().execute();
                break;
            case 101:
                new get_status().execute();
                fireBroadcast(20,"Shoper cancelled transaction");
                break;
            case 102:
                // Reads the PaymentError placed in the result intent by the checkout and
                // broadcasts its message with code 20.
                PaymentError error = data.getParcelableExtra("com.zentero.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR");
                Log.d("request_reader","RESULT_ERROR : "+error.getErrorMessage());
                fireBroadcast(20,error.getErrorMessage());
                break;
        }
    }
    private IProviderBinder binder;
    /**
     * On connect, the binder is kept and the provider is initialised in TEST mode; an
     * initialisation failure is broadcast with code 20.
     */
    private void initEnv() {

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                binder = (IProviderBinder) iBinder;
                try {
                    binder.initializeProvider(Connect.ProviderMode.TEST);
                } catch (PaymentException ee) {
                    fireBroadcast(20,ee.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Cleared so a lost service is not used through a stale reference.
                binder = null;
            }
        };
    }
   /**
    * Sends the code and message as extras of a broadcast; FLAG_INCLUDE_STOPPED_PACKAGES lets
    * receivers in stopped apps get it too.
    */
   private void fireBroadcast(int code,String response){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("petra.com.hyper_pay");
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.putExtra("code", code);
        broadcastIntent.putExtra("response", response);
        Log.d("request_reader","code : "+code+"response : "+response);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onStart() {
        // Starts and binds the service so it stays up while visible; onStop unbinds and stops it,
        // so each start pairs with a stop.
        super.onStart();
        Intent intent = new Intent(OrderDetails.this, ConnectService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(serviceConnection);
        stopService(new Intent(OrderDetails.this, ConnectService.class));
    }
    /**
     * Polls the status URL for checkoutId, reads the "code" field inside the top-level "result"
     * object into the code field, and acts on it in onPostExecute.
     */
    class get_status extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("request_reader", "onPreExecute");
        }

        protected Void doInBackground(Void... unsued) {
            // Cleared before each poll, so a failed request leaves code empty and no action is
            // taken.
            code = "";
            String URL = getString(R.string.get_statusurl) + "Id=" + checkoutId + "&userId=" + getString(R.string.user_id) + "&password=" + getString(R.string.password) + "&entityId=" + getString(R.string.entity_id);
            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                Log.d("request_reader", urlConnection.getResponseCode() + "");
                // Any status other than 200 leaves code empty, so onPostExecute does nothing.
                if (urlConnection.getResponseCode() == 200) {
                    Log.d("request_reader", urlConnection.getInputStream().toString());
                    JsonReader reader = new JsonReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Reset for each top-level key; only "result" sets the code, and the break
                        // after it stops the reading.
                        code = "";
                        String name = reader.nextName();
                        Log.d("request_reader", name);
                        if (name.equals("result")) {
                            Log.d("request_reader","result");
                            reader.beginObject();
                            while (reader.hasNext()) {
                                if (reader.nextName().equals("code")) {
                                    code = reader.nextString();
                                    Log.d("request_reader", code);
                                } else {
                                    reader.skipValue();
                                }
                            }
                            break;
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.close();
                } else {
                    Log.d("request_reader", "Failed");
                }
            } catch (IOException e) {
                Log.d("request_reader", "error  : " + e.getMessage());
                return null;
            } catch (Exception e) {
                Log.d("request_reader", "error  : " + e.getMessage());
                return null;
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // This code books the appointment and shows a success toast; any code not listed here
            // ends polling without action.
            if (code.equals("000.100.110")) {
                try {
                    Booking_insert();
                } catch (Exception e) {

                }
                Toast.makeText(OrderDetails.this, "Transaction Completed Successfully", Toast.LENGTH_SHORT).show();
            } else if (code.equals("800.120.100")) {
                // Still pending: asked again after a pause.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        new get_status().execute();
                    }
                }, 2000);
            } else if (code.equals("000.200.000")) {
            }
        }
    }

    /**
     * Disables done while it requests a checkout id for the deposit, then opens the checkout
     * screen with that id.
     */
    class confirm_payment extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.done).setClickable(false);
        }

        protected Void doInBackground(Void... unsued) {
            // Formats the amount to two decimals, for example 25 becomes "25.00" and 7.5 becomes
            // "7.50".
            DecimalFormat df = new DecimalFormat("0.00");
            String URL = getString(R.string.paymenturl) + "userId=" + getString(R.string.user_id) + "&password=" + getString(R.string.password) + "&entityId=" + getString(R.string.entity_id) + "&amount=" + df.format(deposit) + "&currency=" + getString(R.string.currency) + "&paymentType=" + getString(R.string.paymentType);
            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    JsonReader reader = new JsonReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        // The "id" value becomes checkoutId. The checkout offers VISA and MASTER
                        // in insertion order (LinkedHashSet), with a web view for 3-D Secure, and
                        // its result returns to onActivityResult as request 242.
                        if (name.equals("id")) {
                            checkoutId = reader.nextString();
                            Log.d("request_reader",checkoutId);
                            Set<String> paymentBrands = new LinkedHashSet<>();
                            paymentBrands.add("VISA");
                            paymentBrands.add("MASTER");
                            CheckoutSettings checkoutSettings = new CheckoutSettings(checkoutId,paymentBrands);
                            checkoutSettings.setWebViewEnabledFor3DSecure(true);
                            // Names the CheckoutBroadcastReceiver in this package as the receiver
                            // that the checkout screen reports to.
                            ComponentName componentName = new ComponentName("com.solvovel.ladycare",
                                    CheckoutBroadcastReceiver.class.getCanonicalName());
                            Intent startCheckout = new Intent(OrderDetails.this, CheckoutActivity.class);
                            startCheckout.putExtra("com.zentero.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_SETTINGS", checkoutSettings);
                            startCheckout.putExtra("com.zentero.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_RECEIVER", componentName);
                            startActivityForResult(startCheckout, 242);
                            // Stops reading once the id is found, and the reader is then closed.
                            break;
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.close();
                } else {
                    Log.d("request_reader", "Failed");
                }
            } catch (IOException e) {
                Log.d("request_reader", "error  : " + e.getMessage());
                return null;
            } catch (Exception e) {
                Log.d("request_reader", "error  : " + e.getMessage());
                return null;
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return null;
        }

        /**
         * Re-enables done whether or not a checkout was started, so the user can try again after a
         * failure.
         */
        protected void onPostExecute(Void unused) {
            findViewById(R.id.done).setClickable(true);

        }
    }
}

/*
 * Shows one past booking from the "&&"-joined "data" extra, loads its service rows (key 1) and
 * gallery (key 3) by SOAP, and lets the user rate it. When field 7 is "true", the back button
 * opens a RateDialog seeded with the booking id, the local notification id from getNoti_id and an
 * amount from the first service row. A key-2 result, an "&&"-joined rating string, is sent as
 * Booking_Confirm. Its reply (key 4) marks the local notification seen and rated through setseen,
 * which also closes the screen. When field 7 is not "true", Functions.rate draws the rating from
 * field 8; therapist calls and single-open rows work as in the appointment screen.
 */
package com.solvovel.ladycare;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CertainHistory extends ReceiverActivity {
    String B_id = "-1";
    String B_place;
    String B_name;
    String Boki_id = "-1";
    LinearLayout lv;
    LayoutInflater inflater;
    HandleSpinner arrays;
    /**
     * Kept as a field because receiveResponse reads fields 7 and 8 and the area button reads field
     * 9 after onCreate returns.
     */
    String[] responses;
    /**
     * Static, so every instance shares it; set just before call() and read in call(boolean).
     */
    static int callno;
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    /**
     * Looks up the local notification for this booking that is unseen, unrated and of type '2',
     * returning its id or -1.
     */
    private int getNoti_id(int bm_id) {
        DataUse db = new DataUse(this);
        db.createAndOpen();
        Cursor c = null;
        try {
            // bm_id is an int, so its text is digits only. With no matching row, moveToFirst fails
            // and getInt throws, which the catch turns into -1.
            c = db.executeQuery("select id from notification where seen=0 and bm_id=" + bm_id + " and rate=0 and type='2' limit 1;");
            c.moveToFirst();
            return c.getInt(0);
        } catch (Exception e) {
            return -1;
        } finally {
            if (c != null)
                c.close();
            db.closedb();
        }
    }

    /**
     * Stores the rating on one local notification and closes the screen. For example, rate "4.5"
     * and noti "12" pass the check, while "4,5" or "-1x" return without writing or closing.
     */
    private void setseen(String rate, String noti) {
        try {
            // both values go into the SQL text, so only plain numbers are accepted
            if (!rate.matches("-?\\d+(\\.\\d+)?") || !noti.matches("-?\\d+"))
                return;
            DataUse db = new DataUse(this);
            db.createAndOpen();
            db.executeNonQuery("update notification set seen=1 , rate =" + rate + " where id=" + noti + ";");
            db.closedb();
            // The screen closes only after the update succeeds; a failure before this line leaves
            // it open.
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // Same layout as the appointment extra: 0 booking id, 1 business id, 2 name, 3 time, 4
        // picture URL, 5 place, 6 total, 7 rate-now flag, 8 stored rating, 9 area. onCreate reads
        // up to index 6; indexes 7 to 9 are read later.
        responses = in.getStringExtra("data").split("&&");
        B_id = responses[1];
        Boki_id = responses[0];
        B_name = responses[2];
        B_place = responses[5];
        setContentView(R.layout.historydetails, true, false);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // picture size: the smaller of 12% of the screen height and 25% of the screen width
        height = (int) (height - height * 0.6);
        height = (int) (height - height * 0.7);
        width = (int) (width - width * 0.75);
        // Example on a 720x1280 screen: height 1280 becomes 512, then 153; width 720 becomes 180.
        // 153 is not greater than 180, so both pictures are 153x153.
        if (height > width) {
            //set image using picasso
            Picasso.with(this)
                    .load(responses[4])
                    .resize(width, width).
                    into(((ImageView) findViewById(R.id.pp)));
            //default image
            Picasso.with(this)
                    .load(R.drawable.profilepic)
                    .resize(width, width).
                    into(((ImageView) findViewById(R.id.ppp)));
        } else {
            //set image using picasso
            Picasso.with(this)
                    .load(responses[4])
                    .resize(height, height).
                    into(((ImageView) findViewById(R.id.pp)));
            //default image
            Picasso.with(this)
                    .load(R.drawable.profilepic)
                    .resize(height, height).
                    into(((ImageView) findViewById(R.id.ppp)));
        }
        ((TextView) findViewById(R.id.name)).setText(B_name);
        ((TextView) findViewById(R.id.time)).setText(responses[3]);
        ((TextView) findViewById(R.id.total)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(responses[6]))));
        ((Button) findViewById(R.id.abt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking's area is parsed on each tap and must equal the user's stored area
                // to open the business screen.
                if (Integer.parseInt(responses[9]) != Functions.getArea(CertainHistory.this)) {
                    toast(R.string.Business_different_area);
                } else {
                    try {
                        Intent in = new Intent(CertainHistory.this, Uniquenessname.class);
                        in.putExtra("providerid", B_id);
                        in.putExtra("servicesid", "-1");
                        in.putExtra("B_name", B_name);
                        in.putExtra("B_place", B_place);
                        finish();
                        CertainHistory.this.startActivity(in);
                    } catch (Exception e) {
                        com.solvovel.ladycare.Functions.error(CertainHistory.this, "Providers", "76", e.getMessage());
                    }
                }
            }
        });

        lv = (LinearLayout) findViewById(R.id.lv);
        inflater = getLayoutInflater();

        try {
            SoapObject rs = new SoapObject(getString(R.string.NAMESPACE),
                    "BookingDetails_Get");
            JSONObject json = new JSONObject();
            json.put("user_id", Functions.getUserId(this));
            json.put("booking_master_id", Boki_id);
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(json);
            rs.addProperty("json_params", jsonArray1.toString());
            // Key 1 sends the reply to the service-row branch.
            new DataRequest(CertainHistory.this, "BookingDetails_Get", rs, 1).execute();
        } catch (Exception e) {
            com.solvovel.ladycare.Functions.error(this, "Appointments", "133", e.getMessage());
        }
        SoapObject rs = new SoapObject(getString(R.string.NAMESPACE),
                "Business_GetGallery_ForClient");
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("business_id", B_id);
            json.put("Business_id", B_id);
            json.put("user_id", Functions.getUserId(this));
            jsonArray.put(json);
        } catch (Exception e) {
        }
        rs.addProperty("json_params", jsonArray.toString());
        // Gallery replies use key 3; key 2 in receiveResponse is the rating string, not a server
        // reply.
        new DataRequest(CertainHistory.this, "Business_GetGallery_ForClient", rs, 3).execute();
    }

    @Override
    void receiveResponse(String result, int keyvalue) {
        super.receiveResponse(result, keyvalue);
        switch (keyvalue) {
            case 1:
                arrays = new HandleSpinner();
                try {
                    // Unlike the appointment screen, the first argument is always false here.
                    arrays.adapt(false, result, "service_id", "service_name", "therapist_mobilenumber", "service_duration_name", "therapist_name", "service_price");
                    // Compared as a number, so "0" and "0.00" both hide the travel row. A
                    // non-number throws, skipping the rating setup below.
                    if (Double.parseDouble(arrays.defaultname) == 0)
                        ((LinearLayout) findViewById(R.id.bigtravel)).setVisibility(View.GONE);
                    else
                        ((TextView) findViewById(R.id.travel)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(arrays.defaultname))));
                    // With field 7 "true", the back button becomes the rate action.
                    if (Boolean.parseBoolean(responses[7]))
                        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RateDialog rd = new RateDialog();
                                rd.receiverActivity = CertainHistory.this;
                                // -1 reaches the dialog when no unseen, unrated notification
                                // exists for this booking.
                                rd.noti_id = getNoti_id(Integer.parseInt(Boki_id));
                                // remain is static on RateDialog, so it is set on the class rather
                                // than on this dialog instance.
                                RateDialog.remain = Functions.roundprice(Double.parseDouble(arrays.getplace(0)));
                                rd.bm_id = Boki_id;
                                rd.show(getFragmentManager(), "tag");
                            }
                        });
                    else
                        Functions.rate(Integer.parseInt(responses[8]), ((LinearLayout) findViewById(R.id.btmbtns)), false);
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(this, "CertainAppointment", "80", e.getMessage());
                }
                try {
                    // Runs even after a failure in the try above, since arrays was already
                    // assigned.
                    for (int i = 0; i < arrays.getcount(); i++) {
                        final LinearLayout service = (LinearLayout) inflater.inflate(R.layout.bokkingservicerow, lv, false);
                        ((TextView) service.findViewById(R.id.servicename)).setText(arrays.getname(i));
                        ((TextView) service.findViewById(R.id.from)).setText(arrays.getPrice(i));
                        ((TextView) service.findViewById(R.id.to)).setText(arrays.getPP(i));
                        final TextView lista = ((TextView) service.findViewById(R.id.subb));
                        // "null" text or an empty therapist gives the no-therapist text and no
                        // dial listener.
                        if (arrays.getRate(i).equals("null") || arrays.getRate(i).length() <= 0)
                            lista.setText(getString(R.string.notherapist));
                        else {
                            final int position = i;
                            lista.setText(getString(R.string.therapist) + arrays.getRate(i));
                            lista.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callno = position;
                                    call();
                                }
                            });
                        }
                        // Grows with each key-1 reply, in row order.
                        checkBoxes.add(((CheckBox) service.findViewById(R.id.slide)));
                        ((CheckBox) service.findViewById(R.id.slide)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // Unchecking the others fires their listeners, which collapse
                                    // their lines.
                                    radiobuttons(((CheckBox) service.findViewById(R.id.slide)));
                                    Functions.expand(lista,
                                            (int) getResources().getDimension(R.dimen.bigrowheight));
                                } else
                                    Functions.collapse(lista);
                            }
                        });
                        ((LinearLayout) service.findViewById(R.id.superr)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((CheckBox) v.findViewById(R.id.slide)).setChecked(!((CheckBox) v.findViewById(R.id.slide)).isChecked());
                            }
                        });
                        lv.addView(service);
                    }
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(this, "ProviderServices", "81", e.getMessage());
                }
                break;
            case 2:
                // Key 2 carries the rating as "&&"-joined text rather than a server reply.
                SoapObject rs = new SoapObject(getString(R.string.NAMESPACE),
                        "Booking_Confirm");
                try {
                    // Example: "12&&345&&4&&##Nice" gives notification 12, booking 345, rate 4 and
                    // review "Nice".
                    String[] fields = result.split("&&");
                    JSONObject json = new JSONObject();
                    json.put("user_id", Functions.getUserId(this));
                    json.put("bm_rate", fields[2]);
                    // Only the first "##" is removed; any later ones stay in the review.
                    json.put("bm_review", fields[3].replaceFirst("##", ""));
                    json.put("bm_id", fields[1]);
                    json.put("noti_id", fields[0]);
                    JSONArray jsonArray1 = new JSONArray();
                    jsonArray1.put(json);
                    rs.addProperty("json_params", jsonArray1.toString());
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(this, "Appointments", "132", e.getMessage());
                }
                // The confirm reply returns under key 4.
                new DataRequest(CertainHistory.this, "Booking_Confirm", rs, 4).execute();
                break;
            case 3:
                try {
                    Slider minterface = (Slider) getFragmentManager().findFragmentById(R.id.slider);
                    if (minterface != null) {
                        minterface.setImages(result);
                    }
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(this, "Uniquenessname", "109", e.getMessage());
                }
                break;
            case 4:
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // objj is a JSON array stored as a string inside the first object. It is
                    // parsed before error_msg is read, so a reply without it ends in the empty
                    // catch and shows no toast.
                    JSONObject objj = new JSONArray(jsonArray.getJSONObject(0).getString("objj")).getJSONObject(0);
                    // Success uses the server's echoed rate and notification id to update the
                    // local row.
                    if (jsonArray.getJSONObject(0).getString("error_msg").equals("true"))
                        setseen(objj.getString("bm_rate"), objj.getString("noti_id"));
                    else {
                        // For an already-confirmed booking, the rate is the text after the last
                        // underscore, e.g. "This_booking_already_confirmed_4" gives "4". setseen
                        // rejects it if that text is not a number.
                        if (jsonArray.getJSONObject(0).getString("error_msg").startsWith("This_booking_already_confirmed")) {
                            toast(R.string.This_booking_already_confirmed);
                            setseen(jsonArray.getJSONObject(0).getString("error_msg"
                                    ).substring(jsonArray.getJSONObject(0).getString("error_msg"
                                    ).lastIndexOf("_") + 1), objj.getString("noti_id"));
                        } else
                            toast(jsonArray.getJSONObject(0).getString("error_msg"));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    private void call() {
        // Before API 23 the manifest grant is enough, so it dials at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        1);
            } else {
                call(true);
            }
        } else {
            call(true);
        }
    }

    /**
     * Returns without dialing when the permission is still missing, so a refused prompt ends
     * silently.
     */
    private void call(boolean b) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + arrays.getLogo(callno)));
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Called whatever the result; call(boolean) rechecks the permission.
        call(true);
    }

    // keeps only one service row checked at a time
    private void radiobuttons(CheckBox slide) {
        // Compared by reference, so only the checkbox just checked stays on.
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i) != slide && checkBoxes.get(i).isChecked()) {
                checkBoxes.get(i).setChecked(false);
            }
        }
    }

}

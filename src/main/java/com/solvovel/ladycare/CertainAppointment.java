/*
 * Shows one booked appointment that arrives as an "&&"-joined string in the "data" extra, then
 * fills in its service rows and picture gallery from two SOAP calls made at the end of onCreate.
 * Each DataRequest carries a key (1 details, 2 gallery, 3 cancel), and its reply comes back
 * through receiveResponse, which switches on that key. The cancel button sends Booking_Cancel and
 * closes the screen when the reply's error_msg is "true". The area button opens the business
 * screen only when the booking's area matches the user's. Tapping a therapist line stores the row
 * index in callno and dials through call(), which asks for the phone permission first when needed.
 */
package com.solvovel.ladycare;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class CertainAppointment extends ReceiverActivity {
    /**
     * Business id, replaced in onCreate by field 1 of the "data" extra and sent as business_id and
     * providerid.
     */
    String B_id = "-1";
    String B_place;
    String B_name;
    String bm_place;
    /**
     * Booking master id from field 0, sent as bm_id on cancel and as booking_master_id on the
     * details request.
     */
    String Boki_id = "-1";
    LinearLayout lv;
    LayoutInflater inflater;
    /**
     * Created only when the key-1 reply arrives; the therapist rows that lead to call(boolean)
     * exist only after that, so arrays is set before any dial.
     */
    HandleSpinner arrays;
    /**
     * Static, so every instance of this activity shares it; it is written just before call() and
     * read in call(boolean) after a possible permission prompt.
     */
    static int callno;
    /**
     * One entry per service row, in row order, so radiobuttons can uncheck every row but the
     * tapped one.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // Field layout: 0 booking id, 1 business id, 2 name, 3 time text, 4 picture URL, 5 place,
        // 6 total, 7 hide-cancel flag, 8 booking place, 9 area. onCreate reads up to index 8 and
        // throws with fewer than 9 fields; index 9 is read only on an area-button tap.
        // String.split drops trailing empty fields, so an empty last field also shortens the
        // array.
        final String[] response = in.getStringExtra("data").split("&&");
        B_id = response[1];
        Boki_id = response[0];
        B_name = response[2];
        B_place = response[5];
        bm_place = response[8];
        setContentView(R.layout.bookingdetails, true, false);
        ((Button) findViewById(R.id.cancel)).setVisibility(Boolean.parseBoolean(response[7]) ? View.GONE : View.VISIBLE);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // picture size: the smaller of 12% of the screen height and 25% of the screen width
        height = (int) (height - height * 0.6);
        height = (int) (height - height * 0.7);
        width = (int) (width - width * 0.75);
        // Example on a 1080x1920 screen: height 1920 becomes 768, then 230; width 1080 becomes
        // 270. 230 is not greater than 270, so the else branch sizes both pictures at 230x230. The
        // second picture always gets the bundled profile image.
        if (height > width) {
            //set image using picasso
            Picasso.with(this)
                    .load(response[4])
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
                    .load(response[4])
                    .resize(height, height).
                    into(((ImageView) findViewById(R.id.pp)));
            //default image
            Picasso.with(this)
                    .load(R.drawable.profilepic)
                    .resize(height, height).
                    into(((ImageView) findViewById(R.id.ppp)));
        }
        ((TextView) findViewById(R.id.name)).setText(B_name);
        ((TextView) findViewById(R.id.name)).setSelected(true);
        ((TextView) findViewById(R.id.time)).setText(response[3]);
        ((TextView) findViewById(R.id.total)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(response[6]))));
        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // json_params is a JSON array holding one object, e.g.
                    // [{"user_id":...,"bm_id":"..."}]; the reply returns under key 3.
                    SoapObject rs = new SoapObject(getString(R.string.NAMESPACE),
                            "Booking_Cancel");
                    JSONObject json = new JSONObject();
                    json.put("user_id", Functions.getUserId(CertainAppointment.this));
                    json.put("bm_id", Boki_id);
                    JSONArray jsonArray1 = new JSONArray();
                    jsonArray1.put(json);
                    rs.addProperty("json_params", jsonArray1.toString());
                    new DataRequest(CertainAppointment.this, "Booking_Cancel", rs, 3).execute();
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(CertainAppointment.this, "Appointments", "133", e.getMessage());
                }
            }
        });
        ((Button) findViewById(R.id.abt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area is parsed on each tap, outside the try below, and compared with the
                // user's stored area.
                if (Integer.parseInt(response[9]) != Functions.getArea(CertainAppointment.this)) {
                    toast(R.string.Business_different_area);
                } else {
                    try {
                        Intent in = new Intent(CertainAppointment.this, Uniquenessname.class);
                        in.putExtra("providerid", B_id);
                        in.putExtra("servicesid", "-1");
                        in.putExtra("B_name", B_name);
                        in.putExtra("B_place", B_place);
                        // Finishing before starting the next screen takes this one off the back
                        // stack, so going back from the business screen does not return here.
                        finish();
                        CertainAppointment.this.startActivity(in);
                    } catch (Exception e) {
                        com.solvovel.ladycare.Functions.error(CertainAppointment.this, "Providers", "76", e.getMessage());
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
            // Key 1 routes the reply to the service-row branch of receiveResponse.
            new DataRequest(CertainAppointment.this, "BookingDetails_Get", rs, 1).execute();
        } catch (Exception e) {
            com.solvovel.ladycare.Functions.error(this, "Appointments", "133", e.getMessage());
        }
        SoapObject rs = new SoapObject(getString(R.string.NAMESPACE),
                "Business_GetGallery_ForClient");
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("business_id", B_id);
            // The same id goes under both spellings of the key.
            json.put("Business_id", B_id);
            json.put("user_id", Functions.getUserId(this));
            jsonArray.put(json);
        } catch (Exception e) {
        }
        rs.addProperty("json_params", jsonArray.toString());
        // Key 2 routes the reply to the gallery branch.
        new DataRequest(CertainAppointment.this, "Business_GetGallery_ForClient", rs, 2).execute();
    }

    @Override
    void receiveResponse(String result, int keyvalue) {
        // The base handler runs first for every reply; the switch below then handles this screen's
        // keys.
        super.receiveResponse(result, keyvalue);
        switch (keyvalue) {
            case 1:
                arrays = new HandleSpinner();
                try {
                    // The first argument to adapt is false for the place "salon" and true for any
                    // other place; a null place throws and ends in the catch.
                    if (bm_place.equals("salon")) {
                        arrays.adapt(false, result, "service_id", "service_name", "therapist_mobilenumber", "service_duration_name", "therapist_name", "service_price");
                    } else {
                        arrays.adapt(true, result, "service_id", "service_name", "therapist_mobilenumber", "service_duration_name", "therapist_name", "service_price");
                    }
                    // Only the exact text "0" hides the travel row; any other value is parsed and
                    // shown rounded, so "0.0" shows a rounded zero and a non-number lands in the
                    // catch.
                    if (arrays.defaultname.equals("0"))
                        ((LinearLayout) findViewById(R.id.bigtravel)).setVisibility(View.GONE);
                    else
                        ((TextView) findViewById(R.id.travel)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(arrays.defaultname))));
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(this, "CertainAppointment", "80", e.getMessage());
                }
                try {
                    // arrays was assigned before the first try, so this loop still runs after a
                    // failed adapt and any error it hits is caught here.
                    for (int i = 0; i < arrays.getcount(); i++) {
                        final LinearLayout service = (LinearLayout) inflater.inflate(R.layout.bokkingservicerow, lv, false);
                        ((TextView) service.findViewById(R.id.servicename)).setText(arrays.getname(i));
                        ((TextView) service.findViewById(R.id.servicename)).setSelected(true);
                        ((TextView) service.findViewById(R.id.from)).setText(arrays.getPrice(i));
                        ((TextView) service.findViewById(R.id.to)).setText(arrays.getPP(i));
                        final TextView lista = ((TextView) service.findViewById(R.id.subb));
                        // A therapist given as the text "null" or as an empty string shows the
                        // no-therapist text, and that row gets no click listener, so it cannot
                        // dial.
                        if (arrays.getRate(i).equals("null") || arrays.getRate(i).length() <= 0)
                            lista.setText(getString(R.string.notherapist));
                        else {
                            // The loop index is copied to a final local for the anonymous
                            // listener; callno takes it only when the line is tapped.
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
                        // The list grows each time a key-1 reply is handled, together with the
                        // rows added to lv.
                        checkBoxes.add(((CheckBox) service.findViewById(R.id.slide)));
                        ((CheckBox) service.findViewById(R.id.slide)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // Unchecking the other rows fires their own listeners, which
                                    // collapse their lines, so at most one row stays expanded.
                                    radiobuttons(((CheckBox) service.findViewById(R.id.slide)));
                                    Functions.expand(lista,
                                            (int) getResources().getDimension(R.dimen.bigrowheight));
                                } else
                                    Functions.collapse(lista);
                            }
                        });
                        ((LinearLayout) service.findViewById(R.id.superr)).setOnClickListener(new View.OnClickListener() {
                            // v is the "superr" layout, so the checkbox must sit inside it for
                            // findViewById to find it; toggling it fires the checked listener
                            // above.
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
                try {
                    // The gallery fragment may be absent from the layout, in which case the
                    // gallery reply is dropped.
                    Slider minterface = (Slider) getFragmentManager().findFragmentById(R.id.slider);
                    if (minterface != null) {
                        minterface.setImages(result);
                    }
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(this, "Uniquenessname", "109", e.getMessage());
                }
                break;
            case 3:
                try {
                    // The reply is a JSON array whose first object holds error_msg.
                    JSONArray jsonArray = new JSONArray(result);
                    // Another error_msg is shown, and the screen stays open.
                    if (jsonArray.getJSONObject(0).getString("error_msg").equals("true"))
                        finish();
                    else
                        toast(jsonArray.getJSONObject(0).getString("error_msg"));
                } catch (Exception e) {
                    com.solvovel.ladycare.Functions.error(this, "CertainAppointment", "110", e.getMessage());
                }
                break;
        }


    }

    private void call() {
        // Before API 23 the manifest grant is enough, so the dial goes straight to call(true).
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which retries the dial.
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
     * Builds a "tel:" intent from the selected row's value and returns without dialing if the
     * permission is still missing, so a refused prompt ends silently.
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
        // Runs whatever the grant results are; the permission check in call(boolean) decides
        // whether to dial.
        call(true);
    }

    // keeps only one service row checked at a time
    private void radiobuttons(CheckBox slide) {
        // Rows are compared by reference, so only the checkbox that was just checked stays on.
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i) != slide && checkBoxes.get(i).isChecked()) {
                checkBoxes.get(i).setChecked(false);
            }
        }
    }
}

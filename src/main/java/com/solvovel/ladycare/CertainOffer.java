/*
 * Shows one special offer. onCreate sends two SOAP requests through DataRequest, and their replies
 * come back to receiveResponse keyed by request code. Code 1 fills the business header and stores
 * the business name, id and place. When the business is in the user's area, code 1 also requests
 * that business's other offers as code 3. Code 2 builds one collapsible row per service category,
 * and code 3 appends a single row of other offers. All row checkboxes share the checkBoxes list,
 * so opening one row closes the rest. The business button and case 4 can both return result 100 to
 * the caller and finish.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CertainOffer extends ReceiverActivity {
    String offerid;
    String categoryid;

    /**
     * Category list parsed from the code-2 reply; its ids are compared with categoryid to open the
     * requested category.
     */
    HandleSpinner arrays;
    LinearLayout lv;
    String offer_name;
    LayoutInflater inflater;

    /**
     * Business name, id and place type taken from the code-1 reply. The code-2 and code-3 handlers
     * and the business button read them, so they stay null until that reply has been handled.
     */
    String B_name,B_id,B_place;

    /**
     * Every row checkbox added by cases 2 and 3; radiobuttons walks this list to keep at most one
     * row expanded.
     */
    ArrayList<CheckBox>checkBoxes=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title is read before setContentView because that call receives it.
        offer_name=getIntent().getStringExtra("title");
        setContentView(R.layout.offerdetails,true,offer_name);
        categoryid=getIntent().getStringExtra("categoryid");
        offerid=getIntent().getStringExtra("offerid");
        lv=(LinearLayout)findViewById(R.id.lv);
        inflater=getLayoutInflater();
        try {
            // Request code 1 asks for the offer's master record. json_params is a JSON array
            // holding a single object with the user and offer ids, and the reply reaches
            // receiveResponse under code 1.
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
                    "Offers_GetMaster");
            JSONObject j = new JSONObject();
            j.put("user_id", Functions.getUserId(this));
            j.put("master_offer_id", offerid);

            JSONArray a = new JSONArray();
            a.put(j);
            request.addProperty("json_params", a.toString());
            new DataRequest(CertainOffer.this, "Offers_GetMaster", request, 1).execute();

        } catch (Exception e) {
            Functions.error(CertainOffer.this, "Appointments", "133", e.getMessage());
        }

        // Request code 2 asks for the per-category details, also filtered by the user's area. Any
        // exception while building this request is swallowed, and then no request is sent.
        try{
            //server request to get the offer details
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
                    "Offers_GetDetails");
            JSONObject j = new JSONObject();
            j.put("user_id", Functions.getUserId(this));
            j.put("master_offer_id", offerid);
            j.put("area_id", Functions.getArea(this));
            JSONArray a = new JSONArray();
            a.put(j);

            request.addProperty("json_params", a.toString());
            new DataRequest(CertainOffer.this, "Offers_GetDetails", request, 2).execute();

        }catch (Exception e){}

    }
    @Override
    void receiveResponse(final String response, int requestcode) {
        // The base class sees every response first; codes 666 and 888 get no handling here beyond
        // that call.
        super.receiveResponse(response, requestcode);

        if (requestcode==666 || requestcode==888){
            return;
        }

        switch (requestcode){
            case 1:
                // A reply under 3 characters, such as an empty JSON array "[]", means no offer was
                // found. The no-data panel is then shown and nothing else is filled.
                if (response.length()<3){
                    ((LinearLayout)findViewById(R.id.nodata)).setVisibility(View.VISIBLE);
                    return;
                }
                try {
                    final JSONObject jsonObject=new JSONArray(response).getJSONObject(0);

                    int screenHeight=getWindowManager().getDefaultDisplay().getHeight();
                    int screenWidth=getWindowManager().getDefaultDisplay().getWidth();

                    // Both images are sized as squares whose side is the smaller of 48% of the
                    // screen height (60%, then 80% of that) and 25% of the width. For a 2000 by
                    // 1080 screen the values are 1200, then 960, against 270, so both images are
                    // resized to 270.
                    int pictureHeightWidth=(int) (screenHeight-(screenHeight * 0.4));
                    int pictureHeightSmall=(int) (pictureHeightWidth-(pictureHeightWidth * 0.2));
                    int pictureHeightWidthSmall=(int) (screenWidth-(screenWidth * 0.75));

                    if (pictureHeightSmall>pictureHeightWidthSmall){
                        Picasso.with(this).load(jsonObject.getString("business_profileimage_path"))
                                .resize(pictureHeightWidthSmall,pictureHeightWidthSmall)
                                .into((ImageView)findViewById(R.id.pp));
                        Picasso.with(this).load(R.drawable.profilepic)
                                .resize(pictureHeightWidthSmall,pictureHeightWidthSmall)
                                .into((ImageView)findViewById(R.id.ppp));
                    }
                    else {
                        Picasso.with(this).load(jsonObject.getString("business_profileimage_path"))
                                .resize(pictureHeightSmall,pictureHeightSmall)
                                .into((ImageView)findViewById(R.id.pp));
                        Picasso.with(this).load(R.drawable.profilepic)
                                .resize(pictureHeightSmall,pictureHeightSmall)
                                .into((ImageView)findViewById(R.id.ppp));
                    }

                    B_name=jsonObject.getString("business_name");
                    B_id=jsonObject.getString("business_id");

                    // Both flags set gives "both". Only home service gives "home" and hides the
                    // salon icon. Any other combination, including neither flag set, gives "salon"
                    // and hides the home icon.
                    if(jsonObject.getInt("b_salonservice")==1 && jsonObject.getInt("b_homeservice")==1){
                        B_place  =  "both";
                      }  else if(jsonObject.getInt("b_homeservice")==1){
                        B_place  =  "home";
                          ((ImageView)findViewById(R.id.salon)).setVisibility(View.GONE);
                    }    else {
                        B_place  =  "salon";
                          ((ImageView)findViewById(R.id.homee)).setVisibility(View.GONE);
                    }

                    ((TextView)findViewById(R.id.name)).setText(B_name);
                    ((TextView)findViewById(R.id.name)).setSelected(true);
                    ((TextView)findViewById(R.id.time)).setText("★"+"\t"+Functions.roundprice(jsonObject.getDouble("b_rate")));
                    ((TextView)findViewById(R.id.month)).setText(getMonth(jsonObject.getString("so_enddate")));
                    ((TextView)findViewById(R.id.day)).setText(getday(jsonObject.getString("so_enddate")));
                    ((TextView)findViewById(R.id.ends)).setText(getString(R.string.bookingends)+getday(jsonObject.getString("so_booking_enddate"))+" "
                    +getMonth(jsonObject.getString("so_booking_enddate")));
                    // The header image is loaded at its own size, unlike the profile images above.
                    Picasso.with(this).load(jsonObject.getString("offer_image_path")).into((ImageView)findViewById(R.id.header));

                    ((Button)findViewById(R.id.abt)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Only a business in the user's current area can be picked. The
                                // provider id, category id, name and place go back to the caller
                                // as result 100, and this screen closes.
                                if (jsonObject.getInt("business_area") == Functions.getArea(CertainOffer.this)) {
                                    Intent intent = new Intent(CertainOffer.this, Uniquenessname.class);
                                    intent.putExtra("providerid", B_id);
                                    intent.putExtra("servicesid", categoryid);
                                    intent.putExtra("B_name", B_name);
                                    intent.putExtra("B_place", B_place);
                                    setResult(100, intent);
                                    finish();
                                }
                                else {
                                    toast(R.string.Business_different_area);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The other-offers request (code 3) needs B_id, so it is sent from here once
                    // the code-1 reply is parsed, and only for a business in the user's area.
                    if (jsonObject.getInt("business_area") == Functions.getArea(this)) {
                        //server request to get other offers
                        SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "Business_Get_Other_Special_Offer");
                        JSONObject j = new JSONObject();
                        j.put("user_id", Functions.getUserId(this));
                        j.put("master_offer_id", offerid);
                        j.put("business_id", B_id);

                        JSONArray a = new JSONArray();
                        a.put(j);

                        request.addProperty("json_params", a.toString());
                        new DataRequest(CertainOffer.this, "Business_Get_Other_Special_Offer", request, 3).execute();
                    }

                }catch (Exception e){
                    Functions.error(CertainOffer.this, "Appointments", "139", e.getMessage());
                }

                break;

            case 2:
                // A reply carrying error_msg ends handling with no rows added.
                if (response.contains("error_msg")) return;
                try {
                    arrays = new HandleSpinner();
                    // Parsing uses the category_id and category_name keys; if it throws, the
                    // handler returns without adding rows.
                    arrays.adapt(response, "category_id", "category_name", "0");
                }catch (Exception e){ return; }

                try {
                    //loop on main services
                    for (int i = 0; i < arrays.getcount(); i++) {
                        // Each category gets its own inflated row, which is attached to lv only
                        // after its list, listeners and checkbox are set up.
                        final LinearLayout fr = (LinearLayout) inflater.inflate(R.layout.servicedetailsrow, lv, false);

                        ((TextView) fr.findViewById(R.id.servicename)).setText(arrays.getname(i));
                        ((TextView) fr.findViewById(R.id.servicename)).setSelected(true);
                        ((LinearLayout) fr.findViewById(R.id.columnnames)).setVisibility(View.VISIBLE);

                        final ListView lista = (ListView) fr.findViewById(R.id.subb);
                        // Integer.parseInt(B_id) needs the code-1 reply to have been handled
                        // first. If B_id is still null, parseInt throws, the catch below reports
                        // it, and no further rows are added. offerid must likewise be numeric.
                        lista.setAdapter(new SubProviderOfferAdapter(arrays.getLogo(i), this,Integer.parseInt(B_id),Integer.parseInt(offerid),offer_name,B_name, B_place));
                        lista.setOnTouchListener(Functions.scrollinside);

                        final LinearLayout allsub = (LinearLayout) fr.findViewById(R.id.allsub);

                        // Registering the checkbox lets radiobuttons close this row when another
                        // row opens.
                        checkBoxes.add(((CheckBox) fr.findViewById(R.id.slide)));

                        ((CheckBox) fr.findViewById(R.id.slide)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    // Checking this row first unchecks every other registered
                                    // checkbox, and their own listeners then collapse their rows.
                                    radiobuttons(((CheckBox) fr.findViewById(R.id.slide)));

                                    // The expanded height is bigrowheight times the list size plus
                                    // one while the list has three items or fewer, and three rows
                                    // otherwise. Two items give 3 rows, three give 4, and five are
                                    // capped at 3.
                                    Functions.expand(allsub, (int) (getResources().getDimension(R.dimen.bigrowheight) * ((lista.getCount() <= 3) ? lista.getCount() + 1 : 3)));
                                } else
                                    Functions.collapse(allsub);
                            }
                        });

                        fr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping anywhere on the row toggles its checkbox, which drives
                                // the expand or collapse above.
                                CheckBox checkBox=(CheckBox) view.findViewById(R.id.slide);
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });
                        lv.addView(fr);

                        // The category named in the launching intent opens automatically through a
                        // simulated row tap. The "-1" that case 4 passes opens a row only if some
                        // category has that id.
                        if (arrays.ids.get(i).equals(Integer.parseInt(categoryid))) {
                            fr.performClick();

                            ((ScrollView) findViewById(R.id.scroller)).postDelayed(new Runnable(){
                                public void run(){
                                    ((ScrollView) findViewById(R.id.scroller)).smoothScrollTo(0,fr.getTop());
                                }
                            },500);
                        }
                    }
                } catch (Exception e) {
                    Functions.error(CertainOffer.this, "CertainOffer", "140", e.getMessage());
                }

                break;
         case 3:
             // A reply of 3 characters or fewer means there are no other offers, so no row is
             // added.
             if (response.length()<=3){
                   return;
             }
             // A single extra row holds the business's other offers. It differs from the category
             // rows: it has a white background, an accent-colored heading and a font loaded from
             // assets.
             final LinearLayout fr = (LinearLayout) inflater.inflate(R.layout.servicedetailsrow, lv, false);
             fr.setBackgroundResource(R.color.white);

             TextView heading=(TextView) fr.findViewById(R.id.servicename);
             heading.setText(getString(R.string.otheroffers)+" "+B_name);
             heading.setTextColor(getResources().getColor(R.color.colorAccent));
             heading.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/lorar.ttf"));

             final ListView lista = (ListView) fr.findViewById(R.id.subb);
             lista.setDividerHeight((int)getResources().getDimension(R.dimen.paddingspinner));
             lista.setAdapter(new OtherOffersAdapter(response,this));
             lista.setOnTouchListener(Functions.scrollinside);

             final LinearLayout allsub = (LinearLayout) fr.findViewById(R.id.allsub);

             // This checkbox joins the same group, so opening the other-offers row closes any open
             // category row, and the reverse.
             checkBoxes.add(((CheckBox) fr.findViewById(R.id.slide)));

             ((CheckBox) fr.findViewById(R.id.slide)).setButtonDrawable(R.drawable.slidinglist);
             ((CheckBox) fr.findViewById(R.id.slide)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                 @Override
                 public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                     if (b) {
                         radiobuttons(((CheckBox) fr.findViewById(R.id.slide)));

                         // Unlike the category rows, no extra row is added to the height. One to
                         // three items give one to three rows, and more are capped at three.
                         Functions.expand(allsub, (int) (getResources().getDimension(R.dimen.bigrowheight) * ((lista.getCount() <= 3) ? lista.getCount() : 3)));
                     } else
                         Functions.collapse(allsub);
                 }
             });

             fr.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     CheckBox checkBox=(CheckBox) view.findViewById(R.id.slide);
                     checkBox.setChecked(!checkBox.isChecked());
                 }
             });
               lv.addView(fr);
               break;
            // The response must look like "offerId&&title". Without "&&", parts[1] throws and the
            // error is reported instead of finishing.
            case 4:
                  try{
                      // The result intent targets this same class with the new offer id and title
                      // and categoryid "-1"; the caller receives it as result 100.
                      Intent intent=new Intent(this,CertainOffer.class);

                      String [] parts=response.split("&&");
                      intent.putExtra("offerid",parts[0]);
                      intent.putExtra("categoryid","-1");
                      intent.putExtra("title",parts[1]);
                      setResult(100,intent);
                      finish();

                  }catch (Exception e){
                      Functions.error(this,"Providers","76",e.getMessage());
                  }
                  finally {
                      break;
                  }

        }
    }
    /**
     * Takes characters 8 and 9 of a date string shaped like yyyy-MM-dd..., which is the two-digit
     * day. A string shorter than 10 characters throws StringIndexOutOfBoundsException.
     */
    private String getday(String sdate) {

        return sdate.substring(8,10);
    }

    /**
     * Parses characters 5 and 6 of a yyyy-MM-dd... string as the month number and passes it to
     * Functions.monthName. A leading zero, as in "07", parses as 7.
     */
    private String getMonth(String sdate) {
        int month=Integer.parseInt(sdate.substring(5,7));

        return Functions.monthName(month,this);
    }


    //call this to update number of services booked
    void declareBookedServices(){
        // The bar showing the booked count expands to rowheight here and collapses 1500 ms later.
        final TextView bar=(TextView)findViewById(R.id.booked);

        try {
            // The badge is refreshed first. Exactly one booked item uses the singular string; any
            // other size, zero included, is put in front of the plural string.
            Actionbarbadge();
            //declaring number of booked items
            if (Functions.currentCard.size() == 1)
                bar.setText(getString(R.string.onebooked));
            else
                bar.setText(Functions.currentCard.size() + getString(R.string.morebooked));

            Functions.expand(bar, (int) getResources().getDimension(R.dimen.rowheight));
        }catch (Exception e){
            Functions.error(CertainOffer.this,"ProviderServices","85",e.getMessage());
        }

        try{
            // new Handler() binds to the calling thread's looper, so this method must run on a
            // thread that has one, such as the main thread. The delayed collapse and second badge
            // refresh then run there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Functions.collapse(bar);

                    Actionbarbadge();
                }
            }, 1500);
        }catch (Exception e){
            Functions.error(CertainOffer.this,"ProviderServices","84",e.getMessage());
        }
    }

    /**
     * Unchecks every registered checkbox except the given one, and each unchecked box fires its
     * own listener, which collapses its row. Boxes that are already unchecked are skipped, so
     * their listeners do not fire again.
     */
    private void radiobuttons(CheckBox checkBox) {
        for (int i=0;i<checkBoxes.size();i++){
            if (checkBoxes.get(i)!=checkBox && checkBoxes.get(i).isChecked())
                checkBoxes.get(i).setChecked(false);
        }
    }
}

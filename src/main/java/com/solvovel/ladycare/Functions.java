/*
 * Holds the app's shared helpers: the signed-in user's profile in one SharedPreferences file, a
 * shopping cart kept as parallel static lists, 12-hour time and date formatting, height animations
 * for views, a five-star rating row, and handling of incoming booking and offer notifications.
 * Cart entries are added by other code. analysisCart drops unapproved entries, updateprices
 * rewrites prices from server JSON, the total methods sum what remains, and ClearCart resets
 * everything. A notification passes through receiveNoti, which stores it with insertNoti, posts it
 * with buildview when n is "0", and then asks the current activity to refresh.
 */
package com.solvovel.ladycare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the cart lists and provider fields are shared by every screen in the
 * process, and code that edits one list at index i must edit the same index in every other cart
 * list.
 */
public class Functions {
    /**
     * These three starting values are the same ones ClearCart restores, so code can check -1 to
     * see that no provider is chosen.
     */
    static int chosenProvider = -1;
    static String chosenProviderName = "";
    static String chosenProviderplace = "0";
    /**
     * Lets a scrollable child inside a scrolling parent keep the gesture: on ACTION_DOWN the
     * parent is told not to intercept, and on ACTION_UP it may intercept again. The event is
     * passed to the view by hand and true is returned, so the listener always consumes the touch.
     */
    static View.OnTouchListener scrollinside = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Allow the parent to intercept touch events again.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_DOWN:
                    // Stop the parent from intercepting touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
            }

            // Let the view handle the touch itself.
            v.onTouchEvent(event);
            return true;
        }
    };
    /**
     * Service ids, compared with "service_id" in updateprices; index i here and at index i of
     * every list below describe the same cart entry.
     */
    static ArrayList<Integer> currentCard = new ArrayList<>();
    static ArrayList<String> currentServiceName = new ArrayList<>();
    static ArrayList<String> currentofferName = new ArrayList<>();
    static ArrayList<String> currentCardTime = new ArrayList<>();
    /**
     * Prices are kept as strings and only parsed with Double.parseDouble when totals are computed.
     */
    static ArrayList<String> oldCardPrice = new ArrayList<>();
    static ArrayList<String> newCardPrice = new ArrayList<>();
    /**
     * Prices before fees, filled from the "_before_fees" JSON fields and summed only by
     * gettotalpricef.
     */
    static ArrayList<String> oldCardPricef = new ArrayList<>();
    static ArrayList<String> newCardPricef = new ArrayList<>();

    /**
     * Only entries marked true here are counted in the totals and kept by analysisCart.
     */
    static ArrayList<Boolean> currentCardApproved = new ArrayList<>();

    /**
     * -1 means no special offer, and the old price is billed; any other value is matched against
     * "offer_details_id" in updateprices and bills the new price.
     */
    static ArrayList<Integer> specialoffer = new ArrayList<>();

    /**
     * The area argument is stored under the "country" key and country under the "countryy" key,
     * and getArea and getCountry read them back in that same pairing. apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    static void login(Context context, String userid, int area, int country, String phone, String password, String fname, String sname, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.sharedpreferenceuserid), userid);
        editor.putString(context.getString(R.string.sharedpreferenceuserphone), phone);
        editor.putString(context.getString(R.string.sharedpreferenceuserpass), password);
        editor.putString(context.getString(R.string.sharedpreferenceuserfirstname), fname);
        editor.putString(context.getString(R.string.sharedpreferenceusersecondname), sname);

        editor.putInt(context.getString(R.string.sharedpreferenceusercountry), area);
        editor.putInt(context.getString(R.string.sharedpreferenceusercountryy), country);

        editor.putString(context.getString(R.string.sharedpreferenceuseremail), email);
        editor.apply();
    }

    /**
     * Calls logout first, so the context must be a ReceiverActivity. It then stores placeholder
     * profile values, with user id "-1" instead of null, so getUserId returns "-1" for a guest and
     * null only after a plain logout.
     */
    static void guest(Context context, int country, int countryy) {
        logout(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(R.string.sharedpreferenceusercountry), country);
        editor.putInt(context.getString(R.string.sharedpreferenceusercountryy), countryy);
        editor.putString(context.getString(R.string.sharedpreferenceuserphone), "+(#) ###-###-##-##");
        editor.putString(context.getString(R.string.sharedpreferenceuserpass), "-------");
        editor.putString(context.getString(R.string.sharedpreferenceuserid), "-1");
        editor.putString(context.getString(R.string.sharedpreferenceuseremail), "USERNAME@EXAMPLE.COM");
        editor.apply();
    }

    /**
     * Writes only the id and area, and leaves every other profile field as it was.
     */
    static void login(Context context, String userid, int area) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.sharedpreferenceuserid), userid);
        editor.putInt(context.getString(R.string.sharedpreferenceusercountry), area);
        editor.apply();
    }

    /**
     * The cast throws ClassCastException unless the context is a ReceiverActivity, and it runs
     * before any preference is changed. Putting null removes a key, so the getters fall back to
     * their defaults. The email and name fields get guest values, and the location keys are left
     * alone.
     */
    static void logout(Context context) {

        ((ReceiverActivity) context).petertoken(0);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.sharedpreferenceuserid), null);
        editor.putString(context.getString(R.string.sharedpreferenceuserpass), null);
        editor.putString(context.getString(R.string.sharedpreferenceuseremail), context.getString(R.string.email));
        editor.putString(context.getString(R.string.sharedpreferenceuserfirstname), context.getString(R.string.guestname1));
        editor.putString(context.getString(R.string.sharedpreferenceusersecondname), context.getString(R.string.guestname2));
        editor.putString(context.getString(R.string.sharedpreferenceuserphone), null);
        editor.apply();
    }

    /**
     * -1 is also the default read by getArea and getCountry, so a reset location reads the same as
     * one that was never set.
     */
    static void resetcity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(R.string.sharedpreferenceusercountry), -1);
        editor.putInt(context.getString(R.string.sharedpreferenceusercountryy), -1);
        editor.apply();
    }

    /**
     * Each getter below returns its default (null or -1) when the key is absent, for example after
     * logout.
     */
    static String getUserId(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getString(context.getString(R.string.sharedpreferenceuserid), null);
    }

    static String getPhone(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getString(context.getString(R.string.sharedpreferenceuserphone), null);
    }

    static String getPass(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getString(context.getString(R.string.sharedpreferenceuserpass), null);
    }

    static int getArea(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getInt(context.getString(R.string.sharedpreferenceusercountry), -1);
    }

    static int getCountry(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getInt(context.getString(R.string.sharedpreferenceusercountryy), -1);
    }

    /**
     * Each part falls back to its guest name on its own, so the result is never null; a stored
     * first name "A" with no second name gives "A " followed by guestname2.
     */
    static String getusername(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.sharedpreferenceuserfirstname), context.getString(R.string.guestname1)) + " " + sharedPreferences.getString(context.getString(R.string.sharedpreferenceusersecondname), context.getString(R.string.guestname2));
    }

    static String getfirstname(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getString(context.getString(R.string.sharedpreferenceuserfirstname), null);
    }

    static String getsecondname(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getString(context.getString(R.string.sharedpreferenceusersecondname), null);
    }

    static String getemail(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferencename), context.MODE_PRIVATE).getString(context.getString(R.string.sharedpreferenceuseremail), null);
    }

    /**
     * Removes each unapproved entry from all ten cart lists. Example: approvals [true, false,
     * false, true] keep index 0, remove at 1, remove again at 1 (the former index 2 has shifted
     * there), keep it, and end with two entries. Every list must be at least as long as
     * currentCard, or get and remove throw.
     */
    static void analysisCart() {
        // The index only advances when the current item is kept.
        for (int i = 0; i < currentCard.size(); ) {
            if (i < currentCard.size() && !currentCardApproved.get(i)) {
                currentCard.remove(i);
                currentofferName.remove(i);
                currentServiceName.remove(i);
                currentCardTime.remove(i);
                oldCardPrice.remove(i);
                newCardPrice.remove(i);
                oldCardPricef.remove(i);
                newCardPricef.remove(i);
                currentCardApproved.remove(i);
                specialoffer.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Also resets the chosen provider to the values set by the field declarations.
     */
    static void ClearCart() {
        currentCard.clear();
        currentServiceName.clear();
        currentofferName.clear();
        currentCardTime.clear();
        oldCardPrice.clear();
        newCardPrice.clear();
        oldCardPricef.clear();
        newCardPricef.clear();
        specialoffer.clear();
        currentCardApproved.clear();
        chosenProvider = -1;
        chosenProviderName = "";
        chosenProviderplace = "0";
    }

    /**
     * Shows the localized error prefix followed by details, and logs message and details. Any
     * exception, such as a Toast made on a thread without a Looper, is swallowed, so reporting an
     * error never throws to the caller.
     */
    static void error(Context context, String TAG, String details, String message) {
        try {
            Toast.makeText(context, context.getString(R.string.error) + details, Toast.LENGTH_SHORT).show();
            Log.e(TAG, message + " " + details);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the view at height 1, makes it visible, and grows it linearly over 500 ms; with a
     * target of 200, frame time 0.5 gives 100. The last frame sets the exact target, because the
     * int cast could otherwise leave it a pixel short. willChangeBounds returning true tells the
     * framework the layout bounds change.
     */
    static void expand(final View v, int height) {
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        final int targetheigth = height;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = (interpolatedTime == 1) ? targetheigth : (int) (targetheigth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * The start height comes from getMeasuredHeight, so the view must already have been measured,
     * or it collapses from 0. The last frame hides the view with GONE instead of setting height 0,
     * and expand sets its own height before growing.
     */
    static void collapse(final View v) {
        final int initial = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initial - (int) (initial * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * For example, "14:30:00" becomes "2:30" followed by the localized PM string.
     */
    static String formatTime(String time, Context context) {
        return timestring(time) + amorpm(time, context);
    }

    /**
     * Only the first two characters are parsed as the hour: 00 and 1–11 give AM, while 12 and
     * 13–23 give PM. The first substring throws StringIndexOutOfBoundsException for input shorter
     * than five characters.
     */
    private static String amorpm(String time, Context context) {
        time = time.substring(0, 5);
        time = time.substring(0, 2);
        if (Integer.parseInt(time) == 0)
            return context.getString(R.string.am);
        else if (Integer.parseInt(time) == 12)
            return context.getString(R.string.pm);
        else if (Integer.parseInt(time) < 12)
            return context.getString(R.string.am);
        return context.getString(R.string.pm);
    }

    /**
     * Uses the same hour rules, returning true for AM; buildview uses it to add literal "AM"/"PM"
     * text.
     */
    static boolean amorpm(String time) {
        time = time.substring(0, 5);
        time = time.substring(0, 2);
        if (Integer.parseInt(time) == 0)
            return true;
        else if (Integer.parseInt(time) == 12)
            return false;
        else if (Integer.parseInt(time) < 12)
            return true;
        return false;
    }

    /**
     * Keeps "HH:mm" and drops any seconds. Hours 00 and 12 become "12", 01–11 stay unchanged with
     * their leading zero ("09:15"), and 13–23 lose 12 with no padding ("17:05" becomes "5:05").
     */
    static String timestring(String time) {
        time = time.substring(0, 5);
        String t = time.substring(0, 2);
        if (Integer.parseInt(t) == 0 || Integer.parseInt(t) == 12) {
            t = "12";
            time = t + time.substring(2, 5);
        } else if (Integer.parseInt(t) < 12) {
        } else {
            time = (Integer.parseInt(t) - 12) + time.substring(2, 5);
        }
        return time;
    }

    /**
     * Parses "yyyy-MM-dd" and takes fields 1, 2 and 5 of Date.toString ("EEE MMM dd HH:mm:ss zzz
     * yyyy"), which gives "MMM dd yyyy" with English month abbreviations. Input that cannot be
     * parsed is returned unchanged.
     */
    static String datestring(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = sdf.parse(date);
            String[] f = dt.toString().split(" ");
            return f[1] + " " + f[2] + " " + f[5];
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Sums approved entries, using the new price when an entry has an offer and the old price
     * otherwise. With round set, the sum passes through roundprice. A price string that is not a
     * number throws NumberFormatException to the caller.
     */
    static double gettotalprice(boolean round) {
        double s = 0;
        for (int i = 0; i < currentCard.size(); i++) {
            if (currentCardApproved.get(i)) {
                if (specialoffer.get(i) == -1)
                    s += Double.parseDouble(oldCardPrice.get(i));
                else
                    s += Double.parseDouble(newCardPrice.get(i));
            }
        }
        if (round)
            return roundprice(s);
        return s;
    }

    /**
     * Uses the same selection as gettotalprice but sums the before-fees lists, and the result is
     * never rounded.
     */
    static double gettotalpricef() {
        double s = 0;
        for (int i = 0; i < currentCard.size(); i++) {
            if (currentCardApproved.get(i)) {
                if (specialoffer.get(i) == -1)
                    s += Double.parseDouble(oldCardPricef.get(i));
                else
                    s += Double.parseDouble(newCardPricef.get(i));
            }
        }
        return s;
    }

    /**
     * Rounds half up to two decimals: 10.125 × 100 = 1012.5, Math.round gives 1013, and dividing
     * by 100 gives 10.13.
     */
    static double roundprice(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Maps 1–12 to localized month names. Month 9 shares the default branch, so 0, 13 or any other
     * value outside 1–12 also returns the September string.
     */
    static String monthName(int i, Context context) {
        Resources resources = context.getResources();
        switch (i) {
            case 1:
                return resources.getString(R.string.jan);
            case 2:
                return resources.getString(R.string.feb);
            case 3:
                return resources.getString(R.string.mar);
            case 4:
                return resources.getString(R.string.apr);
            case 5:
                return resources.getString(R.string.may);
            case 6:
                return resources.getString(R.string.jun);
            case 7:
                return resources.getString(R.string.jul);
            case 8:
                return resources.getString(R.string.aug);
            case 10:
                return resources.getString(R.string.oct);
            case 11:
                return resources.getString(R.string.nov);
            case 12:
                return resources.getString(R.string.dec);
            case 9:
            default:
                return resources.getString(R.string.sep);
        }

    }

    /**
     * For each JSON object, every cart entry whose service id and offer id both match has its four
     * price strings replaced. Several matching entries are all updated, and when two objects match
     * the same entry the later one wins. An entry with specialoffer -1 matches only an object
     * whose offer_details_id is -1. A parse error stops the loop silently and keeps the updates
     * already made.
     */
    static void updateprices(String json) {
        try {
            JSONArray J = new JSONArray(json);
            for (int j = 0; j < J.length(); j++) {
                for (int i = 0; i < currentCard.size(); i++) {
                    if (currentCard.get(i) == J.getJSONObject(j).getInt("service_id") && specialoffer.get(i) == J.getJSONObject(j).getInt("offer_details_id")) {
                        oldCardPrice.set(i, J.getJSONObject(j).getString("service_old_price"));
                        newCardPrice.set(i, J.getJSONObject(j).getString("service_new_price"));
                        oldCardPricef.set(i, J.getJSONObject(j).getString("service_old_price_before_fees"));
                        newCardPricef.set(i, J.getJSONObject(j).getString("service_new_price_before_fees"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Treats -1 as 0, stores the value in RateDialog.rate, and rebuilds the row as five stars,
     * with the first ones in the accent color and the rest faded; rate 3 gives three accent stars
     * and two faded ones. When editable, tapping star k calls rate(k, …) again, which rebuilds the
     * row and updates RateDialog.rate.
     */
    static void rate(int rate, final LinearLayout ratelayout, boolean editable) {
        if (rate == -1)
            rate = 0;
        RateDialog.rate = rate;
        ratelayout.removeAllViews();
        int i = 0;

        // i is shared by both loops, so the faded loop starts where the accent loop stopped; a
        // rate above 5 still gives five accent stars.
        for (; i < rate && i < 5; i++) {
            TextView textView = new TextView(ratelayout.getContext());
            textView.setText("\u2605");
            textView.setTextColor(ratelayout.getResources().getColor(R.color.colorAccent));
            ratelayout.addView(textView);
            if (editable) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratelayout.getResources().getDimension(R.dimen.botmbtnfontsize));
                final int finalI = i + 1;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rate(finalI, ratelayout, true);
                    }
                });
            }
        }
        for (; i < 5; i++) {
            TextView textView = new TextView(ratelayout.getContext());
            textView.setText("\u2605");
            textView.setTextColor(ratelayout.getResources().getColor(R.color.faded));
            ratelayout.addView(textView);
            if (editable) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratelayout.getResources().getDimension(R.dimen.botmbtnfontsize));
                final int finalI = i + 1;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rate(finalI, ratelayout, true);
                    }
                });
            }
        }

    }

    /**
     * s is a JSON array, and only its first object is read. Booking states "1", "2" and "4" are
     * stored under booking_master_id with the business image; any other state is treated as an
     * offer and stored with the offer image and offer_master_id. A missing field skips the rest of
     * the block silently. n is saved as the seen value, and the tray notification is posted only
     * when n is "0".
     */
    static void receiveNoti(String s, Context context, String n, String date) {

        try {
            JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
            String type = jsonObject.getString("booking_state");
            String startimage = jsonObject.getString("business_profileimage_fullpath");
            String logo = jsonObject.getString("business_profileimage_fullpath");
            String name = jsonObject.getString("business_name");
            if(type.equals("1") || type.equals("2") || type.equals("4")) {
                insertNoti(s, type, logo, jsonObject.getString("booking_master_id"), context, n, date);
                if(n.equals("0"))
                    buildview(name, (int) (Math.random() * 300), type, startimage, logo, context, "-1", "");
            }else {
                String offerimage = jsonObject.getString("offer_image_fullpath");
                String ofid = jsonObject.getString("offer_master_id");
                insertNoti(s, type, offerimage, ofid, context, n, date);
                if(n.equals("0"))
                    buildview(name, (int) (Math.random() * 300), type, startimage, offerimage, context, ofid, jsonObject.getString("offer_name"));
            }
        }catch (Exception e){

        }
        // The context must be the application object for the cast to succeed; a failure here is
        // swallowed. When the current activity has navi set, onRestart is called so it reloads.
        try {
            if(((LadyCareApp) context).getCurrentActivity() != null)
                if (((LadyCareApp) context).getCurrentActivity().navi) {
                    ((LadyCareApp) context).getCurrentActivity().onRestart();
                }
        } catch (Exception e) {
        }
    }

    /**
     * Picasso's get() loads the image synchronously and throws on the main thread, so this must
     * run on a background thread. The collapsed custom view is always set. The expanded view is
     * added only for offers (offerid not "-1") on API 16 or later, the level that supports big
     * content views.
     */
    private static void buildview(String s, int notiId, String type, String profileimageurl, String simageurl, Context context, String offerid, String offername) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.whitenoti)
                .setDefaults(Notification.DEFAULT_SOUND);

        mBuilder.setLights(context.getResources().getColor(R.color.colorPrimary), 500, 500);
        if(type.equals("1"))
            mBuilder.setContentText(s + context.getString(R.string.hasstartedbook));
        else if(type.equals("2"))
            mBuilder.setContentText(s + context.getString(R.string.hasendedbook));
        else if(type.equals("4"))
            mBuilder.setContentText(context.getString(R.string.stopbook) + s + context.getString(R.string.stopbook1));
        else
            mBuilder.setContentText(s + context.getString(R.string.notioffer) + offername);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notiremote);
        remoteViews.setTextViewText(R.id.name, s);
        // The error drawable is set before loading, so it stays if the Picasso load fails and the
        // exception is swallowed.
        remoteViews.setImageViewResource(R.id.pp, R.drawable.error);
        try {
            remoteViews.setImageViewBitmap(R.id.pp, Picasso.with(context)
                    .load(profileimageurl)
                    .resize(50, 50)
                    .get());
            remoteViews.setImageViewBitmap(R.id.ppp, Picasso.with(context)
                    .load(R.drawable.grayprofilepic)
                    .resize(50, 50)
                    .get());
        } catch (Exception e) {
        }
        if(type.equals("1"))
            remoteViews.setTextViewText(R.id.time, s + context.getString(R.string.hasstartedbook));
        else if(type.equals("2"))
            remoteViews.setTextViewText(R.id.time, s + context.getString(R.string.hasendedbook));
        else if(type.equals("4"))
            remoteViews.setTextViewText(R.id.time, context.getString(R.string.stopbook) + s + context.getString(R.string.stopbook1));
        else
            remoteViews.setTextViewText(R.id.time, s + context.getString(R.string.notioffer) + offername);
        remoteViews.setViewVisibility(R.id.starts, View.GONE);
        // Date.toString starts with "EEE MMM dd" (characters 0–10), and characters 11–19 are
        // "HH:mm:ss", which are turned into 12-hour time; "14:05:09" gives "2:05 PM".
        remoteViews.setTextViewText(R.id.approved, new Date().toString().substring(0, 10) + " " + Functions.timestring(new Date().toString().substring(11, 19)) + " " + (Functions.amorpm(new Date().toString().substring(11, 19)) ? "AM" : "PM"));

        mBuilder.setContent(remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !offerid.equals("-1")) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notiremote);
            remoteViews.setTextViewText(R.id.name, s);
            remoteViews.setImageViewResource(R.id.pp, R.drawable.error);
            try {
                remoteViews.setViewVisibility(R.id.logoooo, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.logoooo, Picasso.with(context)
                        .load(simageurl)
                        .get());
                remoteViews.setImageViewBitmap(R.id.pp, Picasso.with(context)
                        .load(profileimageurl)
                        .resize(50, 50)
                        .get());
                remoteViews.setImageViewBitmap(R.id.ppp, Picasso.with(context)
                        .load(R.drawable.grayprofilepic)
                        .resize(50, 50)
                        .get());
            } catch (Exception e) {
            }
            remoteViews.setTextViewText(R.id.time, s + context.getString(R.string.notioffer) + offername);
            remoteViews.setViewVisibility(R.id.starts, View.GONE);
            remoteViews.setTextViewText(R.id.approved, new Date().toString().substring(0, 10) + " " + Functions.timestring(new Date().toString().substring(11, 19)) + " " + (Functions.amorpm(new Date().toString().substring(11, 19)) ? "AM" : "PM"));
            mBuilder.setCustomBigContentView(remoteViews);
        }
        // Tapping opens Notifications in a new task that replaces the existing one, and
        // setAutoCancel removes the notification after the tap.
        Intent notiintent = new Intent(context, Notifications.class);
        notiintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notiintent,PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        mBuilder.setAutoCancel(true);
        Notification notification = mBuilder.build();
        if(nm!=null) {
            nm.notify(notiId, notification);
        }
    }

    /**
     * The database is opened here and closed after the try block, so it is closed even when the
     * insert fails. masterId and n must be numeric, or the parse throws and nothing is written. A
     * null user id is written as the bare word null, which SQLite reads as NULL. When the data has
     * a "rate" key, "replace into" overwrites a row that conflicts on a unique constraint;
     * otherwise "insert or ignore" keeps the existing row.
     */
    private static void insertNoti(String s, String type, String logo, String masterId, Context context, String n, String date) {
        String id = getUserId(context);
        DataUse notidatabase = new DataUse(context);
        notidatabase.createAndOpen();
        JSONArray J;
        try{
            int rate = 0;
            J = new JSONArray(s);
            JSONObject jsonObject = J.getJSONObject(0);
            long bmId = Long.parseLong(masterId.trim());
            long seen = Long.parseLong(n.trim());
            // Quoted values are escaped so apostrophes cannot break the statement.
            if (J.getJSONObject(0).has("rate")) {
                rate = jsonObject.getInt("rate");
                jsonObject.remove("rate");
                notidatabase.executeNonQuery("replace into notification(data,type,logo,date,user_id,bm_id,seen ,rate) values " +
                        "('" + s.replace("'", "''") + "','" + type.replace("'", "''") + "','" + logo.replace("'", "''") + "','" + date.replace("'", "''") + "'," + id + "," + bmId + "," + seen + "," + rate + ")");
            } else
                notidatabase.executeNonQuery("insert or ignore into notification(data,type,logo,date,user_id,bm_id,seen) values " +
                        "('" + s.replace("'", "''") + "','" + type.replace("'", "''") + "','" + logo.replace("'", "''") + "','" + date.replace("'", "''") + "'," + id + "," + bmId + "," + seen + ")");
        }catch (Exception e){

        }
        notidatabase.closedb();
    }

    /**
     * s must be in Date.toString form ("EEE MMM dd HH:mm:ss zzz yyyy"), because new Date(String)
     * parses it and split fields 0–3 are reused. On the same day the result depends on the
     * clock-time difference in minutes: 125 gives "2" plus hoursago, 60 gives one hour, 2–59 give
     * minutes, 1 gives one minute, and 0 or less gives just now. Later days give yesterday, then a
     * weekday abbreviation for up to six days, then "MMM dd", each followed by HH:mm.
     */
    static String formattime(String s, Context context) {
        Date now = new Date();
        Date d = new Date(s);
        String[] nowParts = now.toString().split(" ");
        String[] oldParts = s.split(" ");
        // Whole calendar days between the two dates, across month and year ends.
        int day = Math.abs(Math.round((new Date(now.getYear(), now.getMonth(), now.getDate()).getTime()
                - new Date(d.getYear(), d.getMonth(), d.getDate()).getTime()) / 86400000f));
        if (day == 0) {

            int min = difftimes(nowParts[3], oldParts[3]);
            if (min > 60)
                return min / 60 + context.getString(R.string.hoursago);
            if (min == 60)
                return "1" + context.getString(R.string.hourago);
            if (min > 1)
                return min + context.getString(R.string.minsago);
            if (min > 0)
                return "1" + context.getString(R.string.minago);
            return context.getString(R.string.justnow);
        }
        if (day == 1)
            return context.getString(R.string.yesterday) + oldParts[3].substring(0, 5);
        if (day < 7)
            return oldParts[0] + context.getString(R.string.att) + oldParts[3].substring(0, 5);
        return oldParts[1] + " " + oldParts[2] + context.getString(R.string.att) + oldParts[3].substring(0, 5);
    }

    /**
     * Converts both "HH:mm:ss" strings to minutes past midnight and ignores seconds: "14:05:59"
     * against "13:50:00" gives 845 − 830 = 15.
     */
    private static int difftimes(String cur, String old) {
        String[] curParts = cur.split(":");
        String[] oldParts = old.split(":");

        return Integer.parseInt(curParts[0]) * 60 + Integer.parseInt(curParts[1]) - (Integer.parseInt(oldParts[0]) * 60 + Integer.parseInt(oldParts[1]));

    }
}

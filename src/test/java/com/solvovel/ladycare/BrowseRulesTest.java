/*
 * Checks what the browse tests depend on. cachedDate reads the local images table that icon loads
 * write. ImgRequest takes the local copy only when its stored date matches the one asked for.
 * Picasso loads must still arrive after the singleton is reset and memory is collected. Empty
 * replies switch each screen to its nodata view or toast. One-row replies that lack fields, or
 * have empty prices or pictures, must still give every adapter a view.
 */
package com.solvovel.ladycare;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What the browse jobs rest on: the icon cache, the screens' answers to empty replies, and rows of
 * replies that lack a field.
 */
public class BrowseRulesTest extends AppTest {

    /**
     * Opens the app's DataUse database and returns the cached lastmodified for an image URL, or
     * null when no row exists. The database is closed before returning, so polling in waitFor
     * leaves nothing open.
     */
    static String cachedDate(Activity a, String name) {
        DataUse db = new DataUse(a);
        db.createAndOpen();
        Cursor c = db.executeQuery("select lastmodified from images where name='" + name + "'");
        String date = c.moveToFirst() ? c.getString(0) : null;
        db.closedb();
        return date;
    }

    @Test
    public void iconsComeFromTheCacheUntilTheirCategoryChanges() throws Exception {
        storeClient();
        String hair = "http://127.0.0.1:18765/img/hair.png", old = "2024-01-01 00:00:00", changed = "2025-02-02 10:00:00";
        HomeMenu home = start(HomeMenu.class);
        waitFor(() -> old.equals(cachedDate(home, hair)));
        ImageView view = new ImageView(home);
        // A matching date makes ImgRequest use the local copy at once, so the view already has a
        // bitmap. A different date marks it as not local.
        assertTrue(new ImgRequest(hair, home, view, old).fromlocal);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertFalse(new ImgRequest(hair, home, new ImageView(home), changed).fromlocal);

        // Changing the category's updated stamp makes the next HomeMenu reload the icon and store
        // the new stamp.
        service.find("categories", 1).put("updated", changed);
        HomeMenu again = start(HomeMenu.class);
        waitFor(() -> changed.equals(cachedDate(again, hair)));
    }

    /**
     * A business page that is the first screen of a new process shows its gallery; Picasso holds its
     * targets weakly, yet a picture still loading when memory is reclaimed arrives.
     */
    @Test
    public void picturesArriveOnAFirstScreenAndThroughGarbageCollection() throws Exception {
        // Clearing Picasso's static singleton by reflection makes the next use build a fresh
        // instance, as on the first screen of a new process.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        storeClient();
        Uniquenessname page = BrowseJobsTest.business("1", "1", "Rose Salon", "salon");
        Slider slider = (Slider) page.getFragmentManager().findFragmentById(R.id.slider);
        ImageView current = (ImageView) slider.getView().findViewById(R.id.currentimg);
        waitFor(() -> current.getScaleType() == ImageView.ScaleType.FIT_XY);
        // A new gallery and a new icon row start loads that are still pending when System.gc runs.
        slider.setImages("[{\"full_image_path\":\"http://127.0.0.1:18765/img/rose_new.png\",\"bg_selected\":1}]");
        String icon = "http://127.0.0.1:18765/img/hair_new.png";
        GridView grid = new GridView(page);
        View row = new ServiceAdapter("[{\"sc_id\":1,\"sc_name\":\"Hair\",\"full_icon_path\":\"" + icon
                + "\",\"sc_lastupdate\":\"x\"}]", page, true).getView(0, null, grid);
        System.gc();
        waitFor(() -> current.getScaleType() == ImageView.ScaleType.FIT_XY);
        // The icon's cached date is the row's sc_lastupdate, "x".
        waitFor(() -> "x".equals(cachedDate(page, icon)));
        assertTrue(((ImageView) row.findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void emptyRepliesShowTheirNoDataViews() throws Exception {
        // Logs in without storeClient, so the home and provider requests are expected to come back
        // empty.
        Functions.login(RuntimeEnvironment.getApplication(), "1", 2);
        HomeMenu home = start(HomeMenu.class);
        waitFor(() -> home.findViewById(R.id.nodata).isShown());
        Robolectric.buildActivity(Providers.class, new Intent().putExtra("id", "1").putExtra("title", "Hair")).setup();
        waitFor(() -> ShadowToast.showedToast(home.getString(R.string.noproviders)));

        JSONObject rose = service.find("businesses", 1);
        // Empties the gallery, about, website and lat of business 1, and lists seven entries in
        // off, so every tab has nothing to show.
        rose.put("gallery", new JSONArray()).put("off", new JSONArray("[1,2,3,4,5,6,7]"))
                .put("about", "").put("website", "").put("lat", "");
        Uniquenessname page = BrowseJobsTest.business("1", "1", "Rose Salon", "salon");
        Slider slider = (Slider) page.getFragmentManager().findFragmentById(R.id.slider);
        // The slider hides its next button once it has loaded an empty gallery.
        waitFor(() -> !slider.getView().findViewById(R.id.nxt).isShown());
        assertTrue(slider.images.isEmpty());
        RadioGroup tabs = (RadioGroup) page.findViewById(R.id.rdogrp);
        tabs.findViewById(R.id.hrs).performClick();
        assertTrue(BrowseJobsTest.tab(page, Hours.class).getView().findViewById(R.id.nodata).isShown());
        tabs.findViewById(R.id.abt).performClick();
        assertTrue(BrowseJobsTest.tab(page, About.class).getView().findViewById(R.id.nodata).isShown());
        tabs.getChildAt(3).performClick();
        assertTrue(BrowseJobsTest.tab(page, Map.class).getView().findViewById(R.id.nodata).isShown());
    }

    /** A row whose reply lacks a field, an empty price or an empty picture still shows. */
    @Test
    public void rowsOfIncompleteRepliesStillShow() throws Exception {
        storeClient();
        Host host = start(Host.class);
        // Booking fields shared by the appointments and history rows. bm_total is an empty string.
        String booking = "bm_id:1,business_id:1,business_name:Rose,business_profileimage_path:p,bm_total:'',b_salonservice:1,"
                + "b_homeservice:0,b_area_id:1,";
        CertainOffer offer = Robolectric.buildActivity(CertainOffer.class,
                new Intent().putExtra("offerid", "1").putExtra("categoryid", "-1").putExtra("title", "O")).setup().get();
        ProviderServices services = (ProviderServices) BrowseJobsTest.tab(BrowseJobsTest.business("1", "1", "Rose Salon", "salon"),
                ProviderServices.class);
        // org.json accepts unquoted keys and single-quoted values. Each one-row reply omits fields
        // the adapter may read or leaves a price or path empty.
        BaseAdapter[] adapters = {
                new ServiceAdapter("[{sc_id:1,sc_name:Hair,full_icon_path:i}]", host, true),
                new CategoryOffersAdapter("[{offer_id:1,business_id:1,offer_name:O,business_name:Rose,offer_image_path:o,"
                        + "business_profileimage_path:p,new_price:'',c_currency:JOD,service_name:S}]", host, true),
                new AppointsAdapter("[{" + booking + "booking_date:'2026-01-01',booking_time:'10:00:00',bm_state:1,booking_type:salon}]", host),
                new HistoryAdapter("[{" + booking + "bm_rate:0,bm_state:2,bm_ended_date:'2026-01-01 10:00:00'}]", host),
                new ProvidersAdapter("[{b_id:1,b_name:Rose,cover_image:c,full_profile_path:p,b_salonservice:1,b_homeservice:0}]", host),
                new OtherOffersAdapter("[{offer_id:2,offer_name:O}]", offer),
                new SubProviderOfferAdapter("[{sod_id:1,service_id:1,service_name:S,service_duration:'00:30:00',c_currency:JOD}]",
                        offer, 1, 1, "O", "Rose", "salon"),
                new SubProviderServiceAdapter("[{service_id:1,service_name:S,service_price:'',duration_name:'00:30:00',"
                        + "service_price_before_fees:''}]", services, 1, "Rose", "salon")};
        for (BaseAdapter adapter : adapters)
            assertNotNull(adapter.getClass().getSimpleName(), adapter.getView(0, null, new GridView(host)));

        // Removes the ended notification's picture URL so its row is built with an empty picture.
        Functions.receiveNoti(NotificationJobsTest.ENDED.replace("http://127.0.0.1:18765/img/pearl.png", ""),
                RuntimeEnvironment.getApplication(), "1", new Date().toString());
        ListView notes = ((Notifications) start(Notifications.class)).lv;
        assertNotNull(notes.getAdapter().getView(0, null, notes));
    }
}

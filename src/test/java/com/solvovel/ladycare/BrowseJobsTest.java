/*
 * Walks the browse screens against the test service. HomeMenu's category grid opens Providers, a
 * provider row opens the business page Uniquenessname, and that page shows its tabs and gallery.
 * Ticking services there fills the shared cart in Functions. Helpers build a business page from
 * intent extras, wait for a tab fragment in tabcontent, and reach a category's service list. The
 * last test shows the EmptyCart dialog, raised when a second business's service is ticked, either
 * keeping the cart or replacing it.
 */
package com.solvovel.ladycare;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home menu, providers, a business page and the cart filled from its services. */
public class BrowseJobsTest extends AppTest {

    static Uniquenessname business(String id, String category, String name, String place) {
        Intent i = new Intent().putExtra("providerid", id).putExtra("servicesid", category)
                .putExtra("B_name", name).putExtra("B_place", place);
        // setup() takes the activity through create, start and resume, so the page's first
        // requests are already made.
        return org.robolectric.Robolectric.buildActivity(Uniquenessname.class, i).setup().get();
    }

    static Fragment tab(Uniquenessname page, Class<?> type) {
        // Tab fragments are swapped in asynchronously. The wait ends once tabcontent holds the
        // wanted type.
        waitFor(() -> type.isInstance(page.getFragmentManager().findFragmentById(R.id.tabcontent)));
        return page.getFragmentManager().findFragmentById(R.id.tabcontent);
    }

    /** The service list of category row i of the services tab. */
    static ListView services(Uniquenessname page, int i) {
        ProviderServices tab = (ProviderServices) tab(page, ProviderServices.class);
        // Each category row of the services tab nests its own ListView, subb, of services.
        return (ListView) tab.lv.getChildAt(i).findViewById(R.id.subb);
    }

    static void tick(ListView list, int i) {
        // A row built with no convertView still has working add listeners, so clicking it changes
        // the cart as a shown row would.
        list.getAdapter().getView(i, null, list).findViewById(R.id.add).performClick();
    }

    /** Ticks the first service of list on page and gives the EmptyCart dialog that asks. */
    static View ask(Uniquenessname page, ListView list) {
        tick(list, 0);
        // EmptyCart appears under tag "tagg" only when the cart already holds another business's
        // services.
        waitFor(() -> page.getFragmentManager().findFragmentByTag("tagg") != null);
        return ((EmptyCart) page.getFragmentManager().findFragmentByTag("tagg")).getView();
    }

    @Test
    public void homeMenuShowsAreaCategoriesWithCachedIconsAndOpensProviders() {
        storeClient();
        HomeMenu home = start(HomeMenu.class);
        GridView grid = (GridView) home.findViewById(R.id.menu);
        // The four area categories arrive asynchronously and are listed in order: Hair first, Spa
        // last.
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("Hair", text(grid.getChildAt(0), R.id.name));
        assertEquals("Spa", text(grid.getChildAt(3), R.id.name));
        assertEquals(home.getString(R.string.appoints), ((Button) home.findViewById(R.id.appoints)).getText());
        // Each icon's cached lastmodified must equal its category's update stamp. BrowseRulesTest
        // shows the stamp changing when the category's updated field changes.
        for (String icon : new String[]{"hair", "nails", "makeup", "spa"})
            waitFor(() -> "2024-01-01 00:00:00".equals(BrowseRulesTest.cachedDate(home, "http://127.0.0.1:18765/img/" + icon + ".png")));

        GridView offers = (GridView) start(SpecialOffers.class).findViewById(R.id.menu);
        waitFor(() -> offers.getChildCount() == 3);
        // Child 2 is Makeup, so Providers opens with id "3" and that title.
        grid.getChildAt(2).performClick();
        Providers providers = next(home, Providers.class);
        assertEquals("3", providers.id);
        assertEquals("Makeup", text(providers, R.id.title));
    }

    @Test
    public void homeMenuWithoutBookingsSaysNoAppointments() throws Exception {
        storeClient();
        // With these two bookings moved to states 2 and 3, the appointments button falls back to
        // noappoints.
        service.find("bookings", 1).put("state", 2);
        service.find("bookings", 2).put("state", 3);
        HomeMenu home = start(HomeMenu.class);
        Button appoints = (Button) home.findViewById(R.id.appoints);
        waitFor(() -> appoints.getText().toString().equals(home.getString(R.string.noappoints)));
    }

    @Test
    public void providersListsCategoryBusinessesOfTheAreaAndOpensOne() {
        storeClient();
        Providers providers = org.robolectric.Robolectric.buildActivity(Providers.class,
                new Intent().putExtra("id", "1").putExtra("title", "Hair")).setup().get();
        ListView lv = providers.lv;
        waitFor(() -> lv.getChildCount() == 2);
        View rose = lv.getChildAt(0), pearl = lv.getChildAt(1);
        assertEquals("Rose Salon", text(rose, R.id.details));
        assertEquals("4.5", text(rose, R.id.rate));
        // The home icon shows only for a business that offers home service. Rose Salon is
        // salon-only, and Pearl Spa's page opens with place "both".
        assertEquals(View.GONE, rose.findViewById(R.id.home).getVisibility());
        assertEquals("Pearl Spa", text(pearl, R.id.details));
        assertEquals(View.VISIBLE, pearl.findViewById(R.id.home).getVisibility());

        pearl.performClick();
        Uniquenessname page = next(providers, Uniquenessname.class);
        // B_id and S_id come from the provider and from the category id "1" the list was opened
        // with.
        assertEquals("3 1 both", page.B_id + " " + page.S_id + " " + page.B_place);
        assertEquals("Pearl Spa", text(page, R.id.title));
    }

    @Test
    public void businessPageShowsGallerySelectedFirstAndFillsEachTab() {
        storeClient();
        Uniquenessname page = business("1", "2", "Rose Salon", "salon");
        Slider slider = (Slider) page.getFragmentManager().findFragmentById(R.id.slider);
        // The selected gallery picture is listed first (rose2 before rose1).
        waitFor(() -> slider.images.size() == 3);
        assertTrue(slider.images.get(0).endsWith("/rose2.png"));
        assertTrue(slider.images.get(1).endsWith("/rose1.png"));
        ImageView shown = (ImageView) slider.getView().findViewById(R.id.currentimg);
        // The scale type turns FIT_XY once a picture is set, which these tests use as the sign the
        // load finished.
        waitFor(() -> shown.getScaleType() == ImageView.ScaleType.FIT_XY);

        // the services tab opens the category the page was opened for
        ProviderServices services = (ProviderServices) tab(page, ProviderServices.class);
        assertEquals(2, services.lv.getChildCount());
        assertEquals("Nails", text(services.lv.getChildAt(1), R.id.servicename));
        // The page was opened for category "2", so row 1 (Nails) starts checked and row 0 does
        // not.
        assertTrue(services.checkBoxes.get(1).isChecked());
        assertFalse(services.checkBoxes.get(0).isChecked());
        ListView nails = services(page, 1);
        View manicure = nails.getAdapter().getView(0, null, nails);
        assertEquals("Manicure 12.0 00:30", text(manicure, R.id.name) + " " + text(manicure, R.id.price) + " " + text(manicure, R.id.time));

        RadioGroup tabs = (RadioGroup) page.findViewById(R.id.rdogrp);
        tabs.findViewById(R.id.hrs).performClick();
        ListView hours = ((Hours) tab(page, Hours.class)).lv;
        // One row per weekday, Sunday first.
        assertEquals(7, hours.getAdapter().getCount());
        View sunday = hours.getAdapter().getView(0, null, hours);
        assertEquals("Sunday 09:00 AM 9:00 PM", text(sunday, R.id.day) + " " + text(sunday, R.id.from) + " " + text(sunday, R.id.to));

        tabs.findViewById(R.id.abt).performClick();
        View about = tab(page, About.class).getView();
        assertEquals("A family salon in the city centre.", text(about, R.id.abt));
        assertEquals("http://rose.example.com", text(about, R.id.web));

        // The map tab is reached by its position in the group.
        tabs.getChildAt(3).performClick();
        Map map = (Map) tab(page, Map.class);
        assertEquals(31.9539, map.location.latitude, 1e-6);
        assertEquals(View.GONE, map.getView().findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void tickingServicesFillsTheCartAndAnotherBusinessAsksToEmptyIt() {
        storeClient();
        Uniquenessname rose = business("1", "1", "Rose Salon", "salon");
        ListView hair = services(rose, 0);
        tick(hair, 1);
        // After one tick each list holds one entry: service id 2, -1 and price 45.
        assertEquals("[2] [-1] [45]", Functions.currentCard + " " + Functions.specialoffer + " " + Functions.oldCardPrice);
        assertEquals(1, Functions.chosenProvider);
        assertEquals("+1", text(rose, R.id.cart_badge));
        assertEquals(rose.getString(R.string.onebooked), text(rose, R.id.booked));
        // Ticking a second service appends its id, keeping the order of ticks.
        tick(hair, 0);
        assertEquals("[2, 1]", Functions.currentCard.toString());
        assertEquals("+2", text(rose, R.id.cart_badge));

        Uniquenessname glow = business("2", "3", "Home Glow", "home");
        // Cancel leaves the first business's cart untouched.
        ask(glow, services(glow, 1)).findViewById(R.id.cancel).performClick();
        waitFor(() -> glow.getFragmentManager().findFragmentByTag("tagg") == null);
        assertEquals("[2, 1]", Functions.currentCard.toString());
        // Clear replaces the cart with the new service 4 and switches the chosen provider and
        // place to Home Glow.
        ask(glow, services(glow, 1)).findViewById(R.id.clear).performClick();
        assertEquals("[4]", Functions.currentCard.toString());
        assertEquals(2, Functions.chosenProvider);
        assertEquals("home", Functions.chosenProviderplace);
        assertEquals("+1", text(glow, R.id.cart_badge));
    }
}

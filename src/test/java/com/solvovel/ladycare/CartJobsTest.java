/*
 * Covers the cart screen, CartActivity, between a business page and the booking form. tick opens
 * Uniquenessname as Providers would and ticks (category, service) pairs. cart opens CartActivity
 * from the page's cart icon, and order binds a payment service, presses continue and hands the
 * cart's result back to the page, which starts OrderDetails. BookingJobsTest reuses these three
 * helpers. The tests check the listed total as rows are unticked, the clear button and the
 * continue checks.
 */
package com.solvovel.ladycare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentero.mobile.connect.service.ConnectService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart lists its items and total and leads to the booking form. */
public class CartJobsTest extends AppTest {

    /** Opens a business page as Providers does and ticks rows (category, service) of its services tab. */
    static Uniquenessname tick(String id, String name, String place, int... rows) {
        // servicesid "0" opens the page without a preselected category.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Uniquenessname.class).putExtra("providerid", id)
                .putExtra("servicesid", "0").putExtra("B_name", name).putExtra("B_place", place);
        Uniquenessname page = Robolectric.buildActivity(Uniquenessname.class, it).setup().get();
        waitFor(() -> page.getFragmentManager().findFragmentById(R.id.tabcontent) instanceof ProviderServices);
        LinearLayout cats = ((ProviderServices) page.getFragmentManager().findFragmentById(R.id.tabcontent)).lv;
        // rows is read in (category, service) pairs, so its length must be even.
        for (int i = 0; i < rows.length; i += 2) {
            ListView list = (ListView) cats.getChildAt(rows[i]).findViewById(R.id.subb);
            list.getAdapter().getView(rows[i + 1], null, list).findViewById(R.id.add).performClick();
        }
        return page;
    }

    /** Opens the cart from the page's cart icon. */
    static CartActivity cart(Uniquenessname page) {
        page.findViewById(R.id.cart).performClick();
        return next(page, CartActivity.class);
    }

    static String total(CartActivity cart) {
        return ((TextView) cart.findViewById(R.id.total)).getText().toString();
    }

    static View row(CartActivity cart, int i) {
        ListView lv = (ListView) cart.findViewById(R.id.lv);
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Continues from the cart and hands its result to the page, which opens OrderDetails. */
    static OrderDetails order(Uniquenessname page, CartActivity cart) {
        // Registers a ConnectService binder so the booking form's bindService call connects under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(page, ConnectService.class), new ConnectService().onBind(null));
        cart.findViewById(R.id.continuee).performClick();
        waitFor(cart::isFinishing);
        ShadowActivity s = shadowOf(cart);
        // Feeds the cart's result to the page. The page then starts OrderDetails, which next()
        // picks up.
        shadowOf(page).receiveResult(new Intent(page, CartActivity.class), s.getResultCode(), s.getResultIntent());
        return next(page, OrderDetails.class);
    }

    @Test
    public void cartListsItemsAndTotalAndContinueOpensOrderDetails() {
        storeClient();
        Uniquenessname page = tick("1", "Rose Salon", "salon", 0, 0, 1, 0);
        CartActivity cart = cart(page);
        assertEquals(2, ((ListView) cart.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals("Manicure", ((TextView) row(cart, 1).findViewById(R.id.name)).getText().toString());
        // 20.0 for the first hair service plus 12.0 for Manicure.
        assertEquals("32.0", total(cart));
        ((CheckBox) row(cart, 1).findViewById(R.id.add)).setChecked(false);
        assertEquals("20.0", total(cart));
        OrderDetails order = order(page, cart);
        assertEquals("Rose Salon", ((TextView) order.findViewById(R.id.providername)).getText().toString());
        // The unticked row is gone from the shared cart once continue is pressed.
        assertEquals(1, Functions.currentCard.size());
    }

    @Test
    public void clearEmptiesTheCart() {
        storeClient();
        Uniquenessname page = tick("1", "Rose Salon", "salon", 0, 0);
        CartActivity cart = cart(page);
        cart.findViewById(R.id.clear).performClick();
        assertTrue(cart.isFinishing());
        // Clear finishes the cart with RESULT_CANCELED and no data. The page then hides its cart
        // icon and resets the chosen provider to -1.
        shadowOf(page).receiveResult(new Intent(page, CartActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, page.findViewById(R.id.cart).getVisibility());
        assertEquals(0, Functions.currentCard.size());
        assertEquals(-1, Functions.chosenProvider);
    }

    @Test
    public void continueShowsTheMinimumOrAsksForAService() {
        storeClient();
        CartActivity cart = cart(tick("2", "Home Glow", "home", 0, 0));
        cart.findViewById(R.id.continuee).performClick();
        // Home Glow's minimum is 30, and the single ticked service is below it, so the cart stays
        // open.
        String minimum = cart.getString(R.string.Total_must_be_more_than_or_equal) + "30";
        waitFor(() -> minimum.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cart.isFinishing());
        ((CheckBox) row(cart, 0).findViewById(R.id.add)).setChecked(false);
        cart.findViewById(R.id.continuee).performClick();
        // With every row unticked, continue asks for a service (noorder) instead.
        assertEquals(cart.getString(R.string.noorder), toast());
    }
}

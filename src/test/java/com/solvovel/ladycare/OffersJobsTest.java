/*
 * Drives the offer screens after storeClient and checks what each screen shows and where a tap
 * leads. The first test goes from the SpecialOffers category grid to CategoryOffers and then to
 * one CertainOffer page, whose list holds the offer's services followed by an other-offers row.
 * The second test starts CategoryOffers from an intent, adds one service, and checks the cart
 * values kept in Functions' static fields. It then follows the other-offers row and the about
 * button. The third test opens an offer whose about button only shows a toast.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Special offers, their categories, one offer's page, its services and other offers. */
public class OffersJobsTest extends AppTest {

    @Test
    public void offersLeadFromCategoriesToAnOfferPage() {
        storeClient();
        SpecialOffers offers = start(SpecialOffers.class);
        GridView grid = (GridView) offers.findViewById(R.id.menu);
        // Waits until all three category cells are built; reading children before the grid fills
        // would find fewer than three.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Hair", text(grid.getChildAt(0), R.id.name));
        assertEquals("Spa", text(grid.getChildAt(2), R.id.name));
        grid.getChildAt(0).performClick();

        CategoryOffers category = next(offers, CategoryOffers.class);
        GridView list = (GridView) category.findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() == 1);
        View summer = list.getChildAt(0);
        // Joins the row's five fields with spaces so one assertion checks them all: details Summer
        // hair, rate Rose Salon, service name Haircut, price 15.0, currency JOD.
        assertEquals("Summer hair Rose Salon Haircut 15.0 JOD", text(summer, R.id.details) + " " + text(summer, R.id.rate) + " "
                + text(summer, R.id.servicename) + " " + text(summer, R.id.price) + " " + text(summer, R.id.currency));
        summer.performClick();

        CertainOffer page = next(category, CertainOffer.class);
        // Three rows: the Hair and Nails services, then the other-offers row.
        waitFor(() -> page.lv.getChildCount() == 3);
        assertEquals("Rose Salon", text(page, R.id.name));
        // Dates count from today, so the test holds on any day: the offer ends 10 days ahead and
        // booking 7 days ahead. The day is padded to two digits, so the 3rd reads 03.
        LocalDate end = LocalDate.now().plusDays(10), bookEnd = LocalDate.now().plusDays(7);
        assertEquals(String.format("%02d", end.getDayOfMonth()), text(page, R.id.day));
        assertEquals(Functions.monthName(end.getMonthValue(), page), text(page, R.id.month));
        assertEquals(page.getString(R.string.bookingends) + String.format("%02d", bookEnd.getDayOfMonth()) + " "
                + Functions.monthName(bookEnd.getMonthValue(), page), text(page, R.id.ends));
        assertEquals(View.GONE, page.findViewById(R.id.homee).getVisibility());
        assertEquals("Hair", text(page.lv.getChildAt(0), R.id.servicename));
        assertEquals("Nails", text(page.lv.getChildAt(1), R.id.servicename));
        // The first service's box is already ticked when the page opens.
        assertTrue(page.checkBoxes.get(0).isChecked());
        assertEquals(page.getString(R.string.otheroffers) + " Rose Salon", text(page.lv.getChildAt(2), R.id.servicename));
    }

    @Test
    public void tickingOfferServicesAddsThemAndOtherOffersAndAboutOpenFromThePage() {
        storeClient();
        // Opening CategoryOffers from an intent with id 2 and title Nails skips the grid; its list
        // then shows two offers.
        CategoryOffers category = Robolectric.buildActivity(CategoryOffers.class,
                new Intent().putExtra("id", "2").putExtra("title", "Nails")).setup().get();
        GridView list = (GridView) category.findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        CertainOffer page = next(category, CertainOffer.class);
        waitFor(() -> page.lv.getChildCount() == 3);
        ListView nails = (ListView) page.lv.getChildAt(1).findViewById(R.id.subb);
        // Builds the first row of the nested list from its adapter instead of reading a laid-out
        // child.
        View manicure = nails.getAdapter().getView(0, null, nails);
        assertEquals("12.0 9.0 00:30", text(manicure, R.id.oldprice) + " " + text(manicure, R.id.newprice) + " "
                + text(manicure, R.id.duration));
        manicure.findViewById(R.id.add).performClick();
        // Each cart value prints as a one-element list: item 3, offer 2, new price 9 as shown on
        // the row, and the offer name.
        assertEquals("[3] [2] [9] [Summer hair]", Functions.currentCard + " " + Functions.specialoffer + " "
                + Functions.newCardPrice + " " + Functions.currentofferName);
        assertEquals(1, Functions.chosenProvider);
        // One added service shows as +1 on the cart badge and as the one-booked message.
        assertEquals("+1", text(page, R.id.cart_badge));
        assertEquals(page.getString(R.string.onebooked), text(page, R.id.booked));

        ListView others = (ListView) page.lv.getChildAt(2).findViewById(R.id.subb);
        assertEquals(1, others.getAdapter().getCount());
        View nailWeek = others.getAdapter().getView(0, null, others);
        assertEquals("Nail week", text(nailWeek, R.id.name));
        nailWeek.performClick();
        back(category, page);
        CertainOffer second = next(category, CertainOffer.class);
        // The tapped other offer is offer 2, whose page lists the Nails service first.
        assertEquals("2", second.offerid);
        waitFor(() -> second.lv.getChildCount() == 2);
        assertEquals("Nails", text(second.lv.getChildAt(0), R.id.servicename));

        second.findViewById(R.id.abt).performClick();
        back(category, second);
        Uniquenessname business = next(category, Uniquenessname.class);
        // The about button opens Uniquenessname for business 1 with place salon.
        assertEquals(1, business.B_id);
        assertEquals("salon", business.B_place);
    }

    @Test
    public void aboutOfABusinessInAnotherAreaOnlySaysSo() {
        storeClient();
        CertainOffer page = Robolectric.buildActivity(CertainOffer.class, new Intent().putExtra("offerid", "5")
                .putExtra("categoryid", "4").putExtra("title", "Dubai glow")).setup().get();
        waitFor(() -> page.lv.getChildCount() == 1);
        assertEquals("Dubai Beauty", text(page, R.id.name));
        page.findViewById(R.id.abt).performClick();
        // A business in another area only gets a toast, and the page stays open, as isFinishing
        // shows.
        assertEquals(page.getString(R.string.Business_different_area), toast());
        assertFalse(page.isFinishing());
    }
}

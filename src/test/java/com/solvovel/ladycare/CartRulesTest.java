/*
 * Checks Functions' cart arithmetic on a cart that is filled through HandleSpinner's click
 * handlers. It covers totals over ticked entries, with and without rounding, analysisCart dropping
 * unticked entries, and ClearCart resetting the cart and the chosen provider. Each test calls
 * fill() first, so the cart holds four ticked entries in a fixed order: three services, then one
 * offer.
 */
package com.solvovel.ladycare;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Functions' cart rules: totals of the ticked entries, rounding, dropping unticked entries, clearing. */
public class CartRulesTest extends AppTest {

    /** Fills the cart as the services and offer rows do: three services, then one offer service. */
    private static void fill() throws Exception {
        HandleSpinner services = new HandleSpinner();
        services.adapt(true, "[" + service(1, "0.1", "0.09") + "," + service(2, "0.2", "0.18") + "," + service(3, "12", "10.91") + "]",
                "service_id", "service_name", "service_price", "duration_name");
        // Each click adds one service in row order, so cart positions 0 to 2 hold service ids 1 to
        // 3.
        for (int i = 0; i < 3; i++)
            services.clicked(i, 1, "Rose Salon", "salon");
        HandleSpinner offer = new HandleSpinner();
        offer.adapt("[{sod_id:7,service_id:1,service_name:Haircut,old_price:'20',new_price:'15',service_duration:'00:45:00',"
                + "c_currency:JD,old_price_before_fees:'18.18',new_price_before_fees:'13.64'}]",
                "sod_id", "service_id", "service_name", "old_price", "new_price", "service_duration", "c_currency");
        // Row 0 is selected before the click, and the click adds the offer as cart entry 3.
        offer.setSelected(0);
        offer.clicked(0, 1, "Rose Salon", "salon", "Summer hair");
        // One tick is added per cart entry, in cart order. The totals and analysisCart read these
        // ticks by index.
        for (int i = 0; i < 4; i++)
            Functions.currentCardApproved.add(true);
    }

    /**
     * Builds one service row in which the price and the price before fees are quoted strings.
     */
    private static String service(int id, String price, String beforeFees) {
        return "{service_id:" + id + ",service_name:S" + id + ",service_price:'" + price + "',duration_name:'00:30:00',"
                + "service_price_before_fees:'" + beforeFees + "'}";
    }

    @Test
    public void totalsCountTickedEntriesAtTheirPrice() throws Exception {
        fill();
        // With rounding, the total is 0.1 + 0.2 + 12 + 15 = 27.3. The offer counts at its new
        // price of 15, not its old price of 20.
        assertEquals(27.3, Functions.gettotalprice(true), 0);
        // gettotalpricef sums the before-fees prices, 0.09 + 0.18 + 10.91 + 13.64 = 24.82, so it
        // is compared within 1e-9.
        assertEquals(24.82, Functions.gettotalpricef(), 1e-9);
        Functions.currentCardApproved.set(2, false);
        Functions.currentCardApproved.set(3, false);
        // Only entries 0 and 1 stay ticked. Unrounded, 0.1 + 0.2 gives the double
        // 0.30000000000000004, and the rounded form below gives 0.3.
        assertEquals(0.30000000000000004, Functions.gettotalprice(false), 0);
        assertEquals(0.3, Functions.gettotalprice(true), 0);
        assertEquals(0.27, Functions.gettotalpricef(), 1e-9);
    }

    @Test
    public void uncheckedEntriesAreDroppedAndClearEmptiesAll() throws Exception {
        fill();
        Functions.currentCardApproved.set(0, false);
        Functions.currentCardApproved.set(1, false);
        Functions.currentCardApproved.set(3, false);
        // Only entry 2, service id 3, is still ticked, so analysisCart keeps it alone.
        Functions.analysisCart();
        assertEquals(Arrays.asList(3), Functions.currentCard);
        // All the parallel lists shrink to the kept entry: old price 12, before-fees price 10.91,
        // and the offer fields empty, 0 or -1.
        assertEquals("[S3] [] [12] [0] [10.91] [0] [-1] [true]", Functions.currentServiceName + " " + Functions.currentofferName + " "
                + Functions.oldCardPrice + " " + Functions.newCardPrice + " " + Functions.oldCardPricef + " "
                + Functions.newCardPricef + " " + Functions.specialoffer + " " + Functions.currentCardApproved);
        // After clearing, the cart lists are empty, the provider id is -1, the provider name is
        // empty and the place is 0.
        Functions.ClearCart();
        assertEquals("[] [] [] -1  0", Functions.currentCard + " " + Functions.currentCardTime + " " + Functions.currentCardApproved
                + " " + Functions.chosenProvider + " " + Functions.chosenProviderName + " " + Functions.chosenProviderplace);
    }
}

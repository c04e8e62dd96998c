/*
 * Runs DataRequest against the service for probe method names and reads back the single outcome
 * that arrives: either a toast or a reply string collected in Host.got. A failure's text selects
 * which string resource is toasted. The splash form turns a failure into an empty reply instead,
 * and Host.toast maps a name to the string resource of that name.
 */
package com.solvovel.ladycare;

import org.junit.Before;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules every call rests on: DataRequest's handling of replies and failures, and toast(String). */
public class DataRequestTest extends AppTest {

    private Host host;

    @Before
    public void host() {
        host = Robolectric.setupActivity(Host.class);
    }

    /** Calls method on the stand-in; one it does not know answers a fault naming it. */
    private String call(String method, boolean splash) {
        SoapObject request = new SoapObject(host.getString(R.string.NAMESPACE), method);
        // Both outcome stores are cleared first, so the count below sees only this call's result.
        host.got.clear();
        ShadowToast.reset();
        if (splash)
            new DataRequest(host, method, request, 5, true).execute();
        else
            new DataRequest(host, method, request, 5).execute();
        waitFor(() -> ShadowToast.shownToastCount() > 0 || !host.got.isEmpty());
        // Every call ends in exactly one outcome: either a toast or one reply, never both.
        assertEquals(1, ShadowToast.shownToastCount() + host.got.size());
        return ShadowToast.shownToastCount() > 0 ? toast() : host.got.get(0);
    }

    @Test
    public void failuresAreSortedByTheirMessage() {
        assertEquals(host.getString(R.string.checknetwork), call("Network_Probe", false));
        assertEquals(host.getString(R.string.networkweak), call("Time_Probe", false));
        assertEquals(host.getString(R.string.errormsg), call("Other_Probe", false));
        // only one flag per call, "network" first
        assertEquals(host.getString(R.string.checknetwork), call("Network_Time_Probe", false));
        // A known method answers with a reply prefixed by the request's code 5 and a colon.
        assertTrue(call("Countries_Get", false).startsWith("5:[{"));
    }

    @Test
    public void splashFormDeliversEmptyInsteadOfAnErrorToast() {
        // The splash form delivers "-1:" where the other form would toast errormsg.
        assertEquals("-1:", call("Other_Probe", true));
        assertEquals("5:[{\"error_msg\":\"true\"}]", call("User_Login_Log", true));
    }

    @Test
    public void toastFallsBackToErrorMessageForAnUnknownName() {
        host.toast("User_not_found");
        assertEquals(host.getString(R.string.User_not_found), toast());
        host.toast("No_such_code");
        // A name with no matching string resource falls back to errormsg.
        assertEquals(host.getString(R.string.errormsg), toast());
    }
}

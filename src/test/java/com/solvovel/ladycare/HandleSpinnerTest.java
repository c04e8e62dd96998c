/*
 * Exercises HandleSpinner's two adapt forms. The provider form reads five keys and also derives a
 * place from b_salonservice and b_homeservice. The prompted form keeps its prompt at position 0
 * and replaces earlier entries on each adapt.
 */
package com.solvovel.ladycare;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** HandleSpinner's overloads the browse screens and the spinners read. */
public class HandleSpinnerTest extends AppTest {

    @Test
    public void providersOverloadTakesThePlaceFromTheServiceFlags() throws Exception {
        HandleSpinner h = new HandleSpinner();
        h.adapt("[{b_id:1,b_name:Rose,cover_image:'',full_profile_path:p1,b_rate:'4.5',b_salonservice:1,b_homeservice:0},"
                + "{b_id:2,b_name:Glow,cover_image:c2,full_profile_path:'',b_rate:'4',b_salonservice:0,b_homeservice:1},"
                + "{b_id:3,b_name:Pearl,cover_image:c3,full_profile_path:p3,b_rate:'3.5',b_salonservice:1,b_homeservice:1}]",
                "b_id", "b_name", "cover_image", "full_profile_path", "b_rate");
        assertEquals(3, h.getcount());
        // Flags 1/0 give salon, 0/1 give home, and 1/1 give both.
        assertEquals("salon home both", h.getplace(0) + " " + h.getplace(1) + " " + h.getplace(2));
        // An empty cover_image reads back as "0", and row 1 shows the same for an empty profile
        // path.
        assertEquals("0 p1 4.5", h.getLogo(0) + " " + h.getPP(0) + " " + h.getRate(0));
        assertEquals("c2 0 Glow", h.getLogo(1) + " " + h.getPP(1) + " " + h.getname(1));
        h.setSelected(2);
        // getId gives the id of the selected row, here b_id 3 at position 2.
        assertEquals(3, (int) h.getId());
    }

    @Test
    public void spinnerOverloadKeepsItsPromptAndReplacesTheEntries() throws Exception {
        HandleSpinner areas = new HandleSpinner("Area");
        areas.adapt("[{a_id:1,a_name:Amman},{a_id:2,a_name:Irbid}]", "a_id", "a_name");
        // Id 2 sits at position 2 because the prompt takes position 0.
        assertEquals(2, areas.getdefaultselected(2));
        areas.adapt("[{a_id:3,a_name:Dubai}]", "a_id", "a_name");
        // The second adapt drops the two earlier areas, so the count of 2 is the prompt plus the
        // one new area.
        assertEquals(2, areas.getcount());
        assertEquals("Area Dubai", areas.getname(0) + " " + areas.getname(1));
        // Nothing is selected, so getId is null.
        assertNull(areas.getId());
        assertEquals(1, areas.getdefaultselected(3));
        // Id 2 is no longer present, so the default falls back to position 0, the prompt.
        assertEquals(0, areas.getdefaultselected(2));
    }
}

/*
 * Entry screen offering sign-up, log-in or guest access; the first two open their own activities
 * for a result. Guest access logs out, starts a country fetch and shows a GuestDialog tagged "tag"
 * that points back to this activity. Every later step arrives through receiveResponse by request
 * code. Code 1 fills the country spinner and refreshes the dialog, and code 3 does the same for
 * areas. Code 4 confirms the choice, stores the guest's area and country, and opens HomeMenu. If
 * the chosen area differs from the stored one and the cart is not empty, it asks about emptying
 * the cart first.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

public class AccessType extends ReceiverActivity {
    /**
     * Spinner state shared with the guest dialog, which is refreshed after each fill; code 4 reads
     * the selected ids from both.
     */
    HandleSpinner countries, areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.access_type);
            countries = new HandleSpinner(getString(R.string.country));
            areas = new HandleSpinner(getString(R.string.area));

            Typeface lob = Typeface.createFromAsset(getAssets(), "fonts/lorab.ttf");
            ((TextView) findViewById(R.id.logotxt)).setTypeface(lob);

            ((Button) findViewById(R.id.signup)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccessType.this, NewAccount.class);
                    startActivityForResult(intent, 1);
                }

            });

            ((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccessType.this, LogIn.class);
                    startActivityForResult(intent, 1);
                }

            });

            ((TextView) findViewById(R.id.guest)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The country request is sent before the dialog is shown. Its answer finds the
                    // dialog through the "tag" lookup in receiveResponse, so the dialog must keep
                    // that tag.
                    getcountries();
                    Functions.logout(AccessType.this);
                    GuestDialog dialog = new GuestDialog();
                    dialog.receiverActivity = AccessType.this;
                    dialog.show(getFragmentManager(), "tag");
                }

            });
        } catch (Exception e) {
            Functions.error(this, "AccessType", "3", e.getMessage());
        }
    }

    void getcountries() {
        try {
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "Countries_Get");
            // Request code 1 routes the country list back to case 1 of receiveResponse.
            new DataRequest(this, "Countries_Get", request, 1).execute();
        } catch (Exception e) {
            Functions.error(this, "NewAccount", "55", e.getMessage());
        }
    }

    @Override
    void receiveResponse(String response, int rcode) {
        super.receiveResponse(response, rcode);
        GuestDialog dialog;

        switch (rcode) {
            case 1:
                try {
                    // Each country row supplies its id from "c_id" and its label from "c_name".
                    countries.adapt(response, "c_id", "c_name");
                } catch (Exception e) {
                    Functions.error(this, "NewAccount", "57", e.getMessage());
                }

                // The dialog may already be gone when the answer arrives, so it is updated only if
                // the fragment manager still holds it.
                if (getFragmentManager().findFragmentByTag("tag") != null) {
                    dialog = (GuestDialog) getFragmentManager().findFragmentByTag("tag");
                    dialog.updatecountries();
                }
                break;

            case 3:
                try {
                    // Area rows use "a_id" for the id and "a_name" for the label.
                    areas.adapt(response, "a_id", "a_name");
                } catch (Exception e) {
                    Functions.error(this, "NewAccount", "60", e.getMessage());
                }

                if (getFragmentManager().findFragmentByTag("tag") != null) {
                    dialog = (GuestDialog) getFragmentManager().findFragmentByTag("tag");
                    dialog.updatecities();
                }
                break;

            // Confirmation needs both a country and an area selected; a missing one shows a toast
            // and leaves the dialog open.
            case 4:
                if (countries.getId() == null) {
                    toast(R.string.choosec);
                    return;
                }

                if (areas.getId() == null) {
                    toast(R.string.Please_enter_area);
                    return;
                }

                if (getFragmentManager().findFragmentByTag("tag") != null)
                    ((GuestDialog) getFragmentManager().findFragmentByTag("tag")).dismiss();

                // A stored area of -1 means no area is saved yet, so there is no cart to clash
                // with and the guest goes straight to HomeMenu.
                if (Functions.getArea(this) == -1) {
                    Functions.guest(this, areas.getId(), countries.getId());
                    Intent i = new Intent(this, HomeMenu.class);
                    finish();
                    startActivity(i);
                    return;
                }

                // Switching area with a non-empty cart asks to empty it first
                if (Functions.getArea(this) != areas.getId() && Functions.currentCard.size() > 0) {
                    // The cart dialog gets i=0 and service=false, is tagged "tagg", and leaves
                    // this activity open instead of navigating.
                    EmptyCart dialog2 = new EmptyCart();
                    Bundle b = new Bundle();
                    b.putInt("i", 0);
                    b.putBoolean("service", false);
                    dialog2.setArguments(b);
                    dialog2.show(getFragmentManager(), "tagg");
                } else {
                    Functions.guest(this, areas.getId(), countries.getId());
                    Intent i = new Intent(this, HomeMenu.class);
                    finish();
                    startActivity(i);
                }
                break;

            default:
                break;
        }
    }
}

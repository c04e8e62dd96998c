/*
 * Builds a scrolling page of service categories from the "response" JSON argument, with one
 * expandable row per category. Each row holds a list of sub-services fed by
 * SubProviderServiceAdapter. A row's checkbox drives its expansion, and checking one unchecks the
 * others, so at most one row is open. The row whose id matches the "chosen" argument is opened
 * during creation and scrolled into view once the view exists. declareBookedServices briefly shows
 * how many items Functions.currentCard holds and refreshes the activity's action bar badge.
 */
package com.solvovel.ladycare;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProviderServices extends Fragment {

    View rootView;
    HandleSpinner arrays;
    /**
     * Holds each row's checkbox in row order so radiobuttons can uncheck all but one.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    LinearLayout lv;
    /**
     * The row matching the "chosen" argument, or null. It is set in onCreateView and read by
     * onViewCreated for the delayed scroll.
     */
    LinearLayout chosen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.servicesofcertain, container, false);
            lv = (LinearLayout) rootView.findViewById(R.id.lv);
        } catch (Exception e) {
            Functions.error(this.getActivity(), "ProviderServices", "83", e.getMessage());
        }

        arrays = new HandleSpinner();
        try {
            // Rows come from the category id and name keys. Each row's sub-service data is what
            // getLogo returns for that index, passed to SubProviderServiceAdapter below.
            arrays.adapt(getArguments().getString("response"), "sc_id", "sc_name", "0");
        } catch (Exception e) {
            Functions.error(this.getActivity(), "ProviderServices", "80", e.getMessage());
        }

        try {
            for (int i = 0; i < arrays.getcount(); i++) {
                // The row is inflated against lv only to get its layout params; it is added to lv
                // explicitly further down.
                final LinearLayout service = (LinearLayout) inflater.inflate(R.layout.servicedetailsrow, lv, false);
                ((TextView) service.findViewById(R.id.servicename)).setText(arrays.getname(i));
                ((TextView) service.findViewById(R.id.servicename)).setSelected(true);

                final ListView lista = (ListView) service.findViewById(R.id.subb);
                lista.setAdapter(new SubProviderServiceAdapter(arrays.getLogo(i), this, getArguments().getInt("b_id"), getArguments().getString("B_name"), getArguments().getString("B_place")));
                // The inner ListView sits inside the page's ScrollView, and its touch handling is
                // given to Functions.scrollinside.
                lista.setOnTouchListener(Functions.scrollinside);

                final LinearLayout allsub = ((LinearLayout) service.findViewById(R.id.allsub));
                checkBoxes.add(((CheckBox) service.findViewById(R.id.slide)));

                ((CheckBox) service.findViewById(R.id.slide)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checking a box first unchecks every other row, whose listeners then
                        // collapse those rows. The open height is bigrowheight times the
                        // sub-service count, capped at 3: with 5 sub-services and a 60 px row it
                        // opens to 180 px.
                        if (b) {
                            radiobuttons(((CheckBox) service.findViewById(R.id.slide)));
                            Functions.expand(allsub, (int) (getResources().getDimension(R.dimen.bigrowheight) * (lista.getCount() <= 3 ? lista.getCount() : 3)));
                        } else {
                            Functions.collapse(allsub);
                        }
                    }
                });

                // Tapping anywhere on the row toggles its checkbox, which in turn fires the
                // listener above.
                service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.slide);
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });

                lv.addView(service);
                // performClick runs after the row is added and its listeners are set, so the
                // matching row opens as soon as it is built. If several ids match, chosen keeps
                // the last one.
                if (arrays.ids.get(i) == getArguments().getInt("chosen")) {
                    chosen = service;
                    chosen.performClick();
                }
            }
        } catch (Exception e) {
            Functions.error(this.getActivity(), "ProviderServices", "81", e.getMessage());
        }

        try {
            ((Uniquenessname) getActivity()).Actionbarbadge();
        } catch (Exception e) {
            Functions.error(this.getActivity(), "ProviderServices", "82", e.getMessage());
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The scroll waits 500 ms after the view is created, so the chosen row has a laid-out
        // position to scroll to.
        if (chosen != null) {
            ((ScrollView) rootView.findViewById(R.id.scroller)).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) rootView.findViewById(R.id.scroller)).smoothScrollTo(0, chosen.getTop());
                }
            }, 500);
        }
    }

    /**
     * Shows a bar with the count of Functions.currentCard, expands it to one row height, then
     * collapses it 1.5 seconds later and refreshes the badge again. rootView must already exist.
     */
    void declareBookedServices() {
        final TextView bar = (TextView) rootView.findViewById(R.id.booked);
        try {
            ((Uniquenessname) getActivity()).Actionbarbadge();
            // Exactly one item uses the onebooked string. Any other count, zero included, is put
            // in front of morebooked; for example, 3 gives "3" followed by that string.
            if (Functions.currentCard.size() == 1) {
                bar.setText(getString(R.string.onebooked));
            } else {
                bar.setText(Functions.currentCard.size() + getString(R.string.morebooked));
            }
            Functions.expand(bar, (int) getResources().getDimension(R.dimen.rowheight));
        } catch (Exception e) {
            Functions.error(this.getActivity(), "ProviderServices", "85", e.getMessage());
        }
        try {
            // The delayed task calls this fragment's Actionbarbadge, which checks for a null
            // activity, because the fragment may have left its activity by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Functions.collapse(bar);
                    Actionbarbadge();
                }
            }, 1500);
        } catch (Exception e) {
            Functions.error(this.getActivity(), "ProviderServices", "84", e.getMessage());
        }
    }

    /**
     * Null-checks the activity before updating its badge, so it does nothing when the fragment has
     * no activity.
     */
    public void Actionbarbadge() {
        try {
            Uniquenessname activity = (Uniquenessname) getActivity();
            if (activity != null) activity.Actionbarbadge();
        } catch (Exception e) {
            Functions.error(this.getActivity(), "ProviderServices", "86", e.getMessage());
        }
    }

    /**
     * Unchecks every box except param, compared by identity. Boxes that are already unchecked are
     * skipped, so their listeners do not fire again.
     */
    private void radiobuttons(CheckBox param) {
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i) != param && checkBoxes.get(i).isChecked())
                checkBoxes.get(i).setChecked(false);
        }
    }
}

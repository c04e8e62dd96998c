/*
 * Fragment that lists opening hours from the "response" string in its arguments, using
 * HoursAdapter. Up and down arrows step the list one row and hide at either end. A response under
 * 3 characters, or any failure while building, shows the no-data panel instead.
 */
package com.solvovel.ladycare;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

public class Hours extends Fragment {
    ListView lv;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hours, container, false);
        try {
            lv = (ListView) view.findViewById(R.id.lv);
            // Missing arguments throw here and fall through to the no-data panel in the catch.
            String response =getArguments().getString("response");

                // Under 3 characters counts as empty, such as "[]"; the arrows then get no
                // listeners.
                if (response.length() < 3) {
                    view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    return view;
                }
                lv.setAdapter(new HoursAdapter(response, (ReceiverActivity) getActivity()));
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Up hides only while the first row is at the top.
                    if (firstVisibleItem == 0) {
                        ((ImageView) view.findViewById(R.id.up)).setVisibility(View.GONE);
                    } else {
                        ((ImageView) view.findViewById(R.id.up)).setVisibility(View.VISIBLE);
                    }
                    // Down hides once first visible plus visible count reaches the total, for
                    // example 4 + 6 = 10 of 10.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        ((ImageView) view.findViewById(R.id.down)).setVisibility(View.GONE);
                    } else {
                        ((ImageView) view.findViewById(R.id.down)).setVisibility(View.VISIBLE);
                    }
                }
            });
            ((ImageView) view.findViewById(R.id.up)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Steps to one row before the first visible; at the top this is -1 and the tap
                    // does nothing.
                    int position = lv.getFirstVisiblePosition() - 1;
                    if (position > -1)
                        lv.setSelection(position);
                }
            });
            ((ImageView) view.findViewById(R.id.down)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = lv.getLastVisiblePosition() + 1;
                    if (position < lv.getCount())
                        lv.setSelection(position);
                }
            });
        } catch (Exception ee) {
            // Errors are logged under code 40, and the view is still returned so the fragment
            // shows the no-data panel.
            view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            Functions.error(getActivity(), "Hours", "40", ee.getMessage());
            return view;
        }
        return view;
    }
}

/*
 * Lists the user's bookings for today or for later, chosen with a radio group. Each change of the
 * radio selection, and each return to the screen through onRestart, sends a new request. The
 * answer replaces the list adapter. Up and down arrows appear only while more rows are hidden in
 * that direction, and tapping one moves the list by one row. A tapped row comes back through
 * receiveResponse with code 3 and opens CertainAppointment with the row's joined fields.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Appointments extends ReceiverActivity {
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigationDrawerFragment.mCurrentSelectedPosition = 3;
		setContentView(R.layout.appointments, true, true);
		lv = (ListView) findViewById(R.id.lv);

		((RadioGroup) findViewById(R.id.rdogrp))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any change in the radio selection reloads the list for the newly checked
						// option.
						request();
					}

				});

		((RadioButton) findViewById(R.id.today)).setChecked(true);
	}

	private void listAppointments(String response) {
		((LinearLayout) findViewById(R.id.nodata)).setVisibility(View.GONE);
		try {
			// A response shorter than three characters, such as "[]", shows the no-data view. The
			// adapter is still set and simply has no rows.
			if (response.length() < 3)
				((LinearLayout) findViewById(R.id.nodata)).setVisibility(View.VISIBLE);

			lv.setAdapter(new AppointsAdapter(response, Appointments.this));
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
					// The up arrow is hidden only while row 0 is the first visible row.
					if (firstVisibleItem == 0)
						((ImageView) findViewById(R.id.up))
								.setVisibility(View.GONE);
					else
						((ImageView) findViewById(R.id.up))
								.setVisibility(View.VISIBLE);

					// The down arrow hides when the visible rows reach the end. With 10 rows,
					// first visible 6 and 4 visible, 6+4 equals 10, so it hides.
					if (firstVisibleItem + visibleItemCount == totalItemCount)
						((ImageView) findViewById(R.id.down))
								.setVisibility(View.GONE);
					else
						((ImageView) findViewById(R.id.down))
								.setVisibility(View.VISIBLE);
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
												 int scrollState) {
				}

			});

			((ImageView) findViewById(R.id.up))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Scrolling up from row 0 gives -1, which is ignored.
							int pos = lv.getFirstVisiblePosition() - 1;
							if (pos > -1)
								lv.setSelection(pos);
						}

					});

			((ImageView) findViewById(R.id.down))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int pos = lv.getLastVisiblePosition() + 1;
							// Moving past the last row is ignored, so the arrow never selects
							// beyond the list.
							if (pos < lv.getCount())
								lv.setSelection(pos);
						}

					});
		} catch (Exception e) {
			Functions.error(this, "Appointments", "133", e.getMessage());
		}
	}

	private void request() {
		SoapObject req;

		boolean today = ((RadioButton) findViewById(R.id.today)).isChecked();
		if (today)
			req = new SoapObject(getString(R.string.NAMESPACE), "Booking_Today");
		else
			req = new SoapObject(getString(R.string.NAMESPACE), "Booking_Later");

		try {
			// The service takes its parameters as a JSON array holding one object, for example
			// [{"client_id":…}], sent as a string in json_params.
			JSONObject param = new JSONObject();
			param.put("client_id", Functions.getUserId(this));
			JSONArray jarray = new JSONArray();
			jarray.put(param);
			req.addProperty("json_params", jarray.toString());
		} catch (Exception e) {
			Functions.error(this, "Appointments", "132", e.getMessage());
		}

		DataRequest dataRequest;
		// Today answers with code 1 and Later with code 2. Both are handled the same way in
		// receiveResponse.
		if (today) {
			dataRequest = new DataRequest(this, "Booking_Today", req, 1);
		} else {
			dataRequest = new DataRequest(this, "Booking_Later", req, 2);
		}

		dataRequest.execute();
	}

	@Override
	void receiveResponse(String response, int rcode) {
		super.receiveResponse(response, rcode);

		switch (rcode) {
			case 1:
				listAppointments(response);
				break;

			case 2:
				listAppointments(response);
				break;

			case 3:
				// A row was tapped; open its details
				try {
					// The "data" extra is the "&&"-joined string built by the adapter's row click.
					Intent i = new Intent(this, CertainAppointment.class);
					i.putExtra("data", response);
					startActivity(i);
				} catch (Exception e) {
					Functions.error(this, "Appointments", "133", e.getMessage());
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Coming back to this screen refetches the list for whichever option is checked.
			request();
		} catch (Exception e) {
			Functions.error(this, "Appointments", "37", e.getMessage());
		}
	}
}

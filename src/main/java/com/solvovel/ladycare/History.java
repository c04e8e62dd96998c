/*
 * Shows the user's booking history in a list that can be narrowed by an optional start and end
 * date. request sends a Booking_History SOAP call with the user id and date range, and its
 * response comes back to receiveResponse with id 1, where listAppointments builds the adapter, the
 * scroll arrows and the date-row handlers. The start and end rows share one CustomeCalendar, and
 * state records which date is being picked: 1 for start, 2 for end, 0 for none. A result with id 4
 * carries the picked date as "value&&label", fills the matching checkbox and queries again, and id
 * 3 opens CertainHistory with its result.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class History extends ReceiverActivity {
	/**
	 * Sent only while the matching checkbox is checked.
	 */
	String startdate="",enddate="";
	ListView lv;
	CustomeCalendar calendar;
	int state = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static position in the navigation drawer that marks this screen as current.
		NavigationDrawerFragment.mCurrentSelectedPosition=5;
		setContentView(R.layout.history, true, true);

		lv = ((ListView) findViewById(R.id.lv));
		Date date= new Date();
		try {
			calendar = (CustomeCalendar) findViewById(R.id.date);
			 // Date's deprecated getters give the year minus 1900 and a zero-based month, and they
			 // are passed on unchanged.
			 calendar.setView(date.getYear(),date.getMonth(),date.getDate());
			 calendar.activity=this;
		} catch (Exception e) {
			Functions.error(this, "OrderDetails", "69", e.getMessage());
		}
		request();
	}


	private void listAppointments(String result) {
		((LinearLayout) findViewById(R.id.nodata)).setVisibility(View.GONE);
		try {
			// A result under three characters, such as an empty JSON array "[]", shows the no-data
			// panel; the adapter is still set.
			if(result.length()<3)((LinearLayout) findViewById(R.id.nodata)).setVisibility(View.VISIBLE);
			lv.setAdapter(new HistoryAdapter(result, History.this));
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					if (firstVisibleItem == 0)
						((ImageView) findViewById(R.id.up)).setVisibility(View.GONE);
					else
						((ImageView) findViewById(R.id.up)).setVisibility(View.VISIBLE);

					// Hides the down arrow once the last row is in view.
					if (firstVisibleItem + visibleItemCount == totalItemCount)
						((ImageView) findViewById(R.id.down)).setVisibility(View.GONE);
					else
						((ImageView) findViewById(R.id.down)).setVisibility(View.VISIBLE);

				}
			});

			((ImageView) findViewById(R.id.up)).setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Moves up one row; at the top the position is -1 and nothing happens.
					int temp = lv.getFirstVisiblePosition() - 1;
					if (temp > -1)
						lv.setSelection(temp);

				}
			});

			((ImageView) findViewById(R.id.down)).setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {

					int temp = lv.getLastVisiblePosition() + 1;
					if (temp < lv.getCount())
						lv.setSelection(temp);

				}
			});
		} catch (Exception e) {
			Functions.error(this, "Appointments", "133", e.getMessage());
		}
		
		// With no rows the date rows get no click handlers.
		try {if(result.length()<3)return;
			((LinearLayout) findViewById(R.id.start)).setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A checked start date is cleared with a tap, which drops the filter and
					// queries again.
					if(((CheckBox)findViewById(R.id.startdate)).isChecked()) {
						((CheckBox)findViewById(R.id.startdate)).setChecked(false);
						request();
					}
					else {
					if (calendar.getVisibility() == View.GONE) {
						// Opens to nine row heights in pixels, so a row height of 48 px gives 432.
						Functions.expand(calendar, (int) (9.0f * getResources().getDimension(R.dimen.rowheight)));
						state = 1;
					} else {
						// A second tap on the same row closes the calendar; a tap while it is open
						// for the end date switches it to the start date without closing.
						if(state==1){
							state=0;
							Functions.collapse(calendar);
						}
						else {
							state=1;
							((CheckBox)findViewById(R.id.startdate)).setChecked(false);
						}
					}}

				}
			});

			((LinearLayout) findViewById(R.id.end)).setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((CheckBox)findViewById(R.id.enddate)).isChecked()){
						((CheckBox)findViewById(R.id.enddate)).setChecked(false);request();
					}
					else {
					if (calendar.getVisibility() == View.GONE) {
						Functions.expand(calendar, (int) (9.0f * getResources().getDimension(R.dimen.rowheight)));
						state = 2;
					} else {if(state==2){
						state=0;
						Functions.collapse(calendar);
					}
					else {
						state=2;
						((CheckBox)findViewById(R.id.enddate)).setChecked(false);
					}
					}
					}
				}
			});
		} catch (Exception e) {
			Functions.error(this, "Appointments", "133", e.getMessage());
		}
	}

	private void request() {  
		SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "Booking_History");
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("client_id", Functions.getUserId(this));
			// An unchecked box sends a wide bound, 1991-01-01 to 3000-01-01, so no booking is cut
			// off on that side.
			jsonParam.put("f_date", ((CheckBox)findViewById(R.id.startdate)).isChecked()?startdate:"1991-01-01");
			jsonParam.put("t_date", ((CheckBox)findViewById(R.id.enddate)).isChecked()?enddate:"3000-01-01");
			JSONArray array = new JSONArray();
			array.put(jsonParam);
			request.addProperty("json_params", array.toString());
		} catch (Exception e1) {
			Functions.error(this, "Appointments", "132", e1.getMessage());
		}
		// Id 1 routes the answer to listAppointments.
		new DataRequest(this, "Booking_History", request, 1).execute();
	}

	@Override
	void receiveResponse(String result, int id) {
		super.receiveResponse(result, id);
		switch (id) {
		case 1:
				listAppointments(result);
				break;
		case 3:
			try {
				Intent intent = new Intent(this, CertainHistory.class);
				intent.putExtra("data", result);
				startActivity(intent);
			} catch (Exception e) {
				Functions.error(this, "Appointments", "133", e.getMessage());
			}
			break;
		case 666:
			break;
		case 4:
			// The result is "value&&label": the value is kept for the query and the label is shown
			// on the checkbox.
			String[] temp= result.split("&&");
			if(state==1){
				startdate=temp[0];
				((CheckBox)findViewById(R.id.startdate)).setChecked(true);
				((CheckBox)findViewById(R.id.startdate)).setText(temp[1]);
				Functions.collapse(calendar);
				}
				else if(state==2){
					enddate=temp[0];
					((CheckBox)findViewById(R.id.enddate)).setChecked(true);
					((CheckBox)findViewById(R.id.enddate)).setText(temp[1]);
					Functions.collapse(calendar);
					}
				// With state 0 no date is changed, but the list is still fetched again.
				state=0;
			request();
			break;
		case 888:

			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// Runs when the activity comes back after being stopped, such as returning from
		// CertainHistory, so the list is fetched again.
		super.onRestart();
		try {
			request();
		} catch (Exception e) {
			Functions.error(this, "Appointments", "37", e.getMessage());
		}
	}

}

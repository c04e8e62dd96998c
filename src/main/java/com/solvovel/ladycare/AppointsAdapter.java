/*
 * Adapter for the booking list. The constructor parses the JSON response into a HandleSpinner
 * using the booking fields and the localized date and time words. Each row is one fifth of the
 * list's height and shows the name, formatted time, a started/not-started check, a rounded total
 * and two square pictures. A row tap selects that position and sends the row's fields to the
 * activity's receiveResponse with code 3, joined by "&&".
 */
package com.solvovel.ladycare;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class AppointsAdapter extends BaseAdapter {
	/**
	 * Held statically, so every adapter instance reads whichever data the most recent constructor
	 * parsed.
	 */
	private static HandleSpinner arrays;
	private ReceiverActivity context;
	private static int rowHeight, parentHeight;

	AppointsAdapter(String response, ReceiverActivity c) {
		context = c;
		arrays = new HandleSpinner();

		try {
			arrays.adapt(response, "bm_id", "business_id", "business_name",
					"business_profileimage_path", "bm_total", "booking_date",
					"booking_time", "bm_state", context.getString(R.string.date),
					context.getString(R.string.at),
					context.getString(R.string.am),
					context.getString(R.string.pm), true);
		} catch (Exception e) {
			Functions.error(context, "AppointsAdapter", "136", e.getMessage());
		}
	}

	@Override
	public int getCount() {
		return arrays.getcount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout view = null;
		try {
			view = (LinearLayout) context.getLayoutInflater()
					.inflate(R.layout.appointmentrow, parent, false);
			// Five rows fill the list's visible height. A 1000-px list gives 200-px rows.
			rowHeight = parent.getHeight() / 5;
			parentHeight = parent.getHeight();
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 5,
					Gravity.CENTER));

			((TextView) view.findViewById(R.id.name))
					.setText(arrays.getname(position));
			((TextView) view.findViewById(R.id.name)).setSelected(true);

			((TextView) view.findViewById(R.id.time))
					.setText(arrays.getLogo(position));
			((TextView) view.findViewById(R.id.time)).setSelected(true);

			((CheckedTextView) view.findViewById(R.id.approved))
					.setText(arrays.getapproved(position) ? context.getString(R.string.started) : context
							.getString(R.string.notstarted));

			// The check mark is only set, never cleared, because each row is inflated fresh
			// instead of recycled.
			if (arrays.getapproved(position))
				((CheckedTextView) view.findViewById(R.id.approved))
						.setChecked(true);

			((TextView) view.findViewById(R.id.total)).setText(String
					.valueOf(Functions.roundprice(Double.parseDouble(arrays
							.getPrice(position)))));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting the position first makes getId and getsubId below return this
					// row's ids.
					arrays.setSelected(position);
					context.receiveResponse(arrays.getId() + "&&"
									+ arrays.getsubId() + "&&"
									+ arrays.getname(position) + "&&"
									+ arrays.getLogo(position) + "&&"
									+ arrays.getPP(position) + "&&"
									+ arrays.getplace(position) + "&&"
									+ arrays.getPrice(position) + "&&"
									+ (arrays.getapproved(position)) + "&&"
									+ arrays.fpricenew.get(position) + "&&"
									+ arrays.fpriceold.get(position),
							3);
				}

			});

			// Pictures are capped at 16% of the list height. With a 1000-px list, a 200-px row
			// exceeds 160, so images are resized to 158×158. Otherwise they are the row height
			// minus 2.
			if (rowHeight > parentHeight - parentHeight * 0.84)
				Picasso.with(context)
						.load(arrays.getPP(position))
						.resize((int) (parentHeight - parentHeight * 0.84) - 2,
								(int) (parentHeight - parentHeight * 0.84) - 2)
						.into((ImageView) view.findViewById(R.id.pp));
			else
				Picasso.with(context).load(arrays.getPP(position))
						.resize(rowHeight - 2, rowHeight - 2)
						.into((ImageView) view.findViewById(R.id.pp));

			// The gray placeholder picture in ppp uses the same size rule as the profile picture.
			if (rowHeight > parentHeight - parentHeight * 0.84)
				Picasso.with(context)
						.load(R.drawable.grayprofilepic)
						.resize((int) (parentHeight - parentHeight * 0.84) - 2,
								(int) (parentHeight - parentHeight * 0.84) - 2)
						.into((ImageView) view.findViewById(R.id.ppp));
			else
				Picasso.with(context).load(R.drawable.grayprofilepic)
						.resize(rowHeight - 2, rowHeight - 2)
						.into((ImageView) view.findViewById(R.id.ppp));

			return view;
		} catch (Exception e) {
			Functions.error(context, "AppointsAdapter", "135", e.getMessage());
			// On failure the partly filled inflated row is returned if it exists, otherwise the
			// recycled view.
			return view != null ? view : convertView;
		}
	}
}

/*
 * Shows a business's description and website from a JSON response passed in the fragment arguments
 * under "response". It reads the first object of the array. When there is nothing usable to show,
 * or any step throws, it shows the no-data view instead.
 */
package com.solvovel.ladycare;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;

public class About extends Fragment {
	/**
	 * Becomes true once either the description or the website is shown; it decides whether the
	 * no-data view appears at the end.
	 */
	boolean data = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about, container, false);

		try {
			String response = getArguments().getString("response");
			if (response != null)
				if (response.length() <= 0) {
					v.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
					return v;
				}

			JSONArray jarray = new JSONArray(response);
			final String about = jarray.getJSONObject(0).getString("b_about");
			final String aboutweb = jarray.getJSONObject(0).getString("b_website");

			// A JSON null read through getString comes back as the text "null", so that text is
			// treated the same as an empty field.
			if (about.length() > 0 && !about.equals("null")) {
				((TextView) v.findViewById(R.id.abt)).setText(about);
				data = true;
			}

			if (aboutweb.length() > 0 && !aboutweb.equals("null")) {
				data = true;
				((TextView) v.findViewById(R.id.web)).setText(aboutweb);
				((TextView) v.findViewById(R.id.web))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent viewIntent = new Intent("android.intent.action.VIEW");
								if (aboutweb.startsWith("http"))
									viewIntent.setData(Uri.parse(aboutweb));
								else
									viewIntent.setData(Uri.parse("http://"
											+ aboutweb));
								startActivity(viewIntent);
							}

						});
			}

			if (!data)
				v.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// A parse failure or a missing key also falls back to the no-data view and is reported
			// under code "1".
			v.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
			Functions.error(getActivity(), "About", "1", e.getMessage());
		}
		return v;
	}
}

/*
 * Lists the categories that have current offers in a grid. reload posts a
 * Categories_GetFromCurrentOffers SOAP request with the stored user and area, and DataRequest
 * hands the reply back to receiveResponse with id 1, which fills the grid and wires the up and
 * down arrows. A reply with id 2, text of the form "id&&title", opens CategoryOffers for that
 * category. onRestart calls reload again, so the grid is refreshed each time the screen comes
 * back.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SpecialOffers extends ReceiverActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigationDrawerFragment.mCurrentSelectedPosition=2;
		setContentView(R.layout.specialoffers,true,true);
		
		
		reload();
		
		
	}
private void reload()
{
	
	
	
	try {
		SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
				"Categories_GetFromCurrentOffers");

		JSONObject jsonparams = new JSONObject();
		// json_params is sent as the string of a one-element JSON array, e.g.
		// [{"user_id":…,"area_id":…}], not as a bare object.
		JSONArray jsonarray = new JSONArray();
		jsonparams.put("user_id", Functions.getUserId(this));
		jsonparams.put("area_id", Functions.getArea(this));
		jsonarray.put(jsonparams);
		request.addProperty("json_params", jsonarray.toString());
		new DataRequest(SpecialOffers.this, "Categories_GetFromCurrentOffers", request, 1).execute();


	} catch (Exception e) {
		Functions.error(this, "HomeMenu","36", e.getMessage());

	}

}

	@Override
	void receiveResponse(String response, int id) {
		super.receiveResponse(response, id);

switch (id) {
// Replies shorter than 4 characters, such as an empty array "[]" of length 2, show the nodata
// panel; the grid is still given the reply.
case 1:
	
	((LinearLayout) findViewById(R.id.nodata))
			.setVisibility(response.length() < 4 ? View.VISIBLE : View.GONE);
	
	try {
		 final GridView	gridView = (GridView) findViewById(R.id.menu);

		gridView.setAdapter(new ServiceAdapter(response, this,
				false));
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(
					AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {

				// An arrow shows only while there is more to scroll that way: with 10 items, first
				// visible 6 and 4 visible, 6 + 4 = 10, so the down arrow hides; at first visible 0
				// the up arrow hides.
				if (firstVisibleItem == 0)
					((ImageView) findViewById(R.id.up)).setVisibility(View.GONE);
				else
					((ImageView) findViewById(R.id.up)).setVisibility(View.VISIBLE);

				if (firstVisibleItem
						+ visibleItemCount == totalItemCount)
					((ImageView) findViewById(R.id.down)).setVisibility(View.GONE);
				else
					((ImageView) findViewById(R.id.down)).setVisibility(View.VISIBLE);

			}
		});

		((ImageView) findViewById(R.id.up))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Steps one row back from the first visible item; at the top, 0 - 1 = -1,
						// so nothing moves.
						int first = gridView
								.getFirstVisiblePosition() - 1;
						if (first > -1)
							gridView.setSelection(first);
					}
				});
		((ImageView) findViewById(R.id.down))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Steps one past the last visible item, only while that index is below
						// getCount.
						int last = gridView
								.getLastVisiblePosition() + 1;
						if (last < gridView.getCount())
							gridView.setSelection(last);
					}
				});

	} catch (Exception e) {
		Functions.error(this, "HomeMenu","38", e.getMessage());

	}
	break;
case 666:case 888:
	break;
	
case 2:
	try {
		
		Intent i = new Intent(this, CategoryOffers.class);
		// A reply with no "&&" leaves a with one element, so a[1] throws and the error is reported
		// instead of opening CategoryOffers.
		String[] a = response.split("&&");
		i.putExtra("id", a[0]);
		i.putExtra("title", a[1]);
		startActivityForResult(i, 6);
	} catch (Exception e) {
		Functions.error(this, "HomeMenu","39", e.getMessage());
	}
	break;
	

}
}

@Override
protected void onRestart() {
	super.onRestart();
	try {
		reload();
	} catch (Exception e) {
		Functions.error(this, "HomeMenu","37", e.getMessage());
	}
}
	
	
}

/*
 * Backs a list of the services in one offer at one provider, each row showing name, old and new
 * price, duration and an add checkbox. The JSON is parsed once into a HandleSpinner, which gives
 * both getCount and every row's values. Ticking a row calls select, which records the choice with
 * the provider id, name and place and the offer name, then has CertainOffer refresh its booked
 * services. When the cart already holds items and this provider is not Functions.chosenProvider,
 * an EmptyCart dialog is shown instead and is handed this adapter and the row index.
 */
package com.solvovel.ladycare;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SubProviderOfferAdapter extends BaseAdapter {

	private CertainOffer activity;
	private HandleSpinner arrays;
	private int B_id=-1;
	private int OFF_id=-1;
	private String B_name = "";
	private String OFF_name = "";
	private String B_place = "";


	/**
	 * A failed parse is reported and construction carries on, so the count comes from whatever the
	 * HandleSpinner then holds.
	 */
	SubProviderOfferAdapter(String json, CertainOffer activity, int B_id,
			int OFF_id,String OFF_name, String B_name, String B_place) {
		this.activity = activity;
		arrays = new HandleSpinner();
		try {
			arrays.adapt(json, "sod_id", "service_id", "service_name",
					"old_price", "new_price", "service_duration", "c_currency");

		} catch (Exception e) {
			Functions.error(this.activity, "SubPrvdrSrvcAdptr", "104",
					e.getMessage());
		}
		this.B_id = B_id;
		this.OFF_id = OFF_id;
		this.B_name = B_name;
		this.OFF_name = OFF_name;
		this.B_place = B_place;
	}

	@Override
	public int getCount() {

		return arrays.getcount();
	}

	@Override
	public Object getItem(int position) {
		// Rows read their data from arrays by position, so getItem and getItemId carry nothing.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		LinearLayout view = null;
		try {
			// convertView is not reused, so every call inflates a new row. On any error the
			// row shows what it holds.
			view = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.subofferrow, parent,
					false);
			((TextView) view.findViewById(R.id.name)).setText(arrays.getname(i));
			((TextView) view.findViewById(R.id.name)).setSelected(true);
			((TextView) view.findViewById(R.id.oldprice)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(arrays.getLogo(i)))));
			((TextView) view.findViewById(R.id.newprice)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(arrays.getPP(i)))));
			((TextView) view.findViewById(R.id.duration)).setText(arrays.getRate(i));
			((CheckBox) view.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A non-empty cart tied to another provider routes the tick through EmptyCart,
					// with the index under "i" and "service" set to true. An empty cart or the
					// same provider selects the row at once.
					if (B_id != Functions.chosenProvider && Functions.currentCard.size()>0){
			            EmptyCart dialog= new EmptyCart(); 
			            dialog.adapter1=SubProviderOfferAdapter.this;
			            Bundle b=new Bundle();
			            b.putInt("i", i);
			            b.putBoolean("service", true);
			            dialog.setArguments(b);
			            dialog.show(activity.getFragmentManager(), "tagg");
					}
					else
						select(i);
							}
			});

		} catch (Exception e) {
			Functions.error(activity, "SubPrvdrSrvcAdptr", "102",
					e.getMessage());
			return view;
		}
		return view;
	}
	
	void select(int i){
		try {
			// The row is marked before the choice is recorded, and the activity is told last, so
			// its booked list already includes the new choice.
			arrays.setSelected(i);
			arrays.clicked(i, B_id, B_name, B_place, OFF_name);
			activity.declareBookedServices();

		} catch (Exception e) {
			Functions.error(activity, "SubPrvdrSrvcAdptr", "103",
					e.getMessage());
		}
	}

}

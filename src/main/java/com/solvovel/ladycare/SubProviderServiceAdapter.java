/*
 * Backs the service list of one provider shown by ProviderServices, each row showing name, price,
 * duration and an add checkbox. The JSON is parsed once into a HandleSpinner that gives the count
 * and the row values. Ticking a row either calls select, which records the service with the
 * provider id, name and place and asks ProviderServices to refresh its booked services, or opens
 * an EmptyCart dialog. The dialog is opened instead when the cart is non-empty and this provider
 * is not Functions.chosenProvider; it is handed this adapter and the row index.
 */
package com.solvovel.ladycare;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SubProviderServiceAdapter extends BaseAdapter {

	private ProviderServices activity;
	private HandleSpinner arrays;
	private int B_id=-1;
	private String B_name = "";
	private String B_place = "";

	/**
	 * Errors are reported against the activity returned by getActivity. A failed parse leaves the
	 * count to whatever arrays then holds.
	 */
	SubProviderServiceAdapter(String json, ProviderServices activity, int B_id,
			String B_name, String B_place) {
		super();
		this.activity = activity;
		arrays = new HandleSpinner();
		try {
			arrays.adapt(true, json, "service_id", "service_name",
					"service_price", "duration_name");

		} catch (Exception e) {
			Functions.error(this.activity.getActivity(), "SubPrvdrSrvcAdptr", "104",
					e.getMessage());
		}
		this.B_id = B_id;
		this.B_name = B_name;
		this.B_place = B_place;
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
	public View getView(int i, View convertView, ViewGroup parent) {
		LinearLayout view = null;
		try {
			// Every call inflates a new row. On any error the row shows what it holds.
			view = (LinearLayout) activity.getActivity().getLayoutInflater().inflate(
					R.layout.subservicerow, parent,
					false);
			((TextView) view.findViewById(R.id.name)).setText(arrays.getname(i));
			((TextView) view.findViewById(R.id.name)).setSelected(true);
			((TextView) view.findViewById(R.id.price)).setText(String.valueOf(Functions.roundprice(Double.parseDouble(arrays.getLogo(i)))));
			((TextView) view.findViewById(R.id.time)).setText(arrays.getPP(i));
			((CheckBox) view.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The same cart check as in the offer list applies: another provider's
					// non-empty cart goes through EmptyCart, stored in its adapter field.
					if (B_id != Functions.chosenProvider && Functions.currentCard.size()>0){
			            EmptyCart dialog= new EmptyCart(); 
			            dialog.adapter=SubProviderServiceAdapter.this;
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
			Functions.error(activity.getActivity(), "SubPrvdrSrvcAdptr", "102",
					e.getMessage());
			return view;
		}
		return view;
	}
	
	void select(int i){
		try {
			arrays.setSelected(i);
			// The choice is recorded with no offer name, since clicked takes only the index and
			// provider data here.
			arrays.clicked(i, B_id, B_name, B_place);
			activity.declareBookedServices();

		} catch (Exception e) {
			Functions.error(activity.getActivity(), "SubPrvdrSrvcAdptr", "103",
					e.getMessage());
		}
	}

}

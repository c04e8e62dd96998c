/*
 * Shows a pop-up with a country spinner and an area spinner, both filled from the countries and
 * areas lists held by receiverActivity, plus cancel and clear buttons. Choosing a country stores
 * its position in the shared countries list and sends an "Area_Get" SOAP request with that
 * country's id through DataRequest with id 3. Choosing an area only stores its position. The clear
 * button reports back to receiverActivity with an empty result and id 4. onCreateDialog removes
 * the title bar and makes the window background transparent, and onStart stretches the window to
 * full width.
 */
package com.solvovel.ladycare;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import org.ksoap2.serialization.SoapObject;

public class GuestDialog extends DialogFragment {
	/**
	 * Holds the countries and areas lists behind the spinners and receives the clear callback; it
	 * must be set by whoever creates this fragment before onCreateView runs, or the spinner setup
	 * throws and is reported through Functions.error.
	 */
	AccessType receiverActivity;
	/**
	 * Root of the inflated layout; updatecountries and updatecities look up their spinners in it,
	 * so they can only run after the inflate.
	 */
	View dialog = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			dialog = inflater.inflate(R.layout.guestdialog, container, false);
			try {
				// Each update method has its own try, so a failure while filling the country
				// spinner still lets the area spinner be set up.
				updatecountries();
				updatecities();
			} catch (Exception e) {
				Functions.error(getActivity(), "NewAccount", "54", e.getMessage());
			}
			((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			((Button) dialog.findViewById(R.id.clear)).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v){
					// Empty result with id 4; the receiver's receiveResponse decides what clearing
					// means.
					receiverActivity.receiveResponse("", 4);
				}
			});

		} catch (Exception e) {
			Functions.error(getActivity(), "EmptyCart", "29", e.getMessage());
		}

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog newDialog = null;
		try {
			newDialog = super.onCreateDialog(savedInstanceState);
			// Requested here, before the fragment sets its view as the dialog content, because
			// window features cannot be requested after content is set.
			newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			newDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			Functions.error(getActivity(), "EmptyCart", "30", e.getMessage());
		}
		return newDialog;
	}

	void updatecountries() {
		try {
			Spinner mySpinner = ((Spinner) dialog.findViewById(R.id.country));
			mySpinner.setAdapter(new AdapterDropDown(receiverActivity, receiverActivity.countries.names));

			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
					// setSelected makes the following getId return the id at this position; if
					// countries was built with a default name, position 0 is that placeholder and
					// its id is null.
					receiverActivity.countries.setSelected(position);
					SoapObject request = new SoapObject(getString(R.string.NAMESPACE), "Area_Get");

					request.addProperty("Country_id", receiverActivity.countries.getId());
					// Android also calls onItemSelected once when the spinner is first laid out,
					// so an Area_Get request is sent for the initial country as well.
					new DataRequest(receiverActivity, "Area_Get", request, 3).execute();
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
					receiverActivity.countries.setSelected(0);
				}
			};
			mySpinner.setOnItemSelectedListener(listener);
		} catch (Exception e) {
			Functions.error(receiverActivity, "NewAccount", "58", e.getMessage());
		}
	}

	void updatecities() {
		try {
			Spinner mySpinner = ((Spinner) dialog.findViewById(R.id.area));
			mySpinner.setAdapter(new AdapterDropDown(receiverActivity, receiverActivity.areas.names));

			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
					// Unlike the country spinner, an area choice sends no request; the stored
					// position is read later through areas.getId.
					receiverActivity.areas.setSelected(position);
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
					receiverActivity.areas.setSelected(0);
				}
			};

			mySpinner.setOnItemSelectedListener(listener);
		} catch (Exception e) {
			Functions.error(receiverActivity, "NewAccount", "61", e.getMessage());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// safety check
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			// Done after super.onStart, once the dialog window exists: full width, height fitted
			// to the content.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}

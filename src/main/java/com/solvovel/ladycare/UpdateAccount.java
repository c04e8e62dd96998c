/*
 * Edits the signed-in client's profile. The form is prefilled from the values stored through
 * Functions, and the country and area spinners are filled by chained server calls. Countries load
 * with id 1, and every country selection requests its areas with id 3. Pressing update validates
 * the form into a SoapObject; if the cart is non-empty and the area changed, an EmptyCart dialog
 * is shown first, otherwise the id-4 step sends User_Update_Client. Its id-2 reply either shows
 * the server message, or stores the new values and restarts this screen.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class UpdateAccount extends ReceiverActivity
{
	/**
	 * Each holder keeps a names list for the spinner adapter, plus the selected position whose id
	 * getId returns (null when nothing usable is chosen).
	 */
	HandleSpinner countries, areas;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		NavigationDrawerFragment.mCurrentSelectedPosition = 0;
		setContentView(R.layout.update_account, true, true);
		try
		{
			// The spinners are first bound to the holders' initial names; responses 1 and 3 later
			// replace these adapters with AdapterDropDown.
			countries = new HandleSpinner(getString(R.string.country));
			areas = new HandleSpinner(getString(R.string.area));
			Spinner s1 = (Spinner) findViewById(R.id.country);
			ArrayAdapter adapter;

			adapter = new ArrayAdapter<>(this, R.layout.spinneritemselected, countries.names);
			adapter.setDropDownViewResource(R.layout.spinneritem);

			s1.setAdapter(adapter);

			s1 = (Spinner) findViewById(R.id.area);
			adapter = new ArrayAdapter<>(this, R.layout.spinneritemselected, areas.names);
			adapter.setDropDownViewResource(R.layout.spinneritem);

			s1.setAdapter(adapter);
		} catch (Exception e)
		{
			Functions.error(this, "NewAccount", "54", e.getMessage());
		}

		try
		{
			// Starts the chain: the country response selects the stored country, and that
			// selection requests its areas.
			SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Countries_Get");
			new DataRequest(this, "Countries_Get", soap, 1).execute();
		} catch (Exception e)
		{
			Functions.error(this, "NewAccount", "55", e.getMessage());
		}

		// Prefills the fields before any response arrives; the email field is a TextView because
		// the email cannot be changed here.
		setdata();

		((Button) findViewById(R.id.update)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// checkValidity shows its own toast, so a null result only needs to stop here.
				if (checkValidity() == null)  return;
				// The EmptyCart dialog gets this activity as its receiver, with arguments i = -1
				// and service = false.
				if (Functions.getArea(UpdateAccount.this) != areas.getId() && Functions.currentCard.size() > 0)
				{
					EmptyCart m = new EmptyCart();
					m.receiverActivity = UpdateAccount.this;
					Bundle b = new Bundle();
					b.putInt("i", -1);
					b.putBoolean("service", false);
					m.setArguments(b);
					m.show(getFragmentManager(), "tagg");
				}
				else
				{
					// With no cart conflict, this calls the id-4 branch directly; that branch
					// validates again before sending.
					receiveResponse("", 4);
				}
			}
		});

		((Button) findViewById(R.id.changepass)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(UpdateAccount.this, NewPass.class);
				i.putExtra("phone", Functions.getPhone(UpdateAccount.this));
				// The password and phone screens both start with request code 5 and receive the
				// stored phone number.
				startActivityForResult(i, 5);
			}
		});

		((Button) findViewById(R.id.changephone)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(UpdateAccount.this, NewMob.class);
				i.putExtra("phone", Functions.getPhone(UpdateAccount.this));
				startActivityForResult(i, 5);
			}
		});

		((TextView) findViewById(R.id.email)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)	{toast(R.string.nochangeemail);	}
		});
	}

	@Override
	void receiveResponse(String result, int id)
	{
		super.receiveResponse(result, id);
		// Ids 666 and 888 are handled only by the base class.
		if (id == 666 || id == 888) return;
		switch (id)
		{
			case 1:
			{
				try
				{
					// Keys c_id and c_name name the id and label fields in the country response.
					countries.adapt(result, "c_id", "c_name");
				} catch (Exception e)
				{
					Functions.error(this, "NewAccount", "57", e.getMessage());
				}


				try
				{
					Spinner s1 = (Spinner) findViewById(R.id.country);
					AdapterDropDown adapter = new AdapterDropDown(this, countries.names);
					s1.setAdapter(adapter);

					s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
												   int pos, long id)
						{
							// Each country choice, including the one set by setSelection below,
							// sends Area_Get with id 3, so the area list always follows the
							// country.
							countries.setSelected(pos);
							SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Area_Get");
							soap.addProperty("Country_id", countries.getId());
							new DataRequest(UpdateAccount.this, "Area_Get", soap, 3).execute();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
							countries.setSelected(0);
						}
					});
					// Selects the stored country's position; that selection fires onItemSelected
					// above, which loads the areas.
					s1.setSelection(countries.getdefaultselected(Functions.getCountry(this)), true);
				} catch (Exception e)
				{
					Functions.error(this, "NewAccount", "58", e.getMessage());
				}

				break;
			}
			case 2:
			{
				try
				{
					JSONArray jsa = new JSONArray(result);
					JSONObject j1 = jsa.getJSONObject(0);
					// The server signals success with the literal string "true" in error_msg; any
					// other value is shown to the user as the error.
					if (!j1.getString("error_msg").equals("true"))
					{
						toast(j1.getString("error_msg"));
					}
					else
					{
						sucess();
					}
				} catch (Exception e)
				{
					Functions.error(this, "NewAccount", "59", e.getMessage());
				}
				break;
			}
			case 3:
			{
				try
				{
					areas.adapt(result, "a_id", "a_name");
				} catch (Exception e)
				{
					Functions.error(this, "NewAccount", "60", e.getMessage());
				}

				try
				{
					Spinner s = (Spinner) findViewById(R.id.area);
					AdapterDropDown adapter = new AdapterDropDown(this, areas.names);
					s.setAdapter(adapter);

					s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
												   int pos, long id)
						{
							areas.setSelected(pos);
							// The warning is shown only if the cart has items, an area is chosen,
							// and it differs from the stored area; the save itself is not blocked
							// here.
							if (Functions.currentCard.size() < 1) return;
							if (areas.getId() == null) return;
							if (areas.getId() != Functions.getArea(UpdateAccount.this))
								toast(R.string.Cart_different_area);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
							areas.setSelected(0);
						}
					});
					s.setSelection(areas.getdefaultselected(Functions.getArea(this)), true);
				} catch (Exception e)
				{
					Functions.error(this, "NewAccount", "61", e.getMessage());
				}
				break;
			}
			case 4:
			{
				// The form is read again at send time, so edits made while the EmptyCart dialog
				// was open are included.
				SoapObject soap1 = checkValidity();
				if (soap1 == null) return;
				try
				{
					new DataRequest(this, "User_Update_Client", soap1, 2).execute();
				} catch (Exception e)
				{
					Functions.error(this, "NewAccount", "56", e.getMessage());
				}
				break;
			}
		}
	}

	/**
	 * Returns null after a toast on the first failed check, or after logging an exception;
	 * otherwise it returns the User_Update_Client request built from the current fields.
	 */
	private SoapObject checkValidity()
	{
		try
		{
			JSONObject json = new JSONObject();
			JSONArray jsa = new JSONArray();
			if (((EditText) findViewById(R.id.firstname)).getText().toString().length() <= 0)
			{
				toast(R.string.Please_enter_first_name);
				return null;
			}
			// The empty check above runs first, so this catches names of length 1 or 2; 3
			// characters pass.
			if (((EditText) findViewById(R.id.firstname)).getText().toString().length() <= 2)
			{
				toast(R.string.First_name_must_be_more_than_3_characters);
				return null;
			}
			// Accepts one to three groups of word characters separated by whitespace: "Anna Maria"
			// passes, but "Anna-Maria" fails because the hyphen is not a word character, and four
			// words fail.
			if (!((EditText) findViewById(R.id.firstname)).getText().toString().matches("^[\\w]+[\\s]*[\\w]*[\\s]*[\\w]*$"))
			{
				toast(R.string.First_name_contains_special_characters);
				return null;
			}
			json.put("u_firstname", ((EditText) findViewById(R.id.firstname)).getText().toString());


			if (((EditText) findViewById(R.id.lastname)).getText().toString().length() <= 0)
			{
				toast(R.string.Please_enter_last_name);
				return null;
			}
			if (((EditText) findViewById(R.id.lastname)).getText().toString().length() <= 2)
			{
				toast(R.string.Last_name_must_be_more_than_3_characters);
				return null;
			}
			if (!((EditText) findViewById(R.id.lastname)).getText().toString().matches("^[\\w]+[\\s]*[\\w]*[\\s]*[\\w]*$"))
			{
				toast(R.string.Last_name_contains_special_characters);
				return null;
			}
			json.put("u_lastname", ((EditText) findViewById(R.id.lastname)).getText().toString());

			// The country must be chosen even though only the area id is sent; the country id is
			// stored locally in sucess.
			if (countries.getId()

					== null)
			{
				toast(R.string.choosec);
				return null;
			}
			if (areas.getId() == null)
			{
				toast(R.string.Please_enter_area);
				return null;
			}
			json.put("u_area_id", areas.getId());


			json.put("u_mobilenumber", ((EditText)

					findViewById(R.id.mob)).

					getText().

					toString());

			json.put("u_password", ((EditText)

					findViewById(R.id.pass)).

					getText().

					toString());

			json.put("u_email", ((TextView)

					findViewById(R.id.email)).

					getText().

					toString());

			json.put("u_id", Functions.getUserId(UpdateAccount.this));
			SoapObject soap1 = new SoapObject(getString(R.string.NAMESPACE), "User_Update_Client");
			// Like the other requests, the fields travel as a single object inside a JSON array in
			// json_params.
			jsa.put(json);
			soap1.addProperty("json_params", jsa.toString());
			return soap1;
		} catch (Exception e)
		{
			Functions.error(this, "NewAccount", "63", e.getMessage());
		}
		return null;
	}

	/**
	 * Fills the fields from the locally stored account values, including the password.
	 */
	private void setdata()
	{
		((EditText) findViewById(R.id.firstname)).setText(Functions.getfirstname(this));
		((EditText) findViewById(R.id.lastname)).setText(Functions.getsecondname(this));
		((EditText) findViewById(R.id.mob)).setText(Functions.getPhone(this));
		((EditText) findViewById(R.id.pass)).setText(Functions.getPass(this));
		((TextView) findViewById(R.id.email)).setText(Functions.getemail(this));
	}

	/**
	 * Called only after the server answers "true". It stores the same field values that were sent,
	 * with the chosen area and country ids.
	 */
	private void sucess()
	{
		Functions.login(this, Functions.getUserId(this), areas.getId(), countries.getId(), ((EditText)
				findViewById(R.id.mob)).
				getText().
				toString(), ((EditText)
				findViewById(R.id.pass)).
				getText().
				toString(), ((EditText)
				findViewById(R.id.firstname)).
				getText().
				toString(), ((EditText)
				findViewById(R.id.lastname)).
				getText().
				toString(), ((TextView)
				findViewById(R.id.email)).
				getText().
				toString());

		toast(R.string.accountupdated);
		// Finishes this instance and starts a new one, so the form and spinners reload from the
		// values just stored.
		Intent i = new Intent(UpdateAccount.this, UpdateAccount.class);
		finish();
		startActivity(i);
	}
}

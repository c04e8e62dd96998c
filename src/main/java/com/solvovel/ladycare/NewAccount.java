/*
 * Sign-up screen that fills the country and area spinners from SOAP calls, checks the form and
 * sends a User_Insert_Client request. Each request carries an id that receiveResponse switches on:
 * 1 loads countries, 3 loads the areas of the chosen country, and 2 is the sign-up reply. Picking
 * a country sends the area request, so areas load only after countries, and each spinner's default
 * row comes from the stored country or area. checkValidity toasts the first failed check and
 * returns null, and only a non-null request is sent.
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

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Sign-up form. A created account is stored and returns result code 4 with "logged" set to true.
 */
public class NewAccount extends ReceiverActivity
{
	/**
	 * Each one holds the names shown in its spinner and the selected row's id; checkValidity
	 * treats a null getId as no choice made.
	 */
	HandleSpinner countries, areas;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newaccount, false, false);
		try
		{
			// Both spinners get their first adapters here; AdapterDropDown replaces them when the
			// replies with ids 1 and 3 arrive.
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
			// Countries are requested straight away, and the reply comes back to receiveResponse
			// as id 1.
			SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Countries_Get");
			new DataRequest(this, "Countries_Get", soap, 1).execute();
		} catch (Exception e)
		{
			Functions.error(this, "NewAccount", "55", e.getMessage());
		}

		((Button) findViewById(R.id.signup)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A failed check has already shown its toast, so nothing is sent.
				SoapObject soap1 = checkValidity();
				if (soap1 == null) return;
				try
				{
					new DataRequest(NewAccount.this, "User_Insert_Client", soap1, 2).execute();
				} catch (Exception e)
				{
					Functions.error(NewAccount.this, "NewAccount", "56", e.getMessage());
				}
			}
		});
	}

	@Override
	void receiveResponse(String result, int id)
	{
		super.receiveResponse(result, id);
		switch (id)
		{
			case 1:
			{
				try
				{
					// The reply is read with the c_id and c_name keys before the new adapter takes
					// countries.names.
					countries.adapt(result, "c_id", "c_name");
					Spinner s1 = (Spinner) findViewById(R.id.country);
					s1.setAdapter(new AdapterDropDown(this, countries.names));
					s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
						{
							countries.setSelected(pos);
							SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Area_Get");
							// Every country selection, the default one set below included, sends
							// its own Area_Get with id 3, replacing the area list with that
							// country's areas.
							soap.addProperty("Country_id", countries.getId());
							new DataRequest(NewAccount.this, "Area_Get", soap, 3).execute();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
							countries.setSelected(0);
						}
					});
					// Passing true makes the stored country's row fire onItemSelected, which
					// starts the first area request.
					s1.setSelection(countries.getdefaultselected(Functions.getCountry(this)), true);
				} catch (Exception e)
				{
					Functions.error(this, "NewAccount", "57", e.getMessage());
				}
				break;
			}
			case 2:
			{
				try
				{
					JSONObject json = new JSONArray(result).getJSONObject(0);
					// A u_id of "-1" marks a refused sign-up, and error_msg holds the service's
					// text, such as the message for a mobile number already in use.
					if (json.getString("u_id").equals("-1"))
						toast(json.getString("error_msg"));
					else
					{
						// The password is stored from the form field; every other value comes from
						// the reply.
						Functions.login(this, json.getString("u_id"), json.getInt("u_area_id"), json.getInt("u_country_id"),
								json.getString("u_mobilenumber"), ((EditText) findViewById(R.id.pass)).getText().toString(),
								json.getString("u_firstname"), json.getString("u_lastname"), json.getString("u_email"));
						peterlogin(true);
						Intent intent = new Intent();
						intent.putExtra("logged", true);
						setResult(4, intent);
						// setResult comes before finish so that the starting screen receives code
						// 4 and the logged extra.
						finish();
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
					// The new adapter drops the previous country's areas; the default row comes
					// from getdefaultselected with the stored area.
					areas.adapt(result, "a_id", "a_name");
					Spinner s = (Spinner) findViewById(R.id.area);
					s.setAdapter(new AdapterDropDown(this, areas.names));
					s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
						{
							areas.setSelected(pos);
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
					Functions.error(this, "NewAccount", "60", e.getMessage());
				}
				break;
			}
		}
	}

	private SoapObject checkValidity()
	{
		try
		{
			JSONObject json = new JSONObject();
			JSONArray jsa = new JSONArray();
			String first = ((EditText) findViewById(R.id.firstname)).getText().toString();
			String last = ((EditText) findViewById(R.id.lastname)).getText().toString();
			String mob = ((EditText) findViewById(R.id.mob)).getText().toString();
			String pass = ((EditText) findViewById(R.id.pass)).getText().toString();
			String email = ((EditText) findViewById(R.id.email)).getText().toString();
			// Checks run in form order and stop at the first failure, so only one toast shows per
			// tap.
			if (first.length() <= 0)
			{
				toast(R.string.Please_enter_first_name);
				return null;
			}
			if (first.length() <= 2)
			{
				toast(R.string.First_name_must_be_more_than_3_characters);
				return null;
			}
			// Up to three word runs split by whitespace pass: "Abc Def" matches, while "Abc-Def"
			// fails on the hyphen.
			if (!first.matches("^[\\w]+[\\s]*[\\w]*[\\s]*[\\w]*$"))
			{
				toast(R.string.First_name_contains_special_characters);
				return null;
			}
			if (last.length() <= 0)
			{
				toast(R.string.Please_enter_last_name);
				return null;
			}
			if (last.length() <= 2)
			{
				toast(R.string.Last_name_must_be_more_than_3_characters);
				return null;
			}
			if (!last.matches("^[\\w]+[\\s]*[\\w]*[\\s]*[\\w]*$"))
			{
				toast(R.string.Last_name_contains_special_characters);
				return null;
			}
			if (countries.getId() == null)
			{
				toast(R.string.choosec);
				return null;
			}
			if (areas.getId() == null)
			{
				toast(R.string.Please_enter_area);
				return null;
			}
			if (mob.length() <= 0)
			{
				toast(R.string.Please_enter_mobile_number);
				return null;
			}
			// An optional run of plus signs followed by digits: "+12345" passes and "123-45"
			// fails.
			if (!mob.matches("^[+]*[0-9]+$"))
			{
				toast(R.string.Please_enter_valid_mobile_number);
				return null;
			}
			if (pass.length() <= 0)
			{
				toast(R.string.Please_enter_password);
				return null;
			}
			// In effect only letters, digits and underscores pass: "abc123" passes, "abc 123"
			// fails, and the length is checked next.
			if (!pass.matches("^[\\w]+[0-9]*[\\w]*$"))
			{
				toast(R.string.entervalidpass);
				return null;
			}
			if (pass.length() < 6)
			{
				toast("passwordmustbemorethan6number");
				return null;
			}
			if (email.length() <= 0)
			{
				toast(R.string.Please_enter_email);
				return null;
			}
			if (!Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE).matcher(email).find())
			{
				toast(R.string.Please_enter_valid_email);
				return null;
			}
			json.put("u_firstname", first);
			json.put("u_lastname", last);
			// The country id is checked above but not sent; only the area id goes into the
			// request.
			json.put("u_area_id", areas.getId());
			json.put("u_mobilenumber", mob);
			json.put("u_password", pass);
			json.put("u_email", email);
			json.put("u_type", "client");
			SoapObject soap1 = new SoapObject(getString(R.string.NAMESPACE), "User_Insert_Client");
			// The service takes the fields as a one-element JSON array string under json_params.
			jsa.put(json);
			soap1.addProperty("json_params", jsa.toString());
			return soap1;
		} catch (Exception e)
		{
			Functions.error(this, "NewAccount", "63", e.getMessage());
		}
		return null;
	}
}

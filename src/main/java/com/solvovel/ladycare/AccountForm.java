package com.solvovel.ladycare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.ksoap2.serialization.SoapObject;

/**
 * What the sign-up form (NewAccount) and the account form (UpdateAccount) share: the country and
 * area spinners, filled from Countries_Get (reply 1) and Area_Get (reply 3), and the checks of the
 * names and the place.
 */
public abstract class AccountForm extends ReceiverActivity
{
	HandleSpinner countries, areas;

	/** Sets both spinners to their hints, then asks for the countries. */
	void requestCountries()
	{
		try
		{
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

		SoapObject soap;
		try
		{
			soap = new SoapObject(getString(R.string.NAMESPACE), "Countries_Get");
			new DataRequest(this, "Countries_Get", soap, 1).execute();
		} catch (Exception e)
		{
			Functions.error(this, "NewAccount", "55", e.getMessage());
		}
	}

	/** Reply 1: the countries, with the stored one selected; each pick asks for its areas. */
	void showCountries(String result)
	{
		try
		{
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
					countries.setSelected(pos);
					SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Area_Get");
					soap.addProperty("Country_id", countries.getId());
					new DataRequest(AccountForm.this, "Area_Get", soap, 3).execute();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					countries.setSelected(0);
				}
			});
			s1.setSelection(countries.getdefaultselected(Functions.getCountry(this)), true);
		} catch (Exception e)
		{
			Functions.error(this, "NewAccount", "58", e.getMessage());
		}
	}

	/** Reply 3: the areas of the picked country, with the stored one selected. */
	void showAreas(String result)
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
					areaPicked();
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
	}

	/** After an area is picked. */
	void areaPicked()
	{
	}

	/** Tells the first fault of the names, the country or the area; true when there is none. */
	boolean namesAndPlaceValid()
	{
		String first = ((EditText) findViewById(R.id.firstname)).getText().toString();
		String last = ((EditText) findViewById(R.id.lastname)).getText().toString();
		if (first.length() <= 0)
		{
			toast(R.string.Please_enter_first_name);
			return false;
		}
		if (first.length() <= 2)
		{
			toast(R.string.First_name_must_be_more_than_3_characters);
			return false;
		}
		if (!first.matches("^[\\w]+[\\s]*[\\w]*[\\s]*[\\w]*$"))
		{
			toast(R.string.First_name_contains_special_characters);
			return false;
		}
		if (last.length() <= 0)
		{
			toast(R.string.Please_enter_last_name);
			return false;
		}
		if (last.length() <= 2)
		{
			toast(R.string.Last_name_must_be_more_than_3_characters);
			return false;
		}
		if (!last.matches("^[\\w]+[\\s]*[\\w]*[\\s]*[\\w]*$"))
		{
			toast(R.string.Last_name_contains_special_characters);
			return false;
		}
		if (countries.getId() == null)
		{
			toast(R.string.choosec);
			return false;
		}
		if (areas.getId() == null)
		{
			toast(R.string.Please_enter_area);
			return false;
		}
		return true;
	}
}

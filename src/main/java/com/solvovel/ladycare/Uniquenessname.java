/*
 * Shows one business's page: it reads the business and service ids from the launching intent and
 * requests the gallery for the slider. It then swaps the tab area whenever the radio group
 * selection changes. Every request reuses one JSON parameter array built in onCreate, and each is
 * sent with a numeric id. receiveResponse switches on that id to choose which fragment receives
 * the raw response. Programmatically checking the services button at the end of onCreate fires the
 * listener, so the services tab loads first without a tap.
 */
package com.solvovel.ladycare;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Uniquenessname extends ReceiverActivity
{
	/**
	 * Stay -1 and empty when the activity is opened without extras; these values are passed on to
	 * the services fragment.
	 */
	int B_id = -1,S_id = -1;
	String B_name = "",B_place = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// finish() does not return from onCreate, so the layout and the requests below still run
		// with the default -1 id.
		if (getIntent().getExtras() == null) finish();
		else
		{
			// parseInt throws NumberFormatException if either extra is absent or not numeric,
			// because getStringExtra then gives null or a non-number.
			B_id  = Integer.parseInt(getIntent().getStringExtra("providerid"));
			S_id  = Integer.parseInt(getIntent().getStringExtra("servicesid"));
			B_name  = getIntent().getStringExtra("B_name");
			B_place  = getIntent().getStringExtra("B_place");
		}
		
		setContentView(R.layout.uniquenessname, true,B_name);
		
		SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Business_GetGallery_ForClient");
		
		// Declared final so the radio listener can capture it; all five requests send this same
		// one-element array as json_params.
		final JSONArray array = new JSONArray();
		
		JSONObject obj = new JSONObject();
			
		try
		{
			// The id goes in under both key spellings, so the request carries whichever one the
			// service reads.
			obj.put("business_id",B_id);
			obj.put("Business_id",B_id);
			obj.put("user_id", Functions.getUserId(this));
			obj.put("area_id", Functions.getArea(this));
			array.put(obj);
		}
		catch(Exception e){}
		
		soap.addProperty("json_params", array.toString());
		
		// Request id 1 routes the gallery response to the slider fragment in receiveResponse.
		new DataRequest(this, "Business_GetGallery_ForClient", soap, 1).execute();
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdogrp);
		
		// Maps each tab to a request and a response id: about → Business_GetInfo/3, hours →
		// Business_GetActiveWorkHours/2, services → Business_GetCategoriesWithServices/5, and any
		// other button → Business_GetInfo/4, which is shown on the map.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (R.id.abt == checkedId)
				{
					try
					{
						SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Business_GetInfo");
						soap.addProperty("json_params", array.toString());
						new DataRequest(Uniquenessname.this, "Business_GetInfo", soap, 3).execute();
					} catch (Exception e)
					{
						Functions.error(Uniquenessname.this,"Uniquenessname", "105", e.getMessage());
					}
				}
				else if (R.id.hrs == checkedId)
				{
					try
					{
						SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Business_GetActiveWorkHours");
						soap.addProperty("json_params", array.toString());
						new DataRequest(Uniquenessname.this, "Business_GetActiveWorkHours", soap, 2).execute();
					} catch (Exception e)
					{
						Functions.error(Uniquenessname.this,"Uniquenessname", "106", e.getMessage());
					}
				}
				else if (R.id.servicesbtn == checkedId)
				{
					try
					{
						SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Business_GetCategoriesWithServices");
						soap.addProperty("json_params", array.toString());
						new DataRequest(Uniquenessname.this, "Business_GetCategoriesWithServices", soap, 5).execute();
					} catch (Exception e)
					{
						Functions.error(Uniquenessname.this,"Uniquenessname", "107", e.getMessage());
					}
				}
				else
				{
					// Same service call as the about tab, but id 4 makes receiveResponse build a
					// Map fragment instead of About.
					try
					{
						SoapObject soap = new SoapObject(getString(R.string.NAMESPACE), "Business_GetInfo");
						soap.addProperty("json_params", array.toString());
						new DataRequest(Uniquenessname.this, "Business_GetInfo", soap, 4).execute();
					} catch (Exception e)
					{
						Functions.error(Uniquenessname.this,"Uniquenessname", "108", e.getMessage());
					}
				}
			}
		});
		((RadioButton) findViewById(R.id.servicesbtn)).setChecked(true);
	}
	
	/**
	 * The base class sees every response first; each case then hands the raw result string to a
	 * fragment under the "response" key.
	 */
	@Override
	void receiveResponse(String result, int id)
	{
		super.receiveResponse(result, id);
		// Ids 666 and 888 stop here after the base class has handled them, so they never reach the
		// tab switch.
		if (id == 666 || id == 888) return;
		switch (id)
		{
			case 1:
			{
				try
				{
					// The slider is a layout fragment; if it is not found, the gallery result is
					// dropped without error.
					Slider slider = (Slider) getFragmentManager().findFragmentById(R.id.slider);
					if (slider != null)
					{
						slider.setImages(result);
					}
				} catch (Exception e)
				{
					Functions.error(this, "Uniquenessname", "109", e.getMessage());
				}
				break;
			}
			case 2:
			{
				try
				{
					Hours hours = new Hours();
					Bundle b = new Bundle();
					b.putString("response", result);
					hours.setArguments(b);
					// replace() puts each new tab fragment in tabcontent in place of the previous
					// one, so only the latest response is shown.
					getFragmentManager().beginTransaction().replace(R.id.tabcontent, hours).commit();
				} catch (Exception e)
				{
					Functions.error(this, "Uniquenessname", "110", e.getMessage());
				}
				break;
			}
			case 3:
			{
				try
				{
					About about = new About();
					Bundle b = new Bundle();
					b.putString("response", result);
					about.setArguments(b);
					getFragmentManager().beginTransaction().replace(R.id.tabcontent, about).commit();
				} catch (Exception e)
				{
					Functions.error(this, "Uniquenessname", "111", e.getMessage());
				}
				break;
			}
			case 4:
			{
				try
				{
					Map map = new Map();
					Bundle b = new Bundle();
					b.putString("response", result);
					map.setArguments(b);
					getFragmentManager().beginTransaction().replace(R.id.tabcontent, map).commit();
				} catch (Exception e)
				{
					Functions.error(this, "Uniquenessname", "112", e.getMessage());
				}
				break;
			}
			case 5:
			{
				try
				{
					// Besides the response, the services fragment gets the preselected service id
					// and the business id, name and place taken from the intent.
					ProviderServices services = new ProviderServices();
					Bundle b = new Bundle();
					b.putString("response", result);
					b.putInt("chosen", S_id);
					b.putInt("b_id", B_id);
					b.putString("B_name", B_name);
					b.putString("B_place", B_place);
					services.setArguments(b);
					getFragmentManager().beginTransaction().replace(R.id.tabcontent, services).commit();
				}
				catch (Exception e)
				{
					Functions.error(this, "Uniquenessname", "113", e.getMessage());
				}
				break;
			}
		}
	}
}

/*
 * Shows the welcome screen with two asset fonts while deciding where the user goes next. logged
 * holds that decision: 0 while waiting, 1 for HomeMenu, 2 for AccessType. onCreate sets it at once
 * when there is no stored user id (2) or the stored id is "-1" (1). Otherwise it sends User_Login
 * with the stored phone and password, and receiveResponse or sucess sets it from the reply. The
 * run callback posted from onStart opens the chosen screen once logged is no longer 0.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Splash extends ReceiverActivity {
	int logged = 0;
	Handler hand = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/welcome.ttf");
		TextView wel = (TextView) findViewById(R.id.wel);
		wel.setTypeface(tf);
		tf = Typeface.createFromAsset(getAssets(), "fonts/lorab.ttf");
		TextView logotxt = (TextView) findViewById(R.id.logotxt);
		logotxt.setTypeface(tf);
		if (Functions.getUserId(this) == null)
			logged = 2;
		else if (Functions.getUserId(this).equals("-1"))
			logged = 1;
		else {
			SoapObject request = new SoapObject(
					getString(R.string.NAMESPACE), "User_Login");
			JSONArray jsonarray = new JSONArray();
			JSONObject jsonparams = new JSONObject();
			try {
				jsonparams.put("u_mobilenumber", Functions.getPhone(this));
				jsonparams.put("u_password", Functions.getPass(this));
				jsonparams.put("u_type", "client");
				jsonarray.put(jsonparams);
			} catch (Exception e) {
			}
			request.addProperty("json_params", jsonarray.toString());
			// The reply returns to receiveResponse with type 1 and is handled by its default
			// branch.
			new DataRequest(Splash.this, "User_Login", request, 1, true)
					.execute();

		}


	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first check runs after 4000 ms. While logged is still 0, the runnable re-posts
		// itself every 2000 ms, so the splash waits for the login reply. A check still pending
		// from an earlier start is dropped first, so one screen opens.
		hand.removeCallbacks(run);
		hand.postDelayed(run, 4000);
		
	}

	@Override
	public void onBackPressed() {
		// Dropping the pending check keeps a screen from opening after the splash has closed.
		hand.removeCallbacks(run);
		finish();
	}


	Runnable run = new Runnable() {
		public void run() {

			try {
				Intent i;
				if (logged == 1) {
					i = new Intent(Splash.this, HomeMenu.class);
					
				} else if (logged == 0) {
					hand.postDelayed(this, 2000);
					return;
				}
				else {
					i = new Intent(Splash.this, AccessType.class);

				}
				// Because finish comes before startActivity, pressing back on the next screen does
				// not return to the splash.
				finish();
				startActivity(i);
			} catch (Exception e) {
				Functions.error(Splash.this, "Splash", "101", e.getMessage());
			}
		}
	};

	

	@Override
	void receiveResponse(String response, int type) {
		super.receiveResponse(response, type);

		// default is taken only when no label matches, so every type except 666, 888 and 777 is
		// read as a login reply, whatever its position in the switch.
		switch (type) {

		default:
			try {
				JSONArray jsonArray = new JSONArray(response);
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				// A u_id of "-1" in the first object sends the user to AccessType, as does a reply
				// that fails to parse as a JSON array.
				if (jsonobj.getString("u_id").equals("-1"))
					logged = 2;
				else
					sucess(jsonobj);

			} catch (Exception e) {
				logged = 2;
			}
			break;

		case 666:
		case 888:
			break;
case 777:
	break;
		}
	}

	/**
	 * logged becomes 1 only after both Functions.login and peterlogin return. A failure is
	 * logged and opens AccessType.
	 */
	private void sucess(JSONObject jsonobj) throws Exception {
		try {
			Functions.login(this, jsonobj.getString("u_id"),
					jsonobj.getInt("u_area_id"));
			peterlogin(true);
			logged = 1;
		} catch (Exception e) {
			Log.e("SplashDataRequest", e.getMessage() + " 122");
			logged = 2;
		}

	}
}

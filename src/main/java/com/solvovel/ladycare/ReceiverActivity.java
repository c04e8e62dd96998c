/*
 * Serves as a shared screen base: it sets up a custom title bar with a home button and an optional
 * cart badge, wires a navigation drawer whose positions map to other screens, and routes the
 * results of started activities by request code. Content must be set through one of the
 * three-argument setContentView overloads, because they create the title, cart view and drawer
 * fragment that onRestart, Actionbarbadge and the cart click handler later use. The navi and badge
 * flags set there decide what onRestart refreshes. Login, device and notification calls each send
 * a one-element JSON array as the json_params property of a SOAP request run through DataRequest.
 */
package com.solvovel.ladycare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ReceiverActivity extends Activity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	NavigationDrawerFragment mNavigationDrawerFragment;

	boolean badge = false, navi = false;

	View cart;

	String title;

	int temp_area;

	/**
	 * Static, so one dialog is shared by every instance; loading shows it under the tag "load" and
	 * endloading dismisses it.
	 */
	static ProgressDialog pd = new ProgressDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so formatting done later uses US conventions; onRestart sets
		// it again.
		Locale.setDefault(Locale.US);
		FirebaseApp.initializeApp(this);
		super.onCreate(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		((LadyCareApp) getApplicationContext()).setCurrentActivity(this);
	}

	/**
	 * Only id 777 is handled, which is the id petertoken gives its Notifications_ByUser request.
	 * Each row is parsed on its own, so a bad row is logged and skipped; if data is not a JSON
	 * array, the whole response is silently ignored.
	 */
	void receiveResponse(String data, int id) {
		if (id == 777) {
			try {
				JSONArray dataArray = new JSONArray(data);
				for (int i = 0; i < dataArray.length(); i++) {
					try {
						// The pattern needs seconds, so an nh_insertdate without them throws for
						// that row only.
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						JSONObject temp = dataArray.getJSONObject(i);
						Date date = formatter1.parse(temp.getString("nh_insertdate"));
						// The date is passed on as Date.toString() output, not as the stored
						// string.
						Functions.receiveNoti(temp.getString("nh_data"), getApplicationContext(),
								temp.getString("nh_sent"), date.toString());
					} catch (Exception exc) {
						Log.e("ReceiverActivity", "notification " + i + ": " + exc.getMessage());
					}
				}
			} catch (Exception exc) {

			}
		}
	}

	void toast(int ID) {
		Toast.makeText(this, ID, Toast.LENGTH_SHORT).show();
	}

	void toast(String name) {
		// getIdentifier returns 0 when no string resource has that name, which falls back to the
		// errormsg text.
		int id = getResources().getIdentifier(name, "string", getPackageName());
		if (id == 0)
			toast(R.string.errormsg);
		else
			toast(id);
	}

	/**
	 * Needs cart to be set, which customizeActionBar does. With three items in currentCard the
	 * badge reads "+3"; an empty card hides the cart view.
	 */
	public void Actionbarbadge() {
		if (Functions.currentCard.size() > 0) {
			cart.setVisibility(View.VISIBLE);
			((TextView) cart.findViewById(R.id.cart_badge)).setText("+"
					+ String.valueOf(Functions.currentCard.size()));
		} else
			cart.setVisibility(View.GONE);
	}

	/**
	 * super.setContentView must come first because customizeActionBar looks up views in the new
	 * layout. The drawer fragment is looked up afterwards, which works because the home button
	 * listener reads mNavigationDrawerFragment only when clicked.
	 */
	public void setContentView(int Res, boolean badge, boolean navi) {
		this.navi = navi;
		super.setContentView(Res);
		this.badge = badge;

		customizeActionBar(navi);
		if (badge)
			Actionbarbadge();

		if (navi) {
			mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
					.findFragmentById(R.id.navigation_drawer);

			mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
					(DrawerLayout) findViewById(R.id.drawer_layout));
		}
	}

	/**
	 * This overload leaves navi false, so onRestart skips the drawer refresh and a cart result
	 * under request 100 closes the screen.
	 */
	public void setContentView(int Res, boolean badge, String title) {
		super.setContentView(Res);
		this.badge = badge;

		customizeActionBar(title);
		if (badge)
			Actionbarbadge();
	}

	/**
	 * The array order matches the drawer positions 0 to 5, so mCurrentSelectedPosition must lie in
	 * that range; position 0 shows the user name.
	 */
	private String getNaviTitle() {
		String[] title = new String[] { Functions.getusername(this),
				getString(R.string.labelserv),
				getString(R.string.speciallabel),
				getString(R.string.appoints), getString(R.string.noti),
				getString(R.string.history) };
		return title[NavigationDrawerFragment.mCurrentSelectedPosition];
	}

	void customizeActionBar(boolean navi) {

		if (navi) {

			String title0 = getNaviTitle();
			title = title0.length() > 0 ? title0 : getString(R.string.app_name);

			((TextView) findViewById(R.id.title)).setText(title);

			((ImageView) findViewById(R.id.home)).setImageResource(R.drawable.navi);
			((ImageView) findViewById(R.id.home))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mNavigationDrawerFragment.toggleDrawer();
						}
					});
		} else {

			// The title comes from this activity's label in the manifest; if the lookup fails,
			// title keeps its earlier value.
			try {
				String title0 = getResources().getString(
						getPackageManager()
								.getActivityInfo(getComponentName(), 0).labelRes);
				title = title0.length() > 0 ? title0 : getString(R.string.app_name);
				((TextView) findViewById(R.id.title)).setText(title);
			} catch (PackageManager.NameNotFoundException e) {
			}
			((ImageView) findViewById(R.id.home))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}

		// A layout may have no cart view, hence the null check before adding the listener.
		cart = (FrameLayout) findViewById(R.id.cart);

		if (cart != null)
			cart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A null id or "-1" counts as logged out. The current area is saved in
					// temp_area so the request 22 result can tell whether logging in changed it.
					if (Functions.getUserId(ReceiverActivity.this) == null
							|| Functions.getUserId(ReceiverActivity.this).equals("-1")) {
						toast(R.string.loginfirst);
						Intent loginintent = new Intent(ReceiverActivity.this,
								LogIn.class);
						temp_area = Functions.getArea(ReceiverActivity.this);
						startActivityForResult(loginintent, 22);
					} else {
						Intent cartintent = new Intent(ReceiverActivity.this,
								CartActivity.class);
						startActivityForResult(cartintent, 100);
					}
				}
			});

	}

	/**
	 * An empty title falls back to the activity label, then to app_name.
	 */
	void customizeActionBar(String title) {

		try {

			if (title.length() > 0) {
				this.title = title;
			} else {
				String title0 = getResources().getString(
						getPackageManager()
								.getActivityInfo(getComponentName(), 0).labelRes);
				this.title = title0.length() > 0 ? title0
						: getString(R.string.app_name);
			}
			((TextView) findViewById(R.id.title)).setText(this.title);

			((TextView) findViewById(R.id.title)).setSelected(true);

		} catch (PackageManager.NameNotFoundException e) {
		}
		((ImageView) findViewById(R.id.home))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		cart = (FrameLayout) findViewById(R.id.cart);
		if (cart != null)
			cart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Functions.getUserId(ReceiverActivity.this) == null
							|| Functions.getUserId(ReceiverActivity.this).equals("-1")) {
						toast(R.string.loginfirst);
						Intent loginintent = new Intent(ReceiverActivity.this,
								LogIn.class);
						temp_area = Functions.getArea(ReceiverActivity.this);
						startActivityForResult(loginintent, 22);
					} else {
						Intent cartintent = new Intent(ReceiverActivity.this,
								CartActivity.class);
						startActivityForResult(cartintent, 100);
					}
				}
			});
	}

	void loading() {
		if (pd == null)
			pd = new ProgressDialog();
		pd.show(getFragmentManager(), "load");
	}

	void endloading() {
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Positions 0 to 5 close this screen and open the matching one, in the same order as
		// getNaviTitle. Position 6 opens NewAccount for a logged-out user; otherwise it clears the
		// cart, logs out, resets the drawer to position 0 and opens AccessType. Position 7 only
		// closes this screen.
		switch (position) {
		case 0:
			Intent it0 = new Intent(this, UpdateAccount.class);
			finish();
			startActivity(it0);
			break;
		case 1:
			Intent it1 = new Intent(this, HomeMenu.class);
			finish();
			startActivity(it1);
			break;
		case 2:
			Intent it2 = new Intent(this, SpecialOffers.class);
			finish();
			startActivity(it2);
			break;
		case 3:
			Intent it3 = new Intent(this, Appointments.class);
			finish();
			startActivity(it3);
			break;
		case 4:
			Intent it4 = new Intent(this, Notifications.class);
			finish();
			startActivity(it4);
			break;

		case 5:
			Intent it5 = new Intent(this, History.class);
			finish();
			startActivity(it5);
			break;

		case 6:
			if (Functions.getUserId(this).equals("-1"))
				startActivityForResult(new Intent(this, NewAccount.class), 23);
			else {
				Functions.ClearCart();
				Intent it = new Intent(this, AccessType.class);
				Functions.logout(this);
				NavigationDrawerFragment.mCurrentSelectedPosition = 0;
				finish();
				startActivity(it);
			}
			break;

		case 7:
			finish();
			break;
		}
	}

	public void setTitle() {
		((TextView) findViewById(R.id.title)).setText(R.string.app_name);
	}

	public void returnTitle() {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/**
	 * A result code of 100 means data holds an intent to launch next. Cases that break fall
	 * through to the onRestart call at the end; case 2 returns after its own call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Results from request 100 are passed up with code 1 only on screens without the
			// drawer.
			if (resultCode == 100)
				startActivityForResult(data, 100);
			else if (resultCode != RESULT_CANCELED) {
				if (!navi) {
					setResult(1, data);
					finish();
				}
			}
			break;
		case 6:
			// Request 6 hands a chained launch over to request 7, which keeps relaunching while
			// the result stays 100.
			if (resultCode == 100)
				startActivityForResult(data, 7);
			else if (data != null && data.getBooleanExtra("gotonoti", false)) {
				Intent it = new Intent(this, Notifications.class);
				finish();
				startActivity(it);
			}
			break;
		case 7:
			if (resultCode == 100)
				startActivityForResult(data, 7);
			else if (resultCode != RESULT_CANCELED) {
				setResult(1, data);
				finish();
			}
			break;
		case 4:
			setResult(4, data);
			finish();
			break;
		case 1:
			if (data != null && data.getExtras() != null
					&& data.getExtras().getBoolean("logged")) {
				Intent it = new Intent(this, HomeMenu.class);
				finish();
				startActivity(it);
			}
			break;
		case 2:
			// Result codes 3 and 4 both close the screen with code 2. Code 5 fills the mob field
			// from the "phone" extra, or with an empty string when there are no extras.
			switch (resultCode) {
			case 3:
				setResult(2, data);
				finish();
				onRestart();
				return;
			case 4:
				setResult(2, data);
				finish();
				onRestart();
				return;
			case 5:
				((EditText) findViewById(R.id.mob))
						.setText(data.getExtras() != null ? data.getExtras()
								.getString("phone") : "");
				onRestart();
				return;
			}
			onRestart();
			return;
		case 22:
			// After a successful login with items in the card, the cart is reopened. Otherwise, if
			// the area changed, the screen closes with code 1: for example, temp_area 3 and a new
			// area 5 reset temp_area to -1 and finish.
			if (data != null && data.getExtras() != null
					&& data.getExtras().getBoolean("logged"))
				if (Functions.currentCard.size() > 0) {
					cart.performClick();
					break;
				}
			if (Functions.getArea(this) != temp_area) {
				temp_area = -1;
				setResult(1, data);
				finish();
			}
			break;
		case 5:
			if (data != null && data.getExtras() != null
					&& data.getExtras().getBoolean("logged")) {
				Intent it = new Intent(this, HomeMenu.class);
				finish();
				startActivity(it);
			}
			break;
		case 23:
			break;

		default:
			Log.d("DataRequest", resultCode + "");
			// Any request code not listed passes a non-cancelled result up unchanged and closes
			// this screen.
			if (resultCode != RESULT_CANCELED) {
				setResult(resultCode, data);
				finish();
			}

			break;
		}
		// Refreshes the drawer notification and the badge after every case that breaks.
		onRestart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Locale.setDefault(Locale.US);
		try {
			if (navi)
				mNavigationDrawerFragment.newNoti();
			if (badge)
				Actionbarbadge();
		} catch (Exception exc) {
			// Also runs when onActivityResult calls it directly; any failure in the refresh goes
			// to Functions.error.
			Functions.error(this, "RecieverActivity", "37", exc.getMessage());
		}
	}

	/**
	 * Logs one row with the mobile number and the outcome. The number comes from the mob field
	 * when the layout has a pass field, and from the stored phone otherwise. A successful login
	 * then registers the device through petertoken(1).
	 */
	protected void peterlogin(boolean login) {
		try {
			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					"User_Login_Log");

			// The log keeps the number and the outcome; the password stays out of it.
			if ((EditText) findViewById(R.id.pass) != null) {
				json.put("ll_mobilenumber",
						((EditText) findViewById(R.id.mob)).getText()
								.toString());
			} else {
				json.put("ll_mobilenumber", Functions.getPhone(this));
			}

			json.put("ll_login_state", login ? "successfull" : "failed");
			jsonArray.put(json);

			DataRequest re = new DataRequest(this, "User_Login_Log", request,
					666, false);
			// The property is added after DataRequest is built but before execute, so the request
			// still carries it when sent.
			request.addProperty("json_params", jsonArray.toString());
			re.execute();
			if (login)
				petertoken(1);
		} catch (Exception exc) {
			Functions.error(this, "NewAccount", "55", exc.getMessage());
		}
	}

	/**
	 * Returns early when there is no user id. Sends one device row whose ud_loginstate is the
	 * login argument; only when it is 1 does it also ask for the user's notifications with
	 * sent_old 1 under id 777.
	 */
	void petertoken(int login) {
		if (Functions.getUserId(this) == null)
			return;

		try {
			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
					"User_Device_Insert");

			json.put("user_id", Functions.getUserId(this));
			json.put("ud_token_id", FirebaseInstanceId.getInstance().getToken());
			json.put("ud_os_type", "android");
			json.put("ud_os_version", Build.VERSION.SDK_INT + "_"
					+ Build.VERSION.RELEASE);
			json.put("ud_device_type", Build.BRAND + "_" + Build.MODEL + "_"
					+ Build.MANUFACTURER + "_" + Build.PRODUCT);

			json.put("ud_app_version", 4);
			json.put("ud_loginstate", login);

			// getYear counts years from 1900, hence the added 1900; month and day are not
			// zero-padded, so month index 2 and day 5 end in "-3-5".
			Date fnalDate = new Date(getPackageManager().getPackageInfo(
					getPackageName(), 0).firstInstallTime);

			// Date.getMonth() is zero-based
			json.put("ud_installed_date",
					(fnalDate.getYear() + 1900) + "-" + (fnalDate.getMonth() + 1)
							+ "-" + (fnalDate.getDate()));

			jsonArray.put(json);

			DataRequest re = new DataRequest(this, "User_Device_Insert",
					request, 666, false);
			request.addProperty("json_params", jsonArray.toString());
			re.execute();
		} catch (Exception exc) {
			Functions.error(this, "NewAccount", "55", exc.getMessage());
		}
		if (login == 1)
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();

				SoapObject request = new SoapObject(
						getString(R.string.NAMESPACE), "Notifications_ByUser");
				json.put("user_id", Functions.getUserId(this));
				json.put("area_id", Functions.getArea(this));
				json.put("sent_old", 1);
				jsonArray.put(json);
				DataRequest r = new DataRequest(this, "Notifications_ByUser",
						request, 777, false);
				request.addProperty("json_params", jsonArray.toString());
				r.execute();
			} catch (Exception exc) {
				Functions.error(this, "NewAccount", "55", exc.getMessage());
			}
	}
}

/*
 * Shows a dialog where the user rates a booking and then pays the booking's remaining amount
 * through an external checkout screen. On creation it fetches the remaining amount with a SOAP
 * call in the background and writes it to the withdraw label. The confirm button starts payment
 * only once the static rating is non-zero. Payment asks a web endpoint for a checkout id, opens
 * the checkout activity with it, and on return polls a status endpoint. A success code sends the
 * notification id, booking id, rating and notes back to the host activity and closes the dialog,
 * while a payment service is started and bound in onStart and released in onStop.
 */
package com.solvovel.ladycare;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentero.mobile.connect.checkout.dialog.CheckoutActivity;
import com.zentero.mobile.connect.checkout.meta.CheckoutSettings;
import com.zentero.mobile.connect.exception.PaymentError;
import com.zentero.mobile.connect.exception.PaymentException;
import com.zentero.mobile.connect.provider.Connect;
import com.zentero.mobile.connect.service.ConnectService;
import com.zentero.mobile.connect.service.IProviderBinder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RateDialog extends DialogFragment {

    /**
     * Root view inflated in onCreateView; the tasks and onResume look up widgets through it, so
     * they depend on onCreateView having assigned it.
     */
    View dialog = null;
    /**
     * Static, so the value is shared by all instances and read as RateDialog.rate by the click
     * listener; 0 means not yet rated.
     */
    static int rate;
    /**
     * Host activity used for package info, toasts, service binding, broadcasts and the final
     * result; every lifecycle method here dereferences it, so it must be set before the dialog is
     * shown.
     */
    ReceiverActivity receiverActivity;
    /**
     * Static, so a new dialog first shows the amount fetched by an earlier instance (or 0) until
     * its own fetch completes; also formatted into the payment request.
     */
    static double remain;
    int noti_id;
    /**
     * checkoutId is written by confirm_payment and read by get_status; result holds the raw SOAP
     * response text; code holds the last parsed status code.
     */
    String bm_id,checkoutId="",result="",code="";
    ApplicationInfo app;
    String env;
    private IProviderBinder binder;
    private ServiceConnection serviceConnection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Resetting the shared rating keeps a previous dialog's stars from letting the user pay
        // without rating.
        rate = 0;
        app = null;
        try
        {
            // On lookup failure app stays null and only the stack trace is printed.
            app = receiverActivity.getPackageManager().getApplicationInfo(receiverActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The connection object must exist before onStart, which runs after this method and binds
        // with it.
        initEnv();
        // onPostExecute is posted to the main thread and cannot run before this method returns, so
        // dialog is already assigned when fetchData uses it.
        new Client_GetBookingRemain().execute();
        try
        {
            dialog = inflater.inflate(R.layout.ratedialog, container, true);
            // Starts the stars container at zero stars.
            Functions.rate(0, (LinearLayout) dialog.findViewById(R.id.starts), true);
            ((TextView)dialog.findViewById(R.id.withdraw)).setText(String.valueOf(Functions.roundprice(remain)));

            ((Button) dialog.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A zero rating blocks payment and only shows a hint.
                    if(RateDialog.rate == 0)
                    {
                        receiverActivity.toast(R.string.rate_first);
                    }
                    else
                    {
                        new confirm_payment().execute();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Failures are reported and the method still returns dialog, which may be null.
            Functions.error(getActivity(), "EmptyCart", "29", ex.getMessage());
        }
        return dialog;
    }

    public void onProcess()
    {
        // Namespace and action come from the same resource; the action is that value with
        // "#Client_GetBookingRemain" appended.
        String NAMESPACE = getString(R.string.SOAP_ACTION);
        String SOAP_ACTION = getString(R.string.SOAP_ACTION) + "#Client_GetBookingRemain";
        String URL = getString(R.string.URL);
        try {
            SoapObject request = new SoapObject(NAMESPACE, "Client_GetBookingRemain");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The booking id is the single request property.
            request.addProperty("bm_id_v", bm_id);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            // Blocking network call, which is why it is only invoked from doInBackground.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // With no response, result keeps its previous value (initially ""), and fetchData then
            // fails to parse and only logs.
            if (envelope.getResponse() != null) {
                result = envelope.getResponse().toString();
            }
        }
        catch (Exception ex)
        {
            // Failures are only logged; remain is left unchanged.
            Log.d("DataRequest", ex.toString());
        }
    }

    public void fetchData()
    {
        try {
            Log.d("DataRequest", result);
            // Expects a JSON array whose first object holds bm_remain_aft_deposit; an empty or
            // non-array result throws and is logged.
            JSONArray array = new JSONArray(result);
            JSONObject object = array.getJSONObject(0);
            // getInt yields a whole number, so a value of 150.75 is stored as 150.0.
            remain = object.getInt("bm_remain_aft_deposit");
            ((TextView)dialog.findViewById(R.id.withdraw)).setText(String.valueOf(Functions.roundprice(remain)));
        }
        catch (Exception ex)
        {
            Log.d("DataRequest", ex.toString());
        }
    }

    /**
     * Only resultCode is checked; requestCode is ignored, and result codes other than these three
     * do nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result codes delivered by the checkout screen: 100 ok, 101 cancelled, 102 error
        switch (resultCode) {
            case 100:
                new get_status().execute();
                break;
            // A cancel still polls the status and also broadcasts code 20 with a fixed message.
            case 101:
                new get_status().execute();
                fireBroadcast(20, "Shoper cancelled transaction");
                break;
            case 102:
                // On error the status is not polled; the message carried by the error extra is
                // broadcast instead.
                final PaymentError error = data.getParcelableExtra("com.zentero.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR");
                Log.d("request_reader", "RESULT_ERROR : " + error.getErrorMessage());
                fireBroadcast(20, error.getErrorMessage());
                break;
        }
    }

    /**
     * Only builds the connection; binding and unbinding happen in onStart and onStop.
     */
    private void initEnv() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                binder = (IProviderBinder) service;

                try {
                   // Provider setup happens as soon as the service connects; failures are
                   // broadcast rather than thrown.
                   binder.initializeProvider(Connect.ProviderMode.TEST);
                } catch (PaymentException pe) {
                    fireBroadcast(20, pe.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing the binder on disconnect leaves no stale reference to the lost service.
                binder = null;
            }
        };

    }
    /**
     * Sends an implicit broadcast carrying a numeric code and a message; every caller here passes
     * 20.
     */
    private void fireBroadcast(final int code, final String response) {
        final Intent intent = new Intent();
        intent.setAction("petra.com.hyper_pay");
        // Lets the broadcast reach receivers in applications that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("code", code);
        intent.putExtra("response", response);

        Log.d("request_reader", "code : " + code + "response : " + response);

        receiverActivity.sendBroadcast(intent);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        try {
            dialog = super.onCreateDialog(savedInstanceState);
            // Must happen before the dialog's content is set, which the framework does after
            // onCreateDialog returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Transparent window background so only the inflated layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception ex)
        {
            Functions.error(getActivity(), "EmptyCart", "30", ex.getMessage());
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started as well as bound, so the service is created and kept running while bound.
        final Intent intent = new Intent(receiverActivity, ConnectService.class);
        receiverActivity.startService(intent);
        receiverActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Stretches the dialog to full width while height follows its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart so each visible period binds and starts the service once and releases
        // it here.
        receiverActivity.unbindService(serviceConnection);
        receiverActivity.stopService(new Intent(receiverActivity, ConnectService.class));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((TextView)dialog.findViewById(R.id.withdraw)).setText(String.valueOf(Functions.roundprice(remain)));
    }

    /**
     * First payment step: obtains a checkout id and opens the checkout screen, whose outcome
     * arrives in onActivityResult.
     */
    class confirm_payment extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ((Button) dialog.findViewById(R.id.clear)).setClickable(false);
        }
        @Override
        protected Void doInBackground(Void... arg0)
        {
            HttpURLConnection urlConnection = null;
            try
            {
                // Always two decimals, e.g. 150 becomes "150.00" and 7.5 becomes "7.50".
                DecimalFormat decim = new DecimalFormat("0.00");
                // Parameters are appended straight after the paymenturl resource, so that value
                // must already end where the query string begins.
                String url = getString(R.string.paymenturl)
                        + "userId=" + getString(R.string.user_id)
                        + "&password=" + getString(R.string.password)
                        + "&entityId=" + getString(R.string.entity_id)
                        + "&amount=" + decim.format(remain)
                        + "&currency=" + getString(R.string.currency)
                        + "&paymentType=" + getString(R.string.paymentType);

                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                // getResponseCode performs the request; only a 200 response is parsed.
                int resultant = urlConnection.getResponseCode();
                if (resultant == HttpURLConnection.HTTP_OK) {
                    JsonReader reader = new JsonReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    reader.beginObject();
                    // Scans top-level keys for "id" and skips every other value.
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        if (key.equals("id")) {
                            checkoutId = reader.nextString();
                            Log.d("request_reader", checkoutId);
                            Set<String> paymentBrands = new LinkedHashSet<>();
                            paymentBrands.add("VISA");
                            paymentBrands.add("MASTER");
                            // The set keeps VISA before MASTER in insertion order.
                            CheckoutSettings checkoutSettings = new CheckoutSettings(checkoutId, paymentBrands);
                            checkoutSettings.setWebViewEnabledFor3DSecure(true);
                            // Names this app's CheckoutBroadcastReceiver so the checkout screen
                            // can reach it.
                            final ComponentName componentName = new ComponentName("com.solvovel.ladycare", CheckoutBroadcastReceiver.class.getCanonicalName());
                            final Intent intent = new Intent(receiverActivity, CheckoutActivity.class);
                            intent.putExtra("com.zentero.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_SETTINGS", checkoutSettings);
                            intent.putExtra("com.zentero.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_RECEIVER", componentName);
                            // The result returns to this fragment's onActivityResult, which drives
                            // the status polling.
                            startActivityForResult(intent, 242);
                            // Stops reading once the id is found; the rest of the body is not
                            // consumed.
                            break;
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.close();
                } else {
                    // A non-200 response is only logged and checkoutId keeps its previous value.
                    Log.d("request_reader", "Failed");
                }
            }
            catch (IOException e) {
                Log.d("request_reader", "error  : " + e.getMessage());
            }catch (Exception e) {
                Log.d("request_reader", "error  : " + e.getMessage());
            }
            finally
            {
                // The connection is released on success and on every failure path.
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            ((Button) dialog.findViewById(R.id.clear)).setClickable(true);
        }
    }
    /**
     * Queries the payment status for checkoutId and decides whether to finish, poll again or stop.
     */
    class get_status extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.d("request_reader", "onPreExecute");
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection urlConnection = null;
            // Cleared first so a failed request leaves code empty and onPostExecute takes no
            // branch.
            code = "";
            try
            {
                // Relies on confirm_payment having stored checkoutId; with none set, an empty Id
                // is sent.
                String url = getString(R.string.get_statusurl)
                        + "Id=" + checkoutId
                        + "&userId=" + getString(R.string.user_id)
                        + "&password=" + getString(R.string.password)
                        + "&entityId=" + getString(R.string.entity_id);
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                int resultant = urlConnection.getResponseCode();
                Log.d("request_reader", resultant + "");
                if (resultant == HttpURLConnection.HTTP_OK)
                {
                    Log.d("request_reader", urlConnection.getInputStream().toString());

                    JsonReader reader = new JsonReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    reader.beginObject();
                    while (reader.hasNext())
                    {
                        // Reset for every top-level key, so only a code read inside "result"
                        // survives the break below.
                        code="";
                        String key = reader.nextName();
                        Log.d("request_reader", key);
                        if (key.equals("result")) {
                            Log.d("request_reader","result");
                            // Descends into the nested "result" object and keeps only its "code"
                            // value.
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String name = reader.nextName();
                                if (name.equals("code")) {
                                    code = reader.nextString();
                                    Log.d("request_reader", code);
                                } else {
                                    reader.skipValue();
                                }
                            }
                            break;
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.close();
                } else {
                    Log.d("request_reader", "Failed");
                }
            }
            catch (IOException e)
            {
                Log.d("request_reader", "error  : " + e.getMessage());
            }
            catch (Exception e)
            {
                Log.d("request_reader", "error  : " + e.getMessage());
            }
            finally
            {
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // For noti_id 5, bm_id "12", rate 4 and notes "late", the success branch sends
            // "5&&12&&4&&##late" with 2; any code outside these three branches ends polling with
            // nothing shown.
            if(code.equals("000.100.110"))
            {
                try {
                    receiverActivity.receiveResponse(noti_id + "&&" +
                            bm_id + "&&" +
                            rate + "&&##" +
                            ((EditText)dialog.findViewById(R.id.notes)).getText().toString(), 2);
                }catch (Exception ex){}
                Toast.makeText(receiverActivity, "Transaction Completed Successfully", Toast.LENGTH_SHORT).show();
                // Closes the dialog only after the result is handed to the host activity.
                RateDialog.this.dismiss();
            }
            else if(code.equals("800.120.100"))
            {
                // Transaction still pending, poll the status again after a pause
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A fresh task is created for each retry because an AsyncTask instance can
                        // execute only once.
                        new get_status().execute();
                    }
                }, 2000);
            }
            else if(code.equals("000.200.000"))
            {

            }
        }
    }
    /**
     * Runs the SOAP fetch off the main thread and applies its result on the main thread.
     */
    private class Client_GetBookingRemain extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0)
        {
            // Network work stays in the background; fetchData touches views, so it runs in
            // onPostExecute instead.
            onProcess();
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            try {
                fetchData();
            }
            catch (Exception ex)
            {
                // Catches anything fetchData did not handle itself, keeping a bad response from
                // crashing the dialog.
                Log.d("reqresult", ex.toString());
            }
        }
    }

}

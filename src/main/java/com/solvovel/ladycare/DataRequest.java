/*
 * Runs one SOAP 1.1 call off the UI thread and hands the reply text back to a ReceiverActivity on
 * the UI thread. The constructor stores the request and may start the activity's loading
 * indicator. doInBackground sends the request and sorts any failure into one of three flags.
 * onPostExecute then ends the indicator, delivers the reply with the caller's response code, and
 * shows a toast for each flag that is set.
 */
package com.solvovel.ladycare;

import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DataRequest extends AsyncTask<Void, Void, Void> {

    private ReceiverActivity activity;
    private boolean networkerror = false;
    private boolean networktimeout = false;
    private boolean error=false;
    private int responseCode;
    private SoapObject object;
    private String method;
    /**
     * Set only by the five-argument constructor. In that mode no loading indicator is started or
     * ended, the generic error toast is skipped, and a missing reply is still reported, as an
     * empty string with code -1.
     */
    boolean splash=false;
    private String response;

    /////uses to make data request to web service
    public DataRequest(ReceiverActivity activity,String method, SoapObject object, int responseCode) {
        this.responseCode = responseCode;
        this.activity = activity;
        if(this.activity!=null){
            activity.loading();
        }
        this.object = object;
        this.method=method;
    }

    public DataRequest(ReceiverActivity activity,String method, SoapObject object, int responseCode,boolean isSplash) {
        this.responseCode = responseCode;
        this.activity = activity;
        this.object = object;
        this.method=method;
        this.splash=true;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(!splash&&activity!=null){
            activity.endloading();
        }

        // The reply is delivered before any toast. A failed call leaves response null, so only the
        // toasts run.
        if(activity!=null&&response!=null)activity.receiveResponse(response, responseCode);

        try
        {
            if(error&&!splash)
            {
                activity.toast(R.string.errormsg);
            }
            else if(splash){
                if(response==null){
                    activity.receiveResponse("",-1);
                }
            }
            if(networkerror)
            {
                activity.toast(R.string.checknetwork);
            }
            if(networktimeout)
            {
                activity.toast(R.string.networkweak);
            }
        }
        catch(Exception ex)
        {
            Log.e("DataRequest", ex.getMessage() + " 26");
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... arg0) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(object);
        HttpTransportSE httpTransport = new HttpTransportSE(activity.getString(R.string.URL));
        httpTransport.debug = true;

        try {
            httpTransport.call(activity.getString(R.string.SOAP_ACTION) + method,
                    envelope);

            // A null reply body leaves response null with no flag set, so a caller not in splash
            // mode hears nothing.
            response = envelope.getResponse() != null ? envelope.getResponse().toString() : null;
            Log.e("DataRequest", response + " 29");
        }

        catch (Exception ex) {
            Log.e("DataRequest", ex.getMessage() + " 28");
            // Failures are classed by message text, ignoring case, in this order: "network" sets
            // networkerror, else "time" sets networktimeout, else error. For example, "Connection
            // timed out" counts as a timeout, and a null message counts as a general error.
            if (ex.getMessage() != null) {
                if (ex.getMessage().toLowerCase().contains("network")) {
                    networkerror = true;
                } else if (ex.getMessage().toLowerCase().contains("time")) {
                    networktimeout = true;
                } else {
                   error=true;
                }
            } else {
                error=true;
            }


        }

        return null;
    }
}

/*
 * Screen for requesting a password reset. The mobile number, prefilled from the "phone" extra when
 * present, and the email are checked, packed into a SOAP "User_ForgetPassword" request and sent
 * through DataRequest with response code 1. On success the number goes back to the calling screen
 * with result code 5 and this screen closes; otherwise the server's message is shown.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ForgetPass extends ReceiverActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgetpass, true,false);
        if (getIntent().getExtras() != null) {
            ((EditText)findViewById(R.id.mob)).setText(getIntent().getExtras().getString("phone"));
        }
        ((Button)findViewById(R.id.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A null result means a check failed and its toast has already been shown, so
               // nothing is sent.
               SoapObject msgdata = checkValidity();
                if (msgdata == null)
                    return;
                try {
                    DataRequest dataRequest = new DataRequest(ForgetPass.this, "User_ForgetPassword", msgdata, 1);
                    dataRequest.execute();
                } catch (Exception e) {
                    Functions.error(ForgetPass.this, "ForgetPass", "32",e.getMessage());
                }

            }
        });
    }
    @Override
    void receiveResponse(String response, int responseCode) {
        super.receiveResponse(response, responseCode);
        // Replies with codes 666 and 888 return here, right after the base class has seen them,
        // without being parsed.
        if (responseCode == 666 || responseCode == 888) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(response);
            // The reply is a JSON array whose first object's "error_msg" is the literal "true" on
            // success and otherwise the text to show. For example, [{"error_msg":"true"}] closes
            // the screen.
            String errorMsg = jsonArray.getJSONObject(0).getString("error_msg");
            if (errorMsg.equals("true")) {
                Intent intent = new Intent();
                intent.putExtra("phone", ((EditText) findViewById(R.id.mob)).getText().toString());
                setResult(5, intent);
                finish();
            } else {
                toast(errorMsg);
            }
        }
        catch (Exception ex) {
            Functions.error(this, "ForgetPass", "33",ex.getMessage());
        }
    }


    private SoapObject checkValidity() {
        JSONObject jsonParams = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (((EditText) findViewById(R.id.mob)).getText().toString().length() > 0)
            {
                // Accepts one or more digits after any number of leading plus signs, so "+201234"
                // and "0123" pass while "12-34" and "+" fail.
                if (((EditText) findViewById(R.id.mob)).getText().toString().matches("^[+]*[0-9]+$")) {
                    jsonParams.put("u_mobilenumber", (((EditText) findViewById(R.id.mob)).getText().toString()));
                } else {
                    toast(R.string.Please_enter_valid_mobile_number);
                    return null;
                }
            } else {
                toast(R.string.Please_enter_mobile_number);
                return null;
            }
            if (((EditText) findViewById(R.id.email)).getText().toString().length() > 0)
            {
                Pattern VALID_EMAIL_ADDRESS_REGEX =
                        Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

                if (VALID_EMAIL_ADDRESS_REGEX.matcher(((EditText) findViewById(R.id.email)).getText().toString()).find()) {
                    jsonParams.put("u_email", (((EditText) findViewById(R.id.email)).getText().toString()));
                } else {
                    toast(R.string.Please_enter_valid_email);
                    return null;
                }
            } else {
                toast(R.string.Please_enter_email);
                return null;
            }
            jsonParams.put("u_type", "client");
            array.put(jsonParams);
        }
        catch (Exception ex) {
            Functions.error(this, "ForgetPass", "34",ex.getMessage());
        }
        // The element name matches the method name passed to DataRequest. The one-object array,
        // holding u_mobilenumber, u_email and u_type "client", is sent as a single string
        // property.
        SoapObject msgdata = new SoapObject(getString(R.string.NAMESPACE), "User_ForgetPassword");
        msgdata.addProperty("json_params", array.toString());
        return msgdata;
    }
}

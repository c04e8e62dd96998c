/*
 * Login screen. checkValidity checks the mobile number and password and builds a User_Login SOAP
 * request, and the reply arrives in receiveResponse. A u_id of "-1" toasts the server's error
 * message. Otherwise sucess reads the user fields; if the stored area differs from the returned
 * one while the cart holds items, it shows an EmptyCart dialog instead of finishing. success
 * stores the login and either opens NewPass for a forced reset or returns result 2 with logged set
 * to true.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LogIn extends ReceiverActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login, true, false);
        ((Button) findViewById(R.id.signup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogIn.this, NewAccount.class);
                // Sign-up and password reset both use request code 2.
                startActivityForResult(intent, 2);
            }
        });

        ((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // A null request means a check failed and a toast was already shown.
                SoapObject sendrequest = checkValidity();
                if (sendrequest == null)
                    return;
                try {
                    DataRequest request = new DataRequest(LogIn.this, "User_Login", sendrequest, 1);
                    request.execute();
                } catch (final Exception ee) {
                    Functions.error(LogIn.this, "LogIn", "43", ee.getMessage());
                }
            }
        });
        ((Button) findViewById(R.id.reset)).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(LogIn.this, ForgetPass.class);
                    // The typed mobile number goes along as the phone extra.
                    intent.putExtra("phone", ((EditText) findViewById(R.id.mob)).getText().toString());
                    startActivityForResult(intent, 2);
                } catch (final Exception ee) {
                    Functions.error(LogIn.this, "LogIn", "44", ee.getMessage());

                }

            }
        });
    }

    @Override
    void receiveResponse(String response, int i) {
        // The base class sees each response first. Codes 666, 888 and 777 are ignored, and every
        // other code is treated as a login reply.
        super.receiveResponse(response, i);
        switch (i) {
            case 666:
                break;
            case 888:
                break;
            case 777:
                break;
            default:
                try {
                    // Only the first object of the returned array is read.
                    JSONObject json = new JSONArray(response).getJSONObject(0);
                    // A u_id of "-1" marks a failed login and carries error_msg for the toast.
                    if (json.getString("u_id").equals("-1")) {
                        peterlogin(false);
                        toast(json.getString("error_msg") );
                    } else {
                        sucess(json);
                    }
                } catch (Exception ee) {
                    // Malformed replies or missing fields are logged under code 45.
                    Functions.error(this, "LogIn", "45", ee.getMessage());
                }
                break;
        }
    }
    /**
     * Returns null after a toast when a field is empty or malformed. The mobile must be optional +
     * signs followed by digits, so "+12345" passes and "12-34" fails. The password may hold only
     * letters, digits and underscores, so "abc_12" passes and "pass!" fails.
     */
    private SoapObject checkValidity() {
        SoapObject sendrequest = null;
        JSONObject post = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            if (((EditText) findViewById(R.id.mob)).getText().toString().length() > 0) {
                if (((EditText) findViewById(R.id.mob)).getText().toString().matches("^[+]*[0-9]+$")) {
                    post.put("u_mobilenumber", ((EditText) findViewById(R.id.mob)).getText().toString());

                } else {
                    toast(R.string.Please_enter_valid_mobile_number);
                    return null;
                }
            } else {
                toast(R.string.Please_enter_mobile_number);
                return null;
            }
            if (((EditText) findViewById(R.id.pass)).getText().toString().length() > 0) {
                if (((EditText) findViewById(R.id.pass)).getText().toString().matches("^[\\w]+[0-9]*[\\w]*$")) {
                    post.put("u_password", ((EditText) findViewById(R.id.pass)).getText().toString());
                    post.put("u_type", "client");
                } else {
                    toast(R.string.entervalidpass);
                    return null;
                }
            } else {
                toast(R.string.Please_enter_password);
                return null;
            }
        } catch (final Exception ee) {
            // An exception here is logged under code 46, and the request is still built from
            // whatever fields were put so far.
            Functions.error(this, "LogIn", "46", ee.getMessage());
        }
        sendrequest = new SoapObject(
                getString(R.string.NAMESPACE), "User_Login");
        // The parameters go as a one-element JSON array in json_params.
        arr.put(post);
        sendrequest.addProperty("json_params", arr.toString());
        return sendrequest;
    }
    private void sucess(JSONObject json) throws Exception {
        String user_id = json.getString ("u_id");
        String mobile = json.getString ("u_mobilenumber");
        String user_name_first = json.getString ("u_firstname");
        String user_name_last = json.getString ("u_lastname");
        String email = json.getString ("u_email");
        // The reset flag, area and country are read as integers. A non-numeric value throws, and
        // the caller logs it under code 45.
        int reset = json.getInt ("u_reset_password");
        int area_id = json.getInt ("u_area_id");
        int country_id = json.getInt ("u_country_id");
        // The cart only matters when an area is already stored (not -1) and it differs from the
        // account's area.
        if (Functions.getArea(this) != -1 && Functions.getArea(this) != area_id) {
            if (Functions.currentCard.size() > 0) {
                // With items in the cart, the dialog is shown and success is not called here.
                EmptyCart dialog = new EmptyCart();
                Bundle bundle = new Bundle();
                bundle.putInt("i", 0);
                bundle.putBoolean("service", false);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "tagg");
            } else {
                success(user_id, mobile, reset, area_id, country_id, user_name_first, user_name_last, email);
            }
        } else {
            success(user_id, mobile, reset, area_id, country_id, user_name_first, user_name_last, email);
        }
    }

    private void success(String user_id, String mobile, int resetpass, int area_id, int country_id, String user_name1, String user_name2, String email) {
        toast(R.string.loginsucces);
        // The password comes from the field, since none of the reply fields read in sucess hold
        // it.
        Functions.login(this, user_id, area_id, country_id, mobile, ((EditText) findViewById(R.id.pass)).getText().toString(), user_name1, user_name2, email);
        peterlogin(true);
        // A reset flag of 1 opens the new-password screen with the account details; any other
        // value returns to the caller.
        if (resetpass==1) {
            Intent intent = new Intent(LogIn.this, NewPass.class);
            intent.putExtra("user_id", user_id);
            intent.putExtra("u_area_id", area_id);
            intent.putExtra("u_country_id", country_id);
            intent.putExtra("phone", mobile);
            intent.putExtra("username1", user_name1);
            intent.putExtra("username2", user_name2);
            intent.putExtra("email", email);
            startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent();
            intent.putExtra("logged",true);
            // Result code 2 with logged true is what this screen returns on a normal login.
            setResult(2,intent);
            finish();
        }
    }
}

/*
 * Lets the user set a new password for the phone number passed in the "phone" extra, and also
 * sends that number to the server. If the number equals the stored phone, onCreate loads the
 * stored user's details and shows the old-password field. The reset button runs checkValidity,
 * which builds the User_ChangePassword SOAP request, and DataRequest sends it. On a success reply,
 * receiveResponse logs the user in locally and closes the screen with result 3.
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

public class NewMob extends ReceiverActivity {
    /**
     * Identity used by receiveResponse to log in. It is copied from stored values only when the
     * phone extra matches the stored phone; otherwise it keeps Java defaults (null and 0).
     */
    String id, username1, username2, email;
    int area,country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newphone, true, false);
        if (getIntent().getExtras() != null) {
            ((EditText) findViewById(R.id.mob)).setText(getIntent().getExtras().getString("phone"));
            // Both conditions must hold: a stored phone exists and it equals the extra. Only then
            // does the screen become a change-password form with the old-password field shown.
            if(Functions.getPhone(this)!=null&& getIntent().getExtras().getString("phone").equals(Functions.getPhone(this)))
            {
                id = Functions.getUserId(this);
                area = Functions.getArea(this);
                country = Functions.getCountry(this);
                username1 = Functions.getfirstname(this);
                username2 = Functions.getsecondname(this);
                email = Functions.getemail(this);
                ((Button) findViewById(R.id.reset)).setText(R.string.change);
                ((EditText) findViewById(R.id.oldpass)).setVisibility(View.VISIBLE);
            }
        }else
        {
            // Without extras there is no phone number to work on, so the screen closes.
            finish();
        }
        ((Button) findViewById(R.id.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // checkValidity has already shown a toast or reported the error whenever it
                // returns null, so nothing is sent in that case.
                SoapObject request = checkValidity();
                if (request == null)
                    return;
                try {
                    // Tagged with source 1. receiveResponse treats every source except 666, 888
                    // and 777 as this reply.
                    DataRequest d = new DataRequest(NewMob.this,
                            "User_ChangePassword", request, 1);
                    d.execute();
                } catch (Exception e) {
                    Functions.error(NewMob.this, "NewPass", "64",
                            e.getMessage());
                }
            }
        });
    }

    @Override
    void receiveResponse(String res, int source) {
        super.receiveResponse(res, source);
        // These three sources get only the base-class handling. Any other source is parsed as the
        // change-password result.
        if (source == 666 || source == 888 || source == 777) {

        } else
            try {
                JSONArray array = new JSONArray(res);
                JSONObject json = array.getJSONObject(0);
                // An error_msg of "true" means success. Any other value leaves the screen open and
                // shows nothing here.
                if (json.getString("error_msg").equals("true")) {
                    if(getIntent().getExtras()!=null) {
                        // Stores the login using the number currently in the mob field and the
                        // newly typed password, together with the identity captured in onCreate.
                        Functions.login(NewMob.this, id, area,country, ((EditText) findViewById(R.id.mob)).getText().toString(),
                                ((EditText) findViewById(R.id.pass)).getText().toString(),username1,username2,email
                        );
                        peterlogin(true);
                        Intent i = new Intent();
                        i.putExtra("logged",true);
                        // Result code 3 with logged=true tells the calling screen that a login
                        // took place.
                        setResult(3,i);
                        finish();
                    }

                }
            } catch (Exception e) {
                Functions.error(NewMob.this, "NewPass", "66",
                        e.getMessage());
            }

    }

    private void StartSMSretriever()
    {

    }

    /**
     * Runs the checks in a fixed order: old password, empty, allowed characters, length,
     * confirmation. It stops at the first failure with a toast and returns null. If all checks
     * pass, it returns the request ready to send.
     */
    private SoapObject checkValidity() {
        // The old-password check applies only when the field is visible, which onCreate arranges
        // when the phone matched the stored one. The typed text must equal the stored password.
        if(((EditText) findViewById(R.id.oldpass)).getVisibility()==View.VISIBLE &&
                !((EditText) findViewById(R.id.oldpass)).getText().toString().equals(Functions.getPass(this))
                )
        {
            toast(R.string.oldpass);
            return null;
        }
        String Url = "User_ChangePassword";
        try {
            JSONObject jsonobject_one = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            String pass = ((EditText) findViewById(R.id.pass)).getText()
                    .toString();
            String conpass = ((EditText) findViewById(R.id.conpass)).getText()
                    .toString();
            // The id must be a numeric string. If it is not, parseInt throws, and the catch
            // reports the error and returns null before any password check runs.
            jsonobject_one.put("u_id", Integer.parseInt(id));
            if (pass.length() <= 0) {
                toast(R.string.Please_new_enter_password);
                return null;
            }
            // Accepts only word characters (letters, digits, underscore), at least one. For
            // example, "abc 123" fails because of the space.
            if (!pass.matches("^[\\w]+[0-9]*[\\w]*$"))
            {
                toast(R.string.newentervalidpass);
                return null;
            }
            // Rejects five characters or fewer. "abc12" passes the pattern but is rejected here;
            // "abc123" is accepted.
            if(pass.length()<6)
            {
                toast("passwordmustbemorethan6number");
                return null;
            }
            if (!conpass.equals(pass)) {
                toast(R.string.matches);
                return null;
            }
            jsonobject_one.put("u_password", pass);
            // This screen also sends the mobile number from the mob field alongside the id and
            // password.
            jsonobject_one.put("u_mobilenumber", ((EditText) findViewById(R.id.mob)).getText().toString());
            SoapObject request = new SoapObject(getString(R.string.NAMESPACE),
                    Url);
            jsonarray.put(jsonobject_one);
            // The server expects a one-element JSON array serialised as a string, for example
            // [{"u_id":12,"u_password":"abc123","u_mobilenumber":"..."}].
            request.addProperty("json_params", jsonarray.toString());
            return request;
        } catch (Exception e) {
            Functions.error(this, "NewPass", "67",
                    e.getMessage()
            );
            return null;
        }
    }
}

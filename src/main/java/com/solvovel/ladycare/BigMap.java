/*
 * Lets the user pick a location on a Google map and returns it, with an address, to the calling
 * activity. onCreate fills the address and coordinate fields from the intent extras, sets the
 * default locale from a language string and asks for the map asynchronously. onMapReady then wires
 * long presses and my-location taps to filladdress, which redraws one pin with two circles, writes
 * the coordinates and reverse-geocodes an address, falling back to onlineAdd over HTTP. The
 * callbacks share mMap, marker and the circles, and Continue or Cancel end the activity through
 * resulting.
 */
package com.solvovel.ladycare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigMap extends ReceiverActivity implements OnMapReadyCallback,GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener {
    /**
     * Set in onMapReady. The long-press and my-location callbacks that reach filladdress are only
     * registered from there, so they always find it set.
     */
    private GoogleMap mMap;
    /**
     * The current pin and its two circles. filladdress removes them before drawing new ones, so at
     * most one set is on the map.
     */
    private Circle circlebig, circlesmall;
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bigmap, false, false);
        ((EditText) findViewById(R.id.address)).setText(getIntent().getStringExtra("address"));
        ((TextView) findViewById(R.id.longtiude)).setText(getIntent().getStringExtra("longitude"));
        ((TextView) findViewById(R.id.latitude)).setText(getIntent().getStringExtra("latitude"));
        try {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // The Geocoder in filladdress is built with Locale.getDefault(), so this choice sets
            // the language of the looked-up addresses.
            if (getString(R.string.lan).equals("eng")) {
                Locale.setDefault(Locale.US);
            } else {
                Locale.setDefault(new Locale("ar"));
            }
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            Functions.error(BigMap.this, "OrderDetails", "117", e.getMessage());
        }
        ((Button) findViewById(R.id.continuee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue needs a placed pin, judged by the coordinate fields no longer holding
                // their placeholder strings, and a non-empty address. Otherwise a hint is toasted
                // and the activity stays open.
                if (!((TextView) findViewById(R.id.latitude)).getText().toString().equals(getString(R.string.latt)) && !((TextView) findViewById(R.id.longtiude)).getText().equals(getString(R.string.longg))) {
                    if (((EditText) findViewById(R.id.address)).getText().toString().length() > 0) {
                        resulting(false);
                    } else {
                        toast(R.string.enteraddestxt);
                    }
                } else {
                    toast(R.string.pinurs);
                }
            }
        });
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel still returns the current field values, but with can set to true.
                resulting(true);
            }
        });
    }
    /**
     * Both buttons end here. The three field values and the cancel flag go back with result code 1
     * either way, so the caller tells Continue from Cancel only by the can extra.
     */
    private void resulting(boolean can)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("address", ((EditText) findViewById(R.id.address)).getText().toString());
        resultIntent.putExtra("longitude", ((TextView) findViewById(R.id.longtiude)).getText().toString());
        resultIntent.putExtra("latitude", ((TextView) findViewById(R.id.latitude)).getText().toString());
        resultIntent.putExtra("can",can);
        setResult(1, resultIntent);
        finish();
    }
    @Override
    public boolean onMyLocationButtonClick() {
        if (mMap != null && mMap.getMyLocation() != null) {
            onMyLocationClick(mMap.getMyLocation());
        }
        // Returning false lets the map keep its default behaviour of moving the camera to the
        // user's location after the pin is placed there.
        return false;
    }
    @Override
    public void onMyLocationClick(@NonNull Location location) {
        filladdress(location.getLatitude(), location.getLongitude());
    }
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {
            mMap = googleMap;
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.stylemap));
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            // A long press anywhere on the map drops the pin at that point and looks up its
            // address.
            mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    filladdress(latLng.latitude, latLng.longitude);
                }
            });
            // The my-location layer needs mMap, so permissions are checked only once the map
            // exists.
            requestPermission();
        } catch (Exception e) {
            Functions.error(BigMap.this, "OrderDetails", "116", e.getMessage());
        }


    }
    private void filladdress(double lat, double lng) {
        try {
            if (marker != null) {
                marker.remove();
            }
            if (circlesmall != null) {
                circlesmall.remove();
            }
            if (circlebig != null) {
                circlebig.remove();
            }
            // The marker and both circles share one centre. Circle radii are in metres, and the
            // outer one is five times the inner one (74000 against 14800).
            marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(getString(R.string.you))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
            circlesmall = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(14800)
                    .strokeColor(0)
                    .fillColor(getResources().getColor(R.color.yellowfaded)));
            // strokeColor is set twice and the later call wins, giving a 1-pixel outline in
            // yellowfaded. The inner circle's stroke colour 0 is fully transparent.
            circlebig = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(74000)
                    .strokeColor(0)
                    .fillColor(getResources().getColor(R.color.yellowfaded2))
                    .strokeColor(getResources().getColor(R.color.yellowfaded))
                    .strokeWidth(1));
            ((TextView) findViewById(R.id.longtiude)).setText(String.valueOf(lng));
            ((TextView) findViewById(R.id.latitude)).setText(String.valueOf(lat));
            Geocoder gcd = new Geocoder(BigMap.this, Locale.getDefault());
            // Asks for at most one result, and an empty list clears the address field.
            List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
            if (addresses.size() > 0) {
                String address = addresses.get(0).getAddressLine(0);
                // An address with no first line, or one containing "unnamed" in any letter case,
                // becomes an empty string so the user types one instead.
                if (address == null)
                    address = "";
                else if (address.toLowerCase().contains("unnamed"))
                    address = "";
                ((EditText) findViewById(R.id.address)).setText(address);
            } else {
                ((EditText) findViewById(R.id.address)).setText("");
            }

        } catch (IOException e) {
            // Only an IOException from the device geocoder falls back to the web request. Until
            // that reply arrives, or if it never does, the address field stays empty.
            ((EditText) findViewById(R.id.address)).setText("");
            onlineAdd(lat, lng);
        } catch (Exception e) {
            Functions.error(this, "OrderDetails", "118", e.getMessage());
        }
    }
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 on, both location permissions are granted at run time and must both
            // be held. On older versions they are granted at install time, so the layer is enabled
            // directly.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                handlelocation();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        } else {
            handlelocation();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // requestCode and grantResults are not read; the permissions are checked again instead. If
        // either is still refused, nothing happens and the map stays without the my-location
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                handlelocation();
            }
        }
    }
    /**
     * It is reached only after the permission checks in requestPermission and
     * onRequestPermissionsResult, which is why the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private void handlelocation() {
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
    }
    // Falls back to the web geocoder when the device geocoder fails
    private void onlineAdd(Double lat, Double lng) {
        // A new Volley queue is created on every fallback call and stopped at its answer.
        final RequestQueue queue = Volley.newRequestQueue(this);
        String url = "http://maps.google.com/maps/api/geocode/json?address=" + lat + "," + lng;
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves only this one request, so it is stopped on both success
                        // and error.
                        queue.stop();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray jsonArray = jsonObj.getJSONArray("results");
                            // Only the first result is used. A reply without results or without
                            // this field throws JSONException, which is ignored, so the address
                            // stays empty.
                            String add = jsonArray.getJSONObject(0).getString("formatted_address");
                            ((EditText) findViewById(R.id.address)).setText(add);
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the address field keeps the empty text set before this call.
                queue.stop();
            }
        });
        queue.add(stringRequest);
    }
}

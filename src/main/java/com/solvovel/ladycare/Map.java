/*
 * Fragment that reads the first object of the JSON array passed as the "response" argument, turns
 * its b_lat and b_long strings into a map position and asks the nested map fragment for its map.
 * When the map is ready, onMapReady drops a pin there titled with the host's B_name, so the host
 * must be a Uniquenessname. Any failure on the way shows the no-data view, and the map is then
 * never requested.
 */
package com.solvovel.ladycare;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the business location (b_lat, b_long) of the Business_GetInfo reply in the "response"
 * argument as a marker.
 */
public class Map extends Fragment implements OnMapReadyCallback {
	/**
	 * Assigned before getMapAsync is called, so onMapReady only runs once it holds a position.
	 */
	LatLng location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map, container, false);
		try {
			JSONObject info = new JSONArray(getArguments().getString("response")).getJSONObject(0);
			location = new LatLng(Double.parseDouble(info.getString("b_lat")),
					Double.parseDouble(info.getString("b_long")));
			((MapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		} catch (Exception e) {
			// No reply, no location or an unreadable one: the no-data view.
			v.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
		}
		return v;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.addMarker(new MarkerOptions()
				.position(location)
				.title(((Uniquenessname) getActivity()).B_name)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
	}
}

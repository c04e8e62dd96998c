// Stand-in for the map library (not served by any registry): keeps what the app puts on the map; draws
// nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    private final Context context;
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnMyLocationClickListener onMyLocationClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** The camera never moves from its start, 0,0, so that is where a long press lands. */
    boolean longClick() {
        if (onMapLongClickListener == null) return false;
        onMapLongClickListener.onMapLongClick(new LatLng(0, 0));
        return true;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, shapes);
        shapes.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, shapes);
        shapes.add(circle);
        return circle;
    }

    /**
     * The library's setMapStyle returns whether the style applied; this stub returns nothing and
     * draws no style.
     */
    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The library throws SecurityException when location permission is missing; this stub only
     * keeps the flag.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The last known GPS fix while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /**
     * Both my-location listeners are stored but never called in this stub; the library calls them
     * when its button or dot is tapped.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        onMyLocationClickListener = listener;
    }
}

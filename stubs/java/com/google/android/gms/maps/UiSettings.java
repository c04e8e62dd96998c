// Stand-in for the map library (not served by any registry): the map's control switches.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls, compass, myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}

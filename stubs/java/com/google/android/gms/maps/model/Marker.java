// Stand-in for the map library (not served by any registry): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Object> map;

    public Marker(MarkerOptions options, List<Object> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}

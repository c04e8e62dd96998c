// Stand-in for the map library (not served by any registry): a circle on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    private final CircleOptions options;
    private final List<Object> map;

    public Circle(CircleOptions options, List<Object> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}

// Stand-in for the map library (not served by any registry): a plain coloured view, no map tiles; a
// long press on it is a long press on the map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(getActivity());
        callback.onMapReady(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        view.setOnLongClickListener(v -> map != null && map.longClick());
        return view;
    }
}

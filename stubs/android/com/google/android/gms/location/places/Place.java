// Stand-in for Google Play services location, places and maps, which are not served for the support
// library and need Play services on the device: only the members this app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final LatLng latLng;
    private final CharSequence address;

    public Place(LatLng latLng, CharSequence address) {
        this.latLng = latLng;
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public CharSequence getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "Place{" + address + ", " + latLng + "}";
    }
}

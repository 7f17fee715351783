/*
 * Holds one parsed Directions route: its first leg's addresses and end points, and its decoded
 * path.
 */
package com.prinera.customer.mr_drive.supportingfiles;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    public String startAddress;
    public String endAddress;
    public LatLng startLocation;
    public LatLng endLocation;
    /**
     * Decoded from the overview polyline, in order along the route.
     */
    public List<LatLng> points;
}

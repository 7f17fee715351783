package com.prinera.customer.mr_drive.supportingfiles;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the Directions web service for the routes between two points and reads them off the main
 * thread, then hands them to the listener on the main thread. A failed request or reply reaches no
 * listener method but the start.
 */
public class DirectionFinder {
    private static final String DIRECTION_URL_API = "https://maps.googleapis.com/maps/api/directions/json";
    private DirectionFinderListener listener;
    private LatLng origin;
    private LatLng destination;

    public DirectionFinder(DirectionFinderListener listener, LatLng origin, LatLng destination) {
        this.listener = listener;
        this.origin = origin;
        this.destination = destination;
    }

    public void execute() {
        // Built first, so a missing point throws before the listener is told of a start.
        String url = createUrl();
        listener.onDirectionFinderStart();
        new DownloadRawData().execute(url);
    }

    /**
     * The base URL is read from the "mr_drive.directions_url" system property when a route is
     * asked for, with the web service's URL as the default.
     */
    private String createUrl() {
        return System.getProperty("mr_drive.directions_url", DIRECTION_URL_API)
                + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude;
    }

    private class DownloadRawData extends AsyncTask<String, Void, List<Route>> {

        @Override
        protected List<Route> doInBackground(String... params) {
            try {
                InputStream is = new URL(params[0]).openConnection().getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                reader.close();
                return parseJSon(buffer.toString());
            } catch (IOException | JSONException e) {
                Log.e("DirectionFinder", "no route", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Route> routes) {
            if (routes != null) {
                listener.onDirectionFinderSuccess(routes);
            }
        }
    }

    private List<Route> parseJSon(String data) throws JSONException {
        List<Route> routes = new ArrayList<>();
        JSONArray jsonRoutes = new JSONObject(data).getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
            JSONObject jsonLeg = jsonRoute.getJSONArray("legs").getJSONObject(0);
            JSONObject jsonStartLocation = jsonLeg.getJSONObject("start_location");
            JSONObject jsonEndLocation = jsonLeg.getJSONObject("end_location");

            Route route = new Route();
            route.startAddress = jsonLeg.getString("start_address");
            route.endAddress = jsonLeg.getString("end_address");
            route.startLocation = new LatLng(jsonStartLocation.getDouble("lat"), jsonStartLocation.getDouble("lng"));
            route.endLocation = new LatLng(jsonEndLocation.getDouble("lat"), jsonEndLocation.getDouble("lng"));
            route.points = decodePolyLine(jsonRoute.getJSONObject("overview_polyline").getString("points"));
            routes.add(route);
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline: each coordinate is a delta from the previous one, in
     * 1e-5 degrees, zig-zag signed and written as 5-bit groups offset by 63.
     */
    private List<LatLng> decodePolyLine(final String poly) {
        List<LatLng> decoded = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < poly.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = poly.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            decoded.add(new LatLng(lat / 100000d, lng / 100000d));
        }
        return decoded;
    }
}

/*
 * Keeps one shared instance, made lazily by getInstance. That instance's last polyline and
 * animator carry over between animateRoute calls, and this carried state is what lets a later call
 * cancel and remove the earlier route. getInstance uses no locking.
 */
package com.prinera.customer.mr_drive.supportingfiles;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws a route as one polyline that grows from its start to its end over two seconds. A new route
 * stops the last one's animation and removes its line.
 */
public class MapAnimator {
    private static MapAnimator mapAnimator;
    private static final int ANIMATION_DURATION = 2000;
    private Polyline routePolyline;
    private ValueAnimator routeAnimator;

    public static MapAnimator getInstance() {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }
        return mapAnimator;
    }

    public void animateRoute(GoogleMap googleMap, final List<LatLng> route) {
        if (routeAnimator != null) {
            routeAnimator.cancel();
        }
        if (routePolyline != null) {
            routePolyline.remove();
        }
        final Polyline polyline = googleMap.addPolyline(new PolylineOptions().color(Color.BLACK).width(8));
        routePolyline = polyline;
        // The animation counts points shown, from 0 up to the list's size, and each frame sets the
        // line to that many leading points. For a 50-point route, about 25 points are drawn
        // halfway through the two seconds.
        routeAnimator = ValueAnimator.ofInt(0, route.size());
        routeAnimator.setDuration(ANIMATION_DURATION);
        routeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                polyline.setPoints(route.subList(0, (Integer) animation.getAnimatedValue()));
            }
        });
        routeAnimator.start();
    }
}

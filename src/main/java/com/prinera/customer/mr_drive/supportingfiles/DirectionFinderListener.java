/*
 * The callbacks DirectionFinder makes: one when a request starts, and one with the parsed routes.
 */
package com.prinera.customer.mr_drive.supportingfiles;

import java.util.List;

public interface DirectionFinderListener {
    void onDirectionFinderStart();

    void onDirectionFinderSuccess(List<Route> route);
}

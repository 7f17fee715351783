// Stand-in for the device's geocoder: Robolectric's own answers nothing to a Geocoder made on a
// background thread. The host says which address the device finds; with none, it finds nothing.
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static volatile String addressLine;

    public static void answer(String line) {
        addressLine = line;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        if (addressLine != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, addressLine);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            addresses.add(address);
        }
        return addresses;
    }
}

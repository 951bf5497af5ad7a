// Stand-in for Google Play services' com.google.android.gms.location.LocationListener, the
// callback HomeActivity implements for LocationClient.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	public void onLocationChanged(Location location);
}

// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest. HomeActivity
// only builds the default request (new LocationRequest()); the LocationClient stand-in asks
// Android's LocationManager for every fix.
package com.google.android.gms.location;

/**
 * No interval or priority setters here, unlike Play services.
 */
public class LocationRequest {
}

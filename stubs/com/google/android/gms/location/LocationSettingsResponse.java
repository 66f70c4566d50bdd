/*
 * Stand-in for Google Play services' LocationSettingsResponse: the answer when the settings hold.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}

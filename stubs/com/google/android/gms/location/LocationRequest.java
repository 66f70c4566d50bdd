/*
 * Stand-in for Google Play services' LocationRequest: the same request as Android's own, whose
 * quality constants share the priorities' values.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
    /**
     * Only the high-accuracy priority is defined here, while Play services also has balanced,
     * low-power and passive ones.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    final android.location.LocationRequest request;

    private LocationRequest(android.location.LocationRequest request) {
        this.request = request;
    }

    String getProvider() {
        return request.getQuality() == PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public static class Builder {
        private final android.location.LocationRequest.Builder builder;

        public Builder(long intervalMillis) {
            builder = new android.location.LocationRequest.Builder(intervalMillis);
        }

        public Builder setPriority(int priority) {
            builder.setQuality(priority);
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            builder.setMinUpdateIntervalMillis(minUpdateIntervalMillis);
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(builder.build());
        }
    }
}

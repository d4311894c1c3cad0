// Plain stand-in for Google Play services' LocationRequest (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.location;

/** How often and how precisely positions are wanted. Made with {@link Builder}. */
public final class LocationRequest {

    private final long intervalMillis;

    private LocationRequest(Builder builder) {
        intervalMillis = builder.intervalMillis;
    }

    /** The platform provider is asked for positions at this interval. */
    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static final class Builder {

        private final long intervalMillis;

        /** @throws IllegalArgumentException when the interval is negative */
        public Builder(int priority, long intervalMillis) {
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("intervalMillis must be >= 0");
            }
            this.intervalMillis = intervalMillis;
        }

        /** Accepted; the platform provider is not asked to wait. */
        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        /** Accepted; positions already come at most once per interval. */
        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            return this;
        }

        /** Accepted; positions are never batched. */
        public Builder setMaxUpdateDelayMillis(long maxUpdateDelayMillis) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}

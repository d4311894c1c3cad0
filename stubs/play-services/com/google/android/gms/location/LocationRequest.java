// Plain stand-in for Google Play services' LocationRequest (the map renderer and the fused
// location provider are not available here); nothing is drawn.
package com.google.android.gms.location;

/** How often and how precisely positions are wanted. Made with {@link Builder}. */
public final class LocationRequest {

    private final int priority;
    private final long intervalMillis;
    private final long minUpdateIntervalMillis;
    private final long maxUpdateDelayMillis;
    private final boolean waitForAccurateLocation;

    private LocationRequest(Builder builder) {
        priority = builder.priority;
        intervalMillis = builder.intervalMillis;
        minUpdateIntervalMillis = builder.minUpdateIntervalMillis;
        maxUpdateDelayMillis = builder.maxUpdateDelayMillis;
        waitForAccurateLocation = builder.waitForAccurateLocation;
    }

    public int getPriority() {
        return priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public long getMinUpdateIntervalMillis() {
        return minUpdateIntervalMillis;
    }

    public long getMaxUpdateDelayMillis() {
        return maxUpdateDelayMillis;
    }

    public boolean isWaitForAccurateLocation() {
        return waitForAccurateLocation;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + intervalMillis
                + ", minUpdateInterval=" + minUpdateIntervalMillis
                + ", maxUpdateDelay=" + maxUpdateDelayMillis
                + ", waitForAccurateLocation=" + waitForAccurateLocation + "}";
    }

    public static final class Builder {

        private final int priority;
        private final long intervalMillis;
        /** Defaults to the interval. */
        private long minUpdateIntervalMillis;
        /** Defaults to 0: no batching. */
        private long maxUpdateDelayMillis;
        private boolean waitForAccurateLocation;

        /** @throws IllegalArgumentException when the interval is negative */
        public Builder(int priority, long intervalMillis) {
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("intervalMillis must be >= 0");
            }
            this.priority = priority;
            this.intervalMillis = intervalMillis;
            this.minUpdateIntervalMillis = intervalMillis;
        }

        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            this.waitForAccurateLocation = waitForAccurateLocation;
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long maxUpdateDelayMillis) {
            this.maxUpdateDelayMillis = maxUpdateDelayMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}

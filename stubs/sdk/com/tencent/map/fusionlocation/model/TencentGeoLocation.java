// Stand-in for the Tencent fusion-location SDK's TencentGeoLocation: a good fix (status 0) and its position.
package com.tencent.map.fusionlocation.model;

public class TencentGeoLocation {

    private final Position location;

    public TencentGeoLocation(double latitude, double longitude, double direction, String address) {
        location = new Position(latitude, longitude, direction, address);
    }

    public int getStatus() {
        // This stub always returns 0, so every fix counts as good, whereas the SDK reports each
        // fix's own status.
        return 0;
    }

    public Position getLocation() {
        return location;
    }

    public static class Position {

        private final double latitude;
        private final double longitude;
        private final double direction;
        private final String address;

        Position(double latitude, double longitude, double direction, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.direction = direction;
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /** The bearing in degrees. */
        public double getDirection() {
            return direction;
        }

        public String getAddress() {
            return address;
        }
    }
}

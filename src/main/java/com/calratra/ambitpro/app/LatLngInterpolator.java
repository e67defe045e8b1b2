package com.calratra.ambitpro.app;

import com.google.android.gms.maps.model.LatLng;

/**
  * An interface that defines the contract for classes that interpolate between two LatLngs.
 */
public interface LatLngInterpolator {

    /**
     * Interpolates between two LatLng points.
     *
     * @param fraction the fraction to interpolate by. 0.0 will return `a`, 1.0 will return `b`.
     * @param a        the "from" LatLng point.
     * @param b        the "to" LatLng point.
     * @return the interpolated LatLng.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Uses a spherical interpolation algorithm.
     */
    class Spherical implements LatLngInterpolator {

        /**
         * Interpolates between two LatLng points in a spherical manner.
         *
         * @param fraction the fraction to interpolate by. 0.0 will return `from`, 1.0 will return `to`.
         * @param from     the "from" LatLng point.
         * @param to       the "to" LatLng point.
         * @return the interpolated LatLng.
         */
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            // Computes spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // Near-zero sine means the points coincide or are antipodal, where the weights below
            // would divide by almost zero; `from` is returned for every fraction.
            if (sinAngle < 1E-6) {
                return from;
            }
            // Slerp weights: fraction 0 gives a=1, b=0 (exactly `from`); fraction 0.5 gives
            // a=b=sin(angle/2)/sin(angle), e.g. about 0.707 for a 90° angle.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

            // Converts interpolated vector back to polar.
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            // atan2 keeps the result in -180..180 degrees, so paths across the antimeridian come
            // out in range without wrapping.
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        /**
         * Calculates the angle between two points specified by latitude/longitude using spherical trigonometry
         * (haversine formula).
         *
         * @param lat1 latitude of the first point in radians.
         * @param lng1 longitude of the first point in radians.
         * @param lat2 latitude of the second point in radians.
         * @param lng2 longitude of the second point in radians.
         * @return the angle between the two points in radians.
         */
        public double computeAngleBetween(double lat1, double lng1, double lat2, double lng2) {
            // All inputs are radians; the result lies in 0..π, with 0 for identical points.
            double dLat = lat1 - lat2;
            double dLng = lng1 - lng2;
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2) +
                    Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2)));
        }
    }
}

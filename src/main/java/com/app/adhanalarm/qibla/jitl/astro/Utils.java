/*
 * Degree and radian conversions that delegate to Math.toRadians and Math.toDegrees.
 */
package com.app.adhanalarm.qibla.jitl.astro;

/**
 * Angle conversions.
 */
public class Utils {

    public static double DEG_TO_RAD(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double RAD_TO_DEG(double radians) {
        return Math.toDegrees(radians);
    }
}

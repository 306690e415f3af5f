/*
 * Holds an angle in decimal degrees and returns it signed by compass direction, so 30 with WEST
 * gives -30.
 */
package com.app.adhanalarm.qibla.jitl.astro;

/**
 * An angle in decimal degrees.
 */
public class Dms {

    private final double degrees;

    public Dms(double degrees) {
        this.degrees = degrees;
    }

    /**
     * The angle counted towards the given direction: as it is for NORTH and EAST, negated for
     * SOUTH and WEST.
     */
    public double getDecimalValue(Direction direction) {
        return (direction == Direction.SOUTH || direction == Direction.WEST) ? -degrees : degrees;
    }
}

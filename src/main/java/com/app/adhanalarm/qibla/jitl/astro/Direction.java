/*
 * The four cardinal compass directions as constants.
 */
package com.app.adhanalarm.qibla.jitl.astro;

public enum Direction {

	NORTH, SOUTH, EAST, WEST;
}

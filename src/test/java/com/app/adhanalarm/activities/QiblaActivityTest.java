/*
 * Checks the qibla compass by rendering it to a bitmap with native graphics and probing its
 * pixels. An orientation sensor is registered, a London position is set through Device.locate, and
 * one heading event is sent before drawing. The needle is found by sampling a point on a circle
 * around the view centre at a given screen angle. It must appear at the qibla bearing minus the
 * heading and at none of the angles a wrong sign would give. Without a location, the activity only
 * shows an error toast.
 */
package com.app.adhanalarm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The qibla compass: turned by the orientation sensor, its needle on the qibla's bearing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QiblaActivityTest {

    @Test
    public void needlePointsAtTheQiblaAsTheDeviceTurns() {
        // The orientation sensor is added to the shadow SensorManager before the activity is
        // built, so it already exists when the activity registers its listener.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        Device.locate(51.5074, -0.1278);
        QiblaActivity qibla = Robolectric.buildActivity(QiblaActivity.class).setup().get();

        // From London the qibla lies 119 degrees clockwise from north; the device faces east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[] { 90, 0, 0 }).build());
        // The compass has its laid-out size after setup(), and that size gives the bitmap its
        // width and height.
        View compass = qibla.findViewById(R.id.qibla_compass);
        Bitmap drawn = Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888);
        compass.draw(new Canvas(drawn));

        // The needle's screen angle is the bearing minus the heading: 119 - 90 = 29 degrees
        // clockwise from the top.
        assertTrue(isNeedle(drawn, 119 - 90));
        // This and the next two angles are what a wrong sign on the heading, the bearing or both
        // would give: 209, -209 and -29 degrees.
        assertFalse(isNeedle(drawn, 119 + 90));
        assertFalse(isNeedle(drawn, -119 - 90));
        assertFalse(isNeedle(drawn, -119 + 90));
    }

    @Test
    public void withoutALocationSaysSo() {
        QiblaActivity qibla = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        assertEquals(qibla.getString(R.string.error_location), ShadowToast.getTextOfLatestToast());
    }

    /** Whether the red needle is drawn at this angle, clockwise from the top of the screen. */
    private static boolean isNeedle(Bitmap drawn, double degrees) {
        // The probe sits at 30% of the smaller side from the centre, inside the compass face; on a
        // 400 by 600 view that is 120 pixels.
        double radius = 0.3 * Math.min(drawn.getWidth(), drawn.getHeight());
        // Sine gives the x offset and minus cosine the y offset because screen y grows downward,
        // so 0 degrees points straight up and 90 points straight right.
        int x = (int) Math.round(drawn.getWidth() / 2.0 + radius * Math.sin(Math.toRadians(degrees)));
        int y = (int) Math.round(drawn.getHeight() / 2.0 - radius * Math.cos(Math.toRadians(degrees)));
        int pixel = drawn.getPixel(x, y);
        // A pixel counts as needle when it is strongly red and weakly green; blue is not checked.
        return Color.red(pixel) > 150 && Color.green(pixel) < 100;
    }
}

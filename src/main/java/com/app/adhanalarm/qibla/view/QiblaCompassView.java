/*
 * Decodes the dial and needle bitmaps once. setDirections stores both angles and calls invalidate
 * to redraw. onDraw fits both bitmaps into one centred square and turns the canvas twice; the
 * turns add up, so the needle ends up at north plus the qibla angle.
 */
package com.app.adhanalarm.qibla.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.app.adhanalarm.R;

/**
 * A compass turned so that its north is where the sensor says, with a needle at the qibla.
 */
public class QiblaCompassView extends View {

    private final Bitmap background;
    private final Bitmap needle;

    private float northDirection;
    private float qiblaDirection;

    public QiblaCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.compass_background);
        needle = BitmapFactory.decodeResource(getResources(), R.drawable.compass_needle);
    }

    /**
     * @param northDirection the device's azimuth, degrees clockwise from north
     * @param qiblaDirection the qibla as Jitl.getNorthQibla counts it, west of north positive
     */
    public void setDirections(float northDirection, float qiblaDirection) {
        this.northDirection = northDirection;
        this.qiblaDirection = qiblaDirection;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The largest centred square: a 400 by 600 view gives size 400, left 0 and top 100.
        int size = Math.min(getWidth(), getHeight());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        Rect bounds = new Rect(left, top, left + size, top + size);

        // Turning by minus the azimuth keeps the dial's north on true north: with the device
        // facing east (90), the dial's north points left.
        canvas.rotate(-northDirection, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(background, null, bounds, null);
        // The bearing clockwise from north is the opposite of the west-positive qibla angle
        canvas.rotate(-qiblaDirection, getWidth() / 2f, getHeight() / 2f);
        // With azimuth 0 and a qibla of 45, the needle is turned 45 degrees counter-clockwise,
        // towards the north-west.
        canvas.drawBitmap(needle, null, bounds, null);
    }
}

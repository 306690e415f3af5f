/*
 * onSizeChanged builds two gradients for the current size: a hue strip across the width and a
 * white-to-black overlay down the height. onDraw paints the strip first, then the overlay. Each
 * touch is mapped by colorAt to an HSV colour that matches the painted gradients and is passed to
 * the listener.
 */
package com.app.adhanalarm.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hues from left to right, from white at the top through the full colour to black at the bottom.
 * Touching it picks the colour under the finger.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();

    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60, ... 360 degrees; the first and last are both red, so the strip
            // ends where it began.
            hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
        }
        huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        // The overlay is white at the top, transparent in the middle and black at the bottom.
        shadePaint.setShader(new LinearGradient(0, 0, 0, h, new int[] { Color.WHITE, Color.TRANSPARENT, Color.BLACK }, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            // Every touch event, including moves, reports a colour; with no listener the event is
            // still consumed, so the gesture keeps coming here.
            listener.onColorChanged(colorAt(event.getX(), event.getY()));
        }
        return true;
    }

    private int colorAt(float x, float y) {
        // x is clamped so drags past the edges stay in range; a touch at half the width gives hue
        // 180.
        float hue = 360f * Math.max(0f, Math.min(1f, x / getWidth()));
        float t = Math.max(0f, Math.min(1f, y / getHeight()));
        // The overlay is mirrored here: at t = 0.25 saturation is 0.5 and value 1 (pale), and at t
        // = 0.75 saturation is 1 and value 0.5 (dark).
        float saturation = (t < 0.5f) ? 2 * t : 1f;
        float value = (t < 0.5f) ? 1f : 2 * (1 - t);
        return Color.HSVToColor(new float[] { hue, saturation, value });
    }
}

/*
 * Keeps the colour in value: the XML default string is parsed by convertToColorInt, and
 * onSetInitialValue restores or persists it. onBindView draws a swatch of it in the row's widget
 * frame. onClick opens a dialog in which ColorPickerView updates the new panel's colour and tag,
 * and tapping that panel commits the colour through onColorChanged. onColorChanged persists the
 * colour and calls notifyChanged, which rebinds the row and redraws the swatch.
 */
package com.app.adhanalarm.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.adhanalarm.R;

/**
 * A colour kept as an int preference. A tap opens a picker; pressing the new colour applies it.
 */
public class ColorPickerPreference extends Preference {

    /**
     * Black is the fallback that getPersistedInt returns when nothing has been saved yet.
     */
    private int value = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is a colour string such as "#FF0000"; Color.parseColor throws
        // IllegalArgumentException on a string it does not know.
        return convertToColorInt(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            value = getPersistedInt(value);
        }
        else {
            // Here defaultValue must be the Integer from onGetDefaultValue; persisting it lets
            // later restores find it.
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        View swatch = new View(getContext());
        swatch.setBackgroundColor(value);
        // 32 dp in pixels: on a screen of density 2.0 the swatch is 64 px square.
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        // Rebinding after notifyChanged would otherwise add a second swatch next to the old one.
        frame.removeAllViews();
        frame.addView(swatch, size, size);
        frame.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClick() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle(R.string.dialog_color_picker);
        dialog.setContentView(R.layout.dialog_color_picker);
        dialog.findViewById(R.id.old_color_panel).setBackgroundColor(value);
        final View newPanel = dialog.findViewById(R.id.new_color_panel);
        newPanel.setBackgroundColor(value);
        // The tag holds the latest pick for the click handler; it starts at the current colour, so
        // a tap without picking re-applies the same colour.
        newPanel.setTag(value);
        ((ColorPickerView) dialog.findViewById(R.id.color_picker_view)).setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                newPanel.setBackgroundColor(color);
                newPanel.setTag(color);
            }
        });
        newPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onColorChanged so the change listener can refuse the colour.
                ColorPickerPreference.this.onColorChanged((Integer) v.getTag());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves the colour, hands it to the change listener and shows it on the row.
     */
    public void onColorChanged(int color) {
        // If the listener returns false, nothing is stored or redrawn.
        if (callChangeListener(color)) {
            value = color;
            persistInt(color);
            notifyChanged();
        }
    }

    /**
     * For example 0xFF3A3A3A gives "#FF3A3A3A".
     */
    public static String convertToARGB(int color) {
        // %08X writes all 32 bits with leading zeros, so 0x0000FF00 gives "#0000FF00".
        return String.format("#%08X", color);
    }

    public static int convertToColorInt(String argb) {
        return Color.parseColor(argb);
    }
}

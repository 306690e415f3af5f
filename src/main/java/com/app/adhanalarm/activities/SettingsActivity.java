/*
 * Lets the user choose four prayer settings, each shown as a label and a spinner: calculation
 * method, juristic method, high adjustment and time format. Labels and spinner rows use an Arabic
 * typeface, and their text is passed through ArabicUtilities.reshape. Each spinner is backed by a
 * RowAdapter over a string array resource. Selecting an item writes that item's text to
 * preferences under the matching Util key. After the listeners are attached, initSettingsValues
 * reads the stored strings, or the resource defaults, and selects the matching rows.
 */
package com.app.adhanalarm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.app.adhanalarm.R;
import com.app.adhanalarm.actionbar.ActionBar;
import com.app.adhanalarm.arabicfont.ArabicUtilities;
import com.app.adhanalarm.util.Util;
import com.app.adhanalarm.util.UtilActionBar;

import java.util.HashMap;

public class SettingsActivity extends Activity {

    private TextView calculationLbl;
    private TextView juristicLbl;
    private TextView highLbl;
    private TextView timeLbl;

    // Spinners
    private Spinner calculation;
    private Spinner juristic;
    private Spinner high;
    private Spinner time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because both later steps look up their views by id in it.
        setContentView(R.layout.settings);
        configureActionBar();
        setupViews();
    }

    private void configureActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, UtilActionBar.createHomeIntent(this), R.drawable.action_bar_home));
    }

    private void setupViews() {

        Context context = getApplicationContext();

        // All four labels get the same treatment: the Arabic typeface, then the reshaped resource
        // string.
        calculationLbl = (TextView) findViewById(R.id.calculation);
        calculationLbl.setTypeface(Util.getArabicTypeface(context));
        calculationLbl.setText(ArabicUtilities.reshape(context.getString(R.string.calculation_method)));

        juristicLbl = (TextView) findViewById(R.id.juristic);
        juristicLbl.setTypeface(Util.getArabicTypeface(context));
        juristicLbl.setText(ArabicUtilities.reshape(context.getString(R.string.juristic_method)));

        highLbl = (TextView) findViewById(R.id.high);
        highLbl.setTypeface(Util.getArabicTypeface(context));
        highLbl.setText(ArabicUtilities.reshape(context.getString(R.string.high_adjustment)));

        timeLbl = (TextView) findViewById(R.id.time);
        timeLbl.setTypeface(Util.getArabicTypeface(context));
        timeLbl.setText(ArabicUtilities.reshape(context.getString(R.string.time_format)));

        calculation = (Spinner) findViewById(R.id.calculationMethod);
        // Each adapter shows the raw strings of its resource array. Those same strings are what
        // gets saved, so stored values are matched back by exact text.
        String[] data = getApplicationContext().getResources().getStringArray(R.array.calculation_method);
        calculation.setAdapter(new RowAdapter(data));

        juristic = (Spinner) findViewById(R.id.juristicMethod);
        data = getApplicationContext().getResources().getStringArray(R.array.juristic_method);
        juristic.setAdapter(new RowAdapter(data));

        high = (Spinner) findViewById(R.id.highAdjustment);
        data = getApplicationContext().getResources().getStringArray(R.array.high_adjustment);
        high.setAdapter(new RowAdapter(data));

        time = (Spinner) findViewById(R.id.timeFormat);
        data = getApplicationContext().getResources().getStringArray(R.array.time_format);
        time.setAdapter(new RowAdapter(data));

        // Listeners are attached after the adapters and before initSettingsValues. Each one stores
        // the selected item's text, not its index, under its own preference key.
        calculation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // getItemAtPosition returns the String from RowAdapter.getItem, so the cast holds.
                Util.saveInPreferences(getApplicationContext(), Util.CALCULATION_METHOD, (String) adapter.getItemAtPosition(position));
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        juristic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                Util.saveInPreferences(getApplicationContext(), Util.JURISTIC_METHOD, (String) adapter.getItemAtPosition(position));
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        high.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                Util.saveInPreferences(getApplicationContext(), Util.HIGH_ADJUSTMENT, (String) adapter.getItemAtPosition(position));
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                Util.saveInPreferences(getApplicationContext(), Util.TIME_FORMAT, (String) adapter.getItemAtPosition(position));
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // Must run after the adapters are set, because it casts each spinner's adapter back to
        // RowAdapter to look up positions.
        initSettingsValues();
    }

    /**
     * Restores each spinner from preferences. The stored string, or the resource default when the
     * key is absent, is mapped to its index through RowAdapter.getPosition. A string that is not
     * in the current array gives -1, which goes straight to setSelection.
     */
    private void initSettingsValues() {

        // Retrieve shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Calculation Method
        RowAdapter ra = (RowAdapter) calculation.getAdapter();
        // For example, if the preference holds the text of the array's third entry, getPosition
        // returns 2 and the spinner opens on that row.
        String value = prefs.getString(Util.CALCULATION_METHOD, getString(R.string.default_calculation_method));
        int position = ra.getPosition(value);
        calculation.setSelection(position);

        // Juristic Method
        ra = (RowAdapter) juristic.getAdapter();
        value = prefs.getString(Util.JURISTIC_METHOD, getString(R.string.default_juristic_method));
        position = ra.getPosition(value);
        juristic.setSelection(position);

        // High Adjustment Method
        ra = (RowAdapter) high.getAdapter();
        value = prefs.getString(Util.HIGH_ADJUSTMENT, getString(R.string.default_high_adjustment));
        position = ra.getPosition(value);
        high.setSelection(position);

        // Time Format
        ra = (RowAdapter) time.getAdapter();
        value = prefs.getString(Util.TIME_FORMAT, getString(R.string.default_time_format));
        position = ra.getPosition(value);
        time.setSelection(position);
    }

    /**
     * Spinner adapter showing reshaped Arabic text, with a lookup of each item's position.
     */
    public class RowAdapter extends BaseAdapter implements SpinnerAdapter {

        private String[] data;

        private LayoutInflater inflater;

        /**
         * Reverse index from item text to position. The constructor builds it once, so getPosition
         * needs only one map lookup.
         */
        private HashMap<String, Integer> positions;

        public RowAdapter(String[] data) {
            this.data = data;
            this.inflater = getLayoutInflater();
            this.positions = new HashMap<String, Integer>();
            // If the array holds the same text twice, the later index overwrites the earlier one,
            // so getPosition returns the last occurrence.
            for (int i = 0; i < data.length; i++) {
                this.positions.put(data[i], i);
            }
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public String getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0. Nothing in this class uses ids, because selection and
            // lookup go by position and text.
            return 0;
        }

        public int getPosition(String value) {
            // -1 marks a value that is not in the array, and null gives -1 as well.
            int result = -1;
            Integer tmp = positions.get(value);
            if (tmp != null) {
                result = tmp;
            }
            return result;
        }

        /**
         * BaseAdapter's default getDropDownView delegates to this method, so the open drop-down
         * list uses the same styled rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Reuses the recycled row when the spinner supplies one and inflates a new row only
            // otherwise. The title is set on every call because a reused row still shows its old
            // item.
            if (row == null) {
                row = inflater.inflate(R.layout.row_spinner, parent, false);
            }
            String currentItem = getItem(position);
            if (currentItem != null) {
                TextView title = (TextView) row.findViewById(R.id.title);
                title.setTypeface(Util.getArabicTypeface(getApplicationContext()));
                title.setText(ArabicUtilities.reshape(currentItem));
            }
            return row;
        }
    }

}

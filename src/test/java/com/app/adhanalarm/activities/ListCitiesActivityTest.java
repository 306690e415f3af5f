/*
 * Drives the saved-city screen under Robolectric: an empty start shows a toast, then a city typed
 * into the autocomplete field is added, stored, shown as a row, opened into HomeActivity, reloaded
 * from the action bar and removed through the long-press dialog. Each test builds a fresh
 * activity, and the tests that add a city call Device.services() first. After every change the
 * rows are read through the list adapter and checked against Util.getCitiesFromDB, so both the
 * on-screen list and the stored list are verified.
 */
package com.app.adhanalarm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adhanalarm.Device;
import com.app.adhanalarm.R;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The saved cities: add, open, reload and remove.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCitiesActivityTest {

    @Test
    public void withoutCitiesSaysTheListIsEmpty() {
        // setup() runs the activity through create, start and resume, so the empty-list toast must
        // already have been shown when it returns.
        ListCitiesActivity list = Robolectric.buildActivity(ListCitiesActivity.class).setup().get();
        assertEquals(list.getString(R.string.empty_list_city), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCityIsAddedOpenedReloadedAndRemoved() throws Exception {
        Device.services();
        ListCitiesActivity list = Robolectric.buildActivity(ListCitiesActivity.class).setup().get();
        AutoCompleteTextView field = list.findViewById(R.id.city_to_add);
        // The autocomplete suggestions come from the world_cities resource array, one adapter item
        // per array entry.
        assertEquals(list.getResources().getStringArray(R.array.world_cities).length, field.getAdapter().getCount());
        View add = list.findViewById(R.id.add_city_btn);
        // Clicking add while the field is still blank must store nothing, so the stored list stays
        // empty.
        add.performClick();
        assertEquals(Collections.emptyList(), Util.getCitiesFromDB(list));

        // The doubled space and lower case check that the typed name is normalised, so "new  york"
        // is stored as "New York".
        field.setText("new  york");
        add.performClick();
        assertEquals(Arrays.asList("New York"), Util.getCitiesFromDB(list));
        ListView rows = list.getListView();
        // The adapter may not be filled when the add click returns, so the test idles until it
        // exists and holds exactly one row before reading that row.
        Device.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("New York", ((TextView) row.findViewById(R.id.city)).getText().toString());

        // A short click on a row starts HomeActivity and passes the chosen City as the
        // serializable "city" extra.
        rows.performItemClick(row, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("New York", ((City) opened.getSerializableExtra("city")).getName());

        ((ViewGroup) list.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
        // The first action-bar child is the reload action. Its progress bar is visible straight
        // after the click and gone once the reload finishes, and the single row must still be
        // there afterwards.
        View progress = list.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Device.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, rows.getAdapter().getCount());

        // A long press must open the removal dialog and start no activity, which is why the next
        // started activity is null.
        longPressFirstRow(rows);
        assertNull(shadowOf(list).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.remove_msg)).getText().toString().contains("New York"));
        dialog.findViewById(R.id.removeCity).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        // The stored list is read through the application context as well, so the removal is
        // checked in storage and not only in the adapter.
        assertEquals(Collections.emptyList(), Util.getCitiesFromDB(RuntimeEnvironment.getApplication()));
    }

    /**
     * A row removed while a reload is still running must disappear from both the adapter and the
     * database.
     */
    @Test
    public void aRowRemovedWhileTheListReloadsGoes() throws Exception {
        Device.services();
        ListCitiesActivity list = Robolectric.buildActivity(ListCitiesActivity.class).setup().get();
        ((TextView) list.findViewById(R.id.city_to_add)).setText("Rabat");
        list.findViewById(R.id.add_city_btn).performClick();
        ListView rows = list.getListView();
        Device.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        ((ViewGroup) list.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
        // The long-click listener is called directly, with no touch and no idling, so the removal
        // dialog opens before the reload started by the action-bar click has had a chance to
        // finish.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.removeCity).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(Collections.emptyList(), Util.getCitiesFromDB(list));
    }

    /** A finger held on the first row for the long-press time, then lifted. */
    private static void longPressFirstRow(ListView rows) {
        // Idling first lets the list lay out its rows; without it, getChildAt(0) could be null or
        // have zero size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = rows.getChildAt(0);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The touch lands at the centre of the first row. Down and event times are both 0 because
        // only the looper time that passes between down and up matters.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper advances by twice the platform long-press timeout, so the long-press callback
        // fires before the finger lifts. With a 500 ms timeout, for example, it advances 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Draining the looper after the up event lets the dialog be shown before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

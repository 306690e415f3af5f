/*
 * Runs under Robolectric with native graphics, so the window can be drawn into a real bitmap. It
 * starts the services and, if both properties are given, the device location. It then opens
 * HomeActivity and waits for the progress bar to hide. Last, it prints the city, the date and the
 * six times, marking the one drawn in the next-prayer colour, and saves the window as a PNG.
 */
package com.app.adhanalarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.adhanalarm.activities.HomeActivity;
import com.app.adhanalarm.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test (left out of the test run): does the host's part of opening the
 * app and prints the home screen. Run it with -Dtest=HomeScreenStart [-Dlatitude=.. -Dlongitude=..].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenStart {

    /**
     * Same order as TIMES, so index i pairs each label with its time.
     */
    private static final int[] LABELS = { R.id.fajrLbl, R.id.sunriseLbl, R.id.dhuhrLbl, R.id.asrLbl, R.id.maghribLbl, R.id.ishaLbl };
    private static final int[] TIMES = { R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha };

    @Test
    public void start() throws Exception {
        Device.services();
        String latitude = System.getProperty("latitude");
        String longitude = System.getProperty("longitude");
        // Without both properties no location is given.
        if (latitude != null && longitude != null) {
            Device.locate(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View progress = home.findViewById(R.id.progressBar);
        // The progress bar going away is taken as the end of loading.
        Device.idleUntil(() -> progress.getVisibility() == View.GONE);

        // The next prayer is the row whose text colour equals this colour from the preferences.
        int next = Color.parseColor(Util.getColorsFromPreferences(home).get(Util.NEXT_TEXT_COLOR_KEY));
        System.out.println("City: " + text(home, R.id.city));
        System.out.println("Date: " + text(home, R.id.date));
        for (int i = 0; i < TIMES.length; i++) {
            TextView time = home.findViewById(TIMES[i]);
            // %-8s pads the label to eight characters, so the times line up.
            System.out.println(String.format("%-8s %s%s", text(home, LABELS[i]), time.getText(),
                    time.getCurrentTextColor() == next ? "   <- next" : ""));
        }

        View window = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream is closed by
        // try-with-resources.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/home.png");
    }

    private static CharSequence text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText();
    }
}

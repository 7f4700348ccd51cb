/*
 * Checks the refresh button. It fetches the clock's settings over HTTP from the profile's address
 * and shows them on the screen. On a failed fetch it shows an error toast, and commands still
 * reach the clock afterwards. Each test starts offline, so no settings are loaded before the
 * button is pressed.
 */
package com.example.wc24h;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.SeekBar;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    private MainActivity activity;

    @BeforeClass
    public static void startClock() throws Exception {
        Clock.start();
    }

    @AfterClass
    public static void stopClock() throws Exception {
        Clock.stop();
    }

    @Before
    public void startWithoutFetching() {
        activity = Clock.startOffline();
    }

    /**
     * Presses refresh and runs the main looper until the latest toast begins with the given
     * message; startsWith allows text after it.
     */
    private void refreshUntilToast(int toastId) throws Exception {
        final String toast = activity.getString(toastId);
        activity.findViewById(R.id.refreshSettingsButton).performClick();
        Clock.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(toast);
            }
        });
    }

    @Test
    public void refreshShowsTheClocksSettings() throws Exception {
        // A dash is shown while no settings are loaded.
        assertEquals("-", Clock.text(activity, R.id.dsp_mode_selector));
        activity.wc24hsettings.ipaddress = "127.0.0.1";
        refreshUntilToast(R.string.getting_settings_success);
        // The toast can come before the screen is updated, so the display mode is awaited
        // separately.
        Clock.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Clock with seconds".equals(Clock.text(activity, R.id.dsp_mode_selector));
            }
        });
        assertEquals("Roll", Clock.text(activity, R.id.animation_mode_selector));
        assertEquals("None", Clock.text(activity, R.id.color_animation_mode_selector));
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.RedColor)).getProgress());
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.WhiteColor)).getProgress());
        assertEquals(9, ((SeekBar) activity.findViewById(R.id.Brightness)).getProgress());
        assertTrue(((CheckBox) activity.findViewById(R.id.AutomaticBrightness)).isChecked());
    }

    @Test
    public void refreshWithoutClockShowsErrorAndKeepsWorking() throws Exception {
        // Port 1 is added to the address, so the fetch does not reach the clock's HTTP server on
        // port 80 and fails.
        activity.wc24hsettings.ipaddress = "127.0.0.1:1";
        refreshUntilToast(R.string.getting_settings_error);
        // Drops anything received earlier, so the next line is the temperature command.
        Clock.clear();
        activity.wc24hsettings.ipaddress = "127.0.0.1";
        activity.findViewById(R.id.TemperatureButton).performClick();
        assertEquals("W", Clock.next());
        // The failed fetch leaves the screen showing no loaded settings.
        assertEquals("-", Clock.text(activity, R.id.dsp_mode_selector));
    }
}

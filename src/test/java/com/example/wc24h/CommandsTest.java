/*
 * Checks that each control on the main screen, the options menu and the game pads sends the
 * expected datagram to the clock process and, where it should, updates the screen. One clock
 * process serves the whole class: it starts in startClock and ends in stopClock. Each test starts
 * a fresh activity that has already loaded the clock's settings. It then reads what the clock
 * printed, one line per datagram, with the first byte as a letter and the rest as numbers.
 */
package com.example.wc24h;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private MainActivity activity;

    @BeforeClass
    public static void startClock() throws Exception {
        Clock.start();
    }

    @AfterClass
    public static void stopClock() throws Exception {
        Clock.stop();
    }

    /**
     * Clock.startApp returns only once the settings have arrived, which is what sets the initial
     * values these tests expect.
     */
    @Before
    public void startApp() throws Exception {
        activity = Clock.startApp();
        // Clearing drops the datagrams sent during startup, so that Clock.next in a test returns
        // only what that test caused.
        Clock.clear();
    }

    /**
     * Opens a selector's list through its button, taps the given row and confirms; the list dialog
     * must then be closed.
     */
    private void select(int selectorId, int row) {
        activity.findViewById(selectorId).findViewById(R.id.select_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectionDialog);
        Clock.pick((ListView) dialog.findViewById(R.id.list), row);
        dialog.findViewById(R.id.select_button).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Setting the progress alone sends nothing, because the command goes out only when the seek
     * bar's listener sees the touch end. That callback is therefore called directly.
     */
    private void stopTracking(int seekBarId, int progress) {
        SeekBar seekBar = (SeekBar) activity.findViewById(seekBarId);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /**
     * Gathers count lines into a set so that tests can compare lines whose arrival order is not
     * fixed; two equal lines would collapse into one entry.
     */
    private Set<String> next(int count) throws InterruptedException {
        Set<String> lines = new HashSet<String>();
        for (int i = 0; i < count; i++) lines.add(Clock.next());
        return lines;
    }

    @Test
    public void displayModeSendsDAndShowsTheMode() throws Exception {
        select(R.id.dsp_mode_selector, 2);
        assertEquals("D 2", Clock.next());
        assertEquals("Date", Clock.text(activity, R.id.dsp_mode_selector));
    }

    @Test
    public void animationSendsA() throws Exception {
        select(R.id.animation_mode_selector, 1);
        assertEquals("A 1", Clock.next());
        assertEquals("Fade", Clock.text(activity, R.id.animation_mode_selector));
    }

    @Test
    public void colourAnimationSendsFAndHidesTheColourSliders() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rgbw_controls).getVisibility());
        select(R.id.color_animation_mode_selector, 1);
        assertEquals("F 1", Clock.next());
        assertEquals(View.GONE, activity.findViewById(R.id.rgbw_controls).getVisibility());
    }

    @Test
    public void colourSliderSendsRgbw() throws Exception {
        // Only red changes here. Green, blue and white (20, 10 and 5) come from the settings
        // loaded at start, which the Synchronize test shows with red at 40.
        stopTracking(R.id.RedColor, 50);
        assertEquals("C 50 20 10 5", Clock.next());
    }

    @Test
    public void brightnessSendsBAndUnticksAutomaticBrightness() throws Exception {
        CheckBox automatic = (CheckBox) activity.findViewById(R.id.AutomaticBrightness);
        assertTrue(automatic.isChecked());
        stopTracking(R.id.Brightness, 7);
        assertEquals("B 7", Clock.next());
        assertFalse(automatic.isChecked());
    }

    @Test
    public void automaticBrightnessSendsL() throws Exception {
        View automatic = activity.findViewById(R.id.AutomaticBrightness);
        // Automatic brightness starts ticked, so the first click unticks it and sends both L 0 and
        // the current brightness 9, in either order. The second click ticks it again and sends
        // only L 1.
        automatic.performClick();
        assertEquals(new HashSet<String>(Arrays.asList("L 0", "B 9")), next(2));
        automatic.performClick();
        assertEquals("L 1", Clock.next());
    }

    @Test
    public void powerOnAndOffSendP() throws Exception {
        activity.findViewById(R.id.PowerOnButton).performClick();
        assertEquals("P 1", Clock.next());
        activity.findViewById(R.id.PowerOffButton).performClick();
        assertEquals("P 0", Clock.next());
    }

    @Test
    public void temperatureSendsW() throws Exception {
        activity.findViewById(R.id.TemperatureButton).performClick();
        assertEquals("W", Clock.next());
    }

    @Test
    public void synchronizeSendsDateTimeAndSettings() throws Exception {
        Calendar now = Calendar.getInstance();
        Clock.menu(activity, R.string.Synchronize);
        Set<String> lines = next(6);
        String time = null;
        for (String line : lines) if (line.startsWith("T ")) time = line;
        assertNotNull(lines.toString(), time);
        // The time line is checked only for its year, sent as the year minus 2000, and for its day
        // of month in the fourth field. The other five lines must match the loaded settings
        // exactly.
        String[] t = time.split(" ");
        assertEquals(now.get(Calendar.YEAR) - 2000, Integer.parseInt(t[1]));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(t[3]));
        lines.remove(time);
        assertEquals(new HashSet<String>(Arrays.asList("D 1", "F 0", "B 9", "L 1", "C 40 20 10 5")), lines);
    }

    @Test
    public void tetrisPadSendsGameCommands() throws Exception {
        Clock.menu(activity, R.string.Tetris);
        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad instanceof TetrisDialog);
        pad.findViewById(R.id.start_btn).performClick();
        // Within one game the first number after g stays the same and the second depends on the
        // button. The Snake test expects a different first number for the same start button.
        assertEquals("g 84 115 0", Clock.next());
        pad.findViewById(R.id.left_btn).performClick();
        assertEquals("g 84 108 0", Clock.next());
    }

    @Test
    public void snakePadSendsGameCommandsWithoutCentre() throws Exception {
        Clock.menu(activity, R.string.Snake);
        Dialog pad = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.center_btn).getVisibility());
        pad.findViewById(R.id.start_btn).performClick();
        assertEquals("g 83 115 0", Clock.next());
    }
}

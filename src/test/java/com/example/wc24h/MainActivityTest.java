/*
 * Checks what the main screen shows at start, the About dialog, and that Exit finishes the
 * activity and ends the process with status 0. Every test starts with no active network, so no
 * settings are fetched.
 */
package com.example.wc24h;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsMainScreenAndNoNetworkInfo() {
        MainActivity activity = Clock.startOffline();

        assertEquals(activity.getString(R.string.Display_mode_),
                ((TextView) activity.findViewById(R.id.dsp_mode_selector).findViewById(R.id.description)).getText().toString());
        assertEquals(activity.getString(R.string.Animation),
                ((TextView) activity.findViewById(R.id.animation_mode_selector).findViewById(R.id.description)).getText().toString());
        assertEquals(activity.getString(R.string.Color_animation),
                ((TextView) activity.findViewById(R.id.color_animation_mode_selector).findViewById(R.id.description)).getText().toString());
        String profile = ((TextView) activity.findViewById(R.id.profile_text)).getText().toString();
        assertTrue(profile, profile.startsWith("Profile 1"));

        // With no network, the app shows an InfoDialog with the no-network message, found here as
        // the latest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof InfoDialog);
        assertEquals(activity.getString(R.string.no_network_info), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aboutShowsItsDialog() {
        MainActivity activity = Clock.startOffline();
        Clock.menu(activity, R.string.About);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.AboutWC24hInfo), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void exitFinishesTheApp() {
        MainActivity activity = Clock.startOffline();
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so this security manager turns it into a
        // SecurityException that carries the status. checkPermission is left empty so that every
        // other check is allowed, including restoring the earlier manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Clock.menu(activity, R.string.Exit);
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Exit throws, so the app runs nothing after its exit call; the activity must therefore
        // have been finished before exit was called.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks how profiles are edited, saved to files in the settings directory, loaded back and
 * switched, and how the address finder fills its list from the clock. It also checks how
 * WC24hSettings.loadData handles gaps, bad indexes and incomplete elements. Saved files are read
 * back into a fresh WC24hSettings, so each check covers both writing and parsing.
 */
package com.example.wc24h;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Xml;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.StringReader;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * Wraps the fragment in a WC24h root element so that sibling elements form one document, then
     * loads it into new settings.
     */
    private static WC24hSettings parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<WC24h>" + xml + "</WC24h>"));
        WC24hSettings settings = new WC24hSettings();
        settings.loadData(parser);
        return settings;
    }

    @Test
    public void editedProfileIsSavedAndLoaded() throws Exception {
        MainActivity activity = Clock.startOffline();
        // Changes the current profile in memory before opening Settings. The saved file then shows
        // that the edit dialog writes the in-memory colours and display modes along with the typed
        // address.
        WC24hSettings.DisplayColor colour = activity.wc24hsettings.getColor(0);
        colour.red = 1;
        colour.green = 2;
        colour.blue = 3;
        colour.white = 4;
        activity.wc24hsettings.display_modes.add("Clock");

        Clock.menu(activity, R.string.Settings);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.ipEdit)).setText("127.0.0.1");
        edit.findViewById(R.id.save_button).performClick();
        assertFalse(edit.isShowing());
        WC24hSettings saved = new WC24hSettings();
        // Profile file index 0 belongs to Profile 1, the profile shown at start.
        saved.loadData(MainActivity.getSettingsDirFile(activity), MainActivity.getProfileFileName(0));
        assertEquals("127.0.0.1", saved.ipaddress);
        assertEquals(3, saved.getColor(0).blue);
        assertEquals(4, saved.getColor(0).white);
        assertEquals("Clock", saved.display_modes.elementAt(0));

        activity.findViewById(R.id.Profilesbutton).performClick();
        Dialog profiles = ShadowDialog.getLatestDialog();
        // Editing Profile 2 from the profiles dialog must leave the current profile's address
        // untouched. Its file also gets none of the current profile's display modes.
        profiles.findViewById(R.id.profile2).findViewById(R.id.edit_btn).performClick();
        edit = ShadowDialog.getLatestDialog();
        assertEquals("Profile 2", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        ((EditText) edit.findViewById(R.id.ipEdit)).setText("127.0.0.2");
        ((EditText) edit.findViewById(R.id.descrText)).setText("Kitchen");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("127.0.0.1", activity.wc24hsettings.ipaddress);
        saved.loadData(MainActivity.getSettingsDirFile(activity), MainActivity.getProfileFileName(1));
        assertEquals(0, saved.display_modes.size());

        // Selecting the radio button and loading makes Profile 2 current. The status line then
        // ends with its address and description, and Settings edits Profile 2 from then on.
        profiles.findViewById(R.id.profile2).findViewById(R.id.radioButton).performClick();
        profiles.findViewById(R.id.load_button).performClick();
        String line = ((TextView) activity.findViewById(R.id.profile_text)).getText().toString();
        assertTrue(line, line.startsWith("Profile 2") && line.endsWith("127.0.0.2 Kitchen"));

        Clock.menu(activity, R.string.Settings);
        assertEquals("Profile 2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void listsWithGapsAreShownSavedAndLoaded() throws Exception {
        MainActivity activity = Clock.startOffline();
        // Each list sets only index 1, so index 0 is a gap. The animation list still shows two
        // rows, and the save and reload must keep every entry at index 1.
        activity.wc24hsettings = parse("<dispmode idx=\"1\" name=\"Date\"/>"
                + "<dispanim idx=\"1\" name=\"Fade\" dcl=\"1\" def_dcl=\"1\" flags=\"0\"/>"
                + "<nighttime idx=\"1\" minutes=\"60\" flags=\"1\"/>");
        activity.findViewById(R.id.animation_mode_selector).findViewById(R.id.select_btn).performClick();
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter().getCount());

        Clock.menu(activity, R.string.Settings);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.ipEdit)).setText("127.0.0.1");
        edit.findViewById(R.id.save_button).performClick();
        WC24hSettings saved = new WC24hSettings();
        saved.loadData(MainActivity.getSettingsDirFile(activity), MainActivity.getProfileFileName(0));
        assertEquals("Date", saved.display_modes.elementAt(1));
        assertEquals("Fade", saved.display_animations.elementAt(1).name);
        assertEquals(60, saved.night_times.elementAt(1).minutes);
    }

    @Test
    public void emptyAddressIsRefused() {
        MainActivity activity = Clock.startOffline();
        Clock.menu(activity, R.string.Settings);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.ipEdit)).setText(" ");
        edit.findViewById(R.id.save_button).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ip_address_must_be_set), shadowOf(info).getMessage().toString());
        assertTrue(edit.isShowing());
        assertFalse(new File(MainActivity.getSettingsDirFile(activity), MainActivity.getProfileFileName(0)).exists());
    }

    @Test
    public void findListsTheClockAndATapTakesItsAddress() throws Exception {
        // This class starts no clock for the whole class, so this test starts its own. It stops it
        // in finally so the ports are free for the classes that start one.
        Clock.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Clock.menu(activity, R.string.Settings);
            Dialog edit = ShadowDialog.getLatestDialog();
            edit.findViewById(R.id.find_btn).performClick();
            final ListView list = (ListView) edit.findViewById(R.id.ip_list);
            // The search finishes asynchronously, so await runs the main looper until the list has
            // a row.
            Clock.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getCount() > 0;
                }
            });
            // The clock's answer is listed as this address, and tapping the row copies it into the
            // address field.
            assertEquals("10.24.24.1", list.getAdapter().getItem(0));
            Clock.pick(list, 0);
            assertEquals("10.24.24.1", ((EditText) edit.findViewById(R.id.ipEdit)).getText().toString());
        } finally {
            Clock.stop();
        }
    }

    @Test
    public void badIndexesSkipOnlyTheirElement() throws Exception {
        // Indexes -1, x and 47 must be ignored while the valid idx 6 entry still loads. The loop
        // below shows that none of the bad entries reached any index under MAX_NUM_VARIABLES.
        WC24hSettings settings = parse("<numvar idx=\"-1\" value=\"7\"/><numvar idx=\"x\" value=\"7\"/>"
                + "<numvar idx=\"6\" value=\"3\"/><numvar idx=\"47\" value=\"7\"/>"
                + "<dspcolor idx=\"2\" red=\"9\" green=\"9\" blue=\"9\" white=\"9\"/>"
                + "<dspcolor idx=\"1\" red=\"1\" green=\"2\" blue=\"3\" white=\"4\"/>");
        assertEquals(3, settings.getNumVar(6));
        for (int i = 0; i < WC24hSettings.MAX_NUM_VARIABLES; i++) {
            if (i != 6) assertEquals(0, settings.getNumVar(i));
        }
        // The idx 2 colour must not overwrite colour 0, and the idx 1 colour that follows it still
        // loads.
        assertEquals(0, settings.getColor(0).red);
        assertEquals(4, settings.getColor(1).white);
    }

    @Test
    public void incompleteAnimationIsIgnored() throws Exception {
        // The first display animation has no flags and the second has an empty name, so neither is
        // kept. The colour animation has all five attributes, with distinct numbers so that
        // def_dcl cannot be mistaken for dcl or flags.
        WC24hSettings settings = parse("<dispanim idx=\"0\" name=\"Fade\" dcl=\"1\" def_dcl=\"1\"/>"
                + "<dispanim idx=\"1\" name=\"\" dcl=\"1\" def_dcl=\"1\" flags=\"0\"/>"
                + "<coloranim idx=\"0\" name=\"Pulse\" dcl=\"2\" def_dcl=\"3\" flags=\"4\"/>");
        assertEquals(0, settings.display_animations.size());
        assertEquals("Pulse", settings.color_animations.elementAt(0).name);
        assertEquals(3, settings.color_animations.elementAt(0).default_deceleration);
    }
}

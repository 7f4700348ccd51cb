package com.example.wc24h;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Test helper: runs the clock's stand-in (stubs/ClockStandIn.java) in the test JVM's network
 * namespace, reads the datagrams it received, and drives the app as a user would.
 */
class Clock {
    private static Process process;
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    static void start() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/ClockStandIn.java", "stubs/clock-settings.xml")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) received.add(line);
                } catch (IOException ignored) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
            try (Socket ignored = new Socket("127.0.0.1", 80)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        received.clear();
    }

    static void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** The next datagram that the clock received, as it printed it. */
    static String next() throws InterruptedException {
        String line = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the clock received nothing", line);
        return line;
    }

    static void clear() {
        received.clear();
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }

    /** Starts the app with the profile's address pointing at the clock and waits for its settings. */
    static MainActivity startApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final MainActivity activity = controller.get();
        activity.wc24hsettings.ipaddress = "127.0.0.1";
        controller.start().postCreate(null).resume().visible();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Clock with seconds".equals(text(activity, R.id.dsp_mode_selector));
            }
        });
        return activity;
    }

    /** Starts the app with no connected network, so that it fetches no settings. */
    static MainActivity startOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The text line of a selector on the main screen. */
    static String text(MainActivity activity, int selectorId) {
        return ((TextView) activity.findViewById(selectorId).findViewById(R.id.text)).getText().toString();
    }

    /** Picks the options menu item with the given title. */
    static void menu(MainActivity activity, int titleId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (activity.getString(titleId).equals(item.getTitle().toString())) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        fail("no menu item " + activity.getString(titleId));
    }

    /** Taps a row of a list. */
    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}

/*
 * Controls a networked clock display from an Android screen: sliders, selection dialogs, buttons
 * and menu items turn user actions into short byte commands sent as UDP packets to the device
 * address held in the shared WC24hSettings object. Settings come from two sources. One is a
 * per-profile XML file in the app's settings directory, loaded by profileChanged(false) at
 * creation. The other is an XML document that SettingsGetter fetches from the device over HTTP; it
 * then refreshes the screen through profileChanged(true). Sends go through SendMessage, which
 * parks the bytes in two volatile fields that a new CommandSender copies in its constructor before
 * sending on a background thread.
 */
package com.example.wc24h;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the widgets, the shared settings object and the two volatile fields that hand a message
 * from SendMessage to the CommandSender it creates.
 */
public class MainActivity extends AppCompatActivity {
	private CheckBox automaticBrightness;
	private SeekBar redBrightness;
	private SeekBar greenBrightness;
	private SeekBar blueBrightness;
	private SeekBar whiteBrightness;
	private SeekBar brightness;
	/**
	 * Length of the pending message, which may be shorter than the array: sendDisplayColors sends
	 * 4 of 5 bytes for non-RGBW displays.
	 */
	public volatile int global_msg_length;
	public volatile byte[] global_messageBytes;
	/**
	 * One settings instance shared by all handlers, the profile file loader and SettingsGetter;
	 * its ipaddress field is the target for both the UDP and the HTTP traffic.
	 */
	public WC24hSettings wc24hsettings = new WC24hSettings();
	private EditText tvae;
    TextView colorAnimationModeText;
	TextView animationModeText;
	TextView displayModeText;
	TextView profileText;
	Resources r;
	private ImageButton refreshSettingsButton;
    /**
     * Container for the colour sliders, visible only while colour animation index 0 is selected.
     */
    LinearLayout rgbw_controls;


	/**
	 * Wires each widget to its command: three selector blocks open dialogs that store and send a
	 * mode index, sliders send on release, and the refresh button re-fetches from the device.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Fixes the orientation instead of following the sensor, so rotating the phone does not
        // change the layout's orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        /* Make sure the settings directory exists */
        getSettingsDirFile(this);
        // Views must be inflated here before any findViewById below; the directory call above does
        // not need them.
        setContentView(R.layout.activity_main);

        rgbw_controls = (LinearLayout) findViewById(R.id.rgbw_controls);

		redBrightness = (SeekBar) findViewById(R.id.RedColor);
		// Colour channels range over 0..63, so each value survives the byte casts in seekListener
		// and sendDisplayColors unchanged.
		redBrightness.setMax(63);
		redBrightness.setOnSeekBarChangeListener(new seekListener());

		greenBrightness = (SeekBar) findViewById(R.id.GreenColor);
		greenBrightness.setMax(63);
		greenBrightness.setOnSeekBarChangeListener(new seekListener());

		blueBrightness = (SeekBar) findViewById(R.id.BlueColor);
		blueBrightness.setMax(63);
		blueBrightness.setOnSeekBarChangeListener(new seekListener());

		// The white slider's range and listener are set later in profileChanged, and only when the
		// loaded settings report an RGBW display.
		whiteBrightness = (SeekBar) findViewById(R.id.WhiteColor);

		brightness = (SeekBar) findViewById(R.id.Brightness);
		// Brightness ranges over 0..15 and is sent as the second byte of the brightness command.
		brightness.setMax(15);
		brightness.setOnSeekBarChangeListener(new seekListener());

		automaticBrightness = (CheckBox) findViewById(R.id.AutomaticBrightness);

        {
            // The three selector blocks reuse one layout with description, text and select_btn
            // children, looked up inside each container so the identical ids do not clash.
            LinearLayout dsp_container = (LinearLayout) findViewById(R.id.dsp_mode_selector);
            TextView tv_dsp_description = (TextView) dsp_container.findViewById(R.id.description);
            tv_dsp_description.setText(R.string.Display_mode_);
			/* Represents selected display mode in view */
            displayModeText = (TextView) dsp_container.findViewById(R.id.text);

            ImageButton select_btn = (ImageButton) dsp_container.findViewById(R.id.select_btn);
            select_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on each click from the current mode list, so names
                    // loaded later from the device appear the next time it opens.
                    final SelectionDialog selectionDialog = new SelectionDialog(MainActivity.this);
                    ArrayList<String> datas = new ArrayList<String>();
                    for (String data : wc24hsettings.display_modes) {
                        datas.add(data);
                    }

                    selectionDialog.setSelections(datas);
                    // Preselects the stored index so the dialog opens on the current mode.
                    selectionDialog.setSelected(wc24hsettings.getNumVar(WC24hSettings.DISPLAY_MODE_NUM_VAR));
                    selectionDialog.setDialogTitle(R.string.Display_mode);
                    selectionDialog.setSelectedListener(new SelectionDialog.SelectionDialogListener() {
                        @Override
                        public void buttonPressed(int which) {
                            // A negative value means no choice was confirmed, and then nothing is
                            // stored or sent.
                            if (which >= 0) {
                                /* OK pressed -> set value (must fit into permissible values) */
                                wc24hsettings.setNumVar(WC24hSettings.DISPLAY_MODE_NUM_VAR, which);
                                // Same bounds check as updateView: an index past the end of the
                                // list, such as 4 with three names, shows "-" instead of throwing.
                                if (wc24hsettings.display_modes.size() > which)
                                    displayModeText.setText(wc24hsettings.display_modes.elementAt(which));
                                else
                                    displayModeText.setText("-");
                                // Two-byte command: command byte 68 followed by the chosen index,
                                // the same pair sync() sends for the stored display mode.
                                byte[] message = new byte[]
                                        {68, (byte) which};
                                SendMessage(message, message.length);
                                Toast.makeText(getBaseContext(), R.string.display_mode_sent, Toast.LENGTH_SHORT).show();
                                selectionDialog.dismiss();
                            }
                        }
                    });
                    selectionDialog.show();
                }
            });
        }

        {
            /* Animation mode */
            LinearLayout animation_container = (LinearLayout) findViewById(R.id.animation_mode_selector);
            TextView tv_animation_description = (TextView) animation_container.findViewById(R.id.description);
            tv_animation_description.setText(R.string.Animation);
			/* Represents selected animation in view */
            animationModeText = (TextView) animation_container.findViewById(R.id.text);

            ImageButton select_animation_btn = (ImageButton) animation_container.findViewById(R.id.select_btn);
            select_animation_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SelectionDialog selectionDialog = new SelectionDialog(MainActivity.this);
                    ArrayList<String> datas = new ArrayList<String>();
                    for (WC24hSettings.Animation data : wc24hsettings.display_animations) {
                        datas.add(data.name);
                    }

                    selectionDialog.setSelections(datas);
                    selectionDialog.setSelected(wc24hsettings.getNumVar(WC24hSettings.ANIMATION_MODE_NUM_VAR));
                    selectionDialog.setDialogTitle(R.string.Animation);
                    selectionDialog.setSelectedListener(new SelectionDialog.SelectionDialogListener() {
                        @Override
                        public void buttonPressed(int which) {
                            if (which >= 0) {
                                /* OK pressed -> set value (must fit into permissible values) */
                                wc24hsettings.setNumVar(WC24hSettings.ANIMATION_MODE_NUM_VAR, which);
                                if (wc24hsettings.display_animations.size() > which)
                                    animationModeText.setText(wc24hsettings.display_animations.elementAt(which).name);
                                else
                                    animationModeText.setText("-");
                                // Command byte 65 followed by the chosen animation index.
                                byte[] message = new byte[]
                                        {65, (byte) which};
                                SendMessage(message, message.length);
                                Toast.makeText(getBaseContext(), R.string.animation_mode_sent, Toast.LENGTH_SHORT).show();
                                selectionDialog.dismiss();
                            }
                        }
                    });
                    selectionDialog.show();
                }
            });
        }

        {
            /* Color animation mode */
            LinearLayout color_animation_container = (LinearLayout) findViewById(R.id.color_animation_mode_selector);
            TextView tv_color_animation_description = (TextView) color_animation_container.findViewById(R.id.description);
            tv_color_animation_description.setText(R.string.Color_animation);
			/* Represents selected animation in view */
            colorAnimationModeText = (TextView) color_animation_container.findViewById(R.id.text);

            ImageButton select_color_animation_btn = (ImageButton) color_animation_container.findViewById(R.id.select_btn);
            select_color_animation_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SelectionDialog selectionDialog = new SelectionDialog(MainActivity.this);
                    ArrayList<String> datas = new ArrayList<String>();
                    for (WC24hSettings.Animation data : wc24hsettings.color_animations) {
                        datas.add(data.name);
                    }

                    selectionDialog.setSelections(datas);
                    selectionDialog.setSelected(wc24hsettings.getNumVar(WC24hSettings.COLOR_ANIMATION_MODE_NUM_VAR));
                    selectionDialog.setDialogTitle(R.string.Color_animation);
                    selectionDialog.setSelectedListener(new SelectionDialog.SelectionDialogListener() {
                        @Override
                        public void buttonPressed(int which) {
                            if (which >= 0) {
                                /* OK pressed -> set value (must fit into permissible values) */
                                wc24hsettings.setNumVar(WC24hSettings.COLOR_ANIMATION_MODE_NUM_VAR, which);
                                if (wc24hsettings.color_animations.size() > which)
                                    colorAnimationModeText.setText(wc24hsettings.color_animations.elementAt(which).name);
                                else
                                    colorAnimationModeText.setText("-");
                                // Index 0 is the only colour animation that leaves the RGBW
                                // sliders visible; any other index hides them, matching the rule
                                // in updateView.
                                if (which == 0)
                                    rgbw_controls.setVisibility(View.VISIBLE);
                                else
                                    rgbw_controls.setVisibility(View.GONE);
                                // Command byte 70 with the index; sync() resends the stored value
                                // with the same command byte.
                                byte[] message = new byte[]
                                        {70, (byte) which};
                                SendMessage(message, message.length);
                                Toast.makeText(getBaseContext(), R.string.color_animation_mode_sent, Toast.LENGTH_SHORT).show();
                                selectionDialog.dismiss();
                            }
                        }
                    });
                    selectionDialog.show();
                }
            });
        }

		refreshSettingsButton = (ImageButton) findViewById(R.id.refreshSettingsButton);
		refreshSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A manual refresh runs the same HTTP fetch as onStart but skips the network
				// check.
				new SettingsGetter(MainActivity.this, wc24hsettings).execute();
			}
		});

		/* Represents info text about current profile */
		profileText = (TextView) findViewById(R.id.profile_text);
        // Loads the selected profile file (false means not yet loaded) and fills the widgets; this
        // must come last because it uses every view found above.
        profileChanged(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including a return from the background, so whenever a network is
		// connected the device's settings replace the ones loaded from file.
		if (!isNetworkAvailable(this))
			new InfoDialog(this, R.string.no_network_info).show();
		else
			new SettingsGetter(this, wc24hsettings).execute();
	}

	/**
	 * Returns true at the first network in CONNECTED state; a missing connectivity service or a
	 * null list counts as offline.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null)
			for (NetworkInfo ni : netInfo) {
				if (ni.getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		return false;
	}

	void updateView(int profileIndex) {
		// Only colour slot 0 is shown and edited on this screen.
		WC24hSettings.DisplayColor dc = wc24hsettings.getColor(0);
		redBrightness.setProgress(dc.red);
		greenBrightness.setProgress(dc.green);
		blueBrightness.setProgress(dc.blue);
		// For non-RGBW settings the white slider keeps its old position and stays hidden by
		// profileChanged.
		if (wc24hsettings.isRGBW()) {
			whiteBrightness.setProgress(dc.white);
		}
		brightness.setProgress(wc24hsettings.getNumVar(WC24hSettings.DISPLAY_BRIGHTNESS_NUM_VAR));
		automaticBrightness.setChecked(wc24hsettings.getNumVar(WC24hSettings.DISPLAY_AUTOMATIC_BRIGHTNESS_ACTIVE_NUM_VAR) != 0);

        // Each stored index is checked against its list size before lookup, because a list fetched
        // from the device can be shorter than an index kept from earlier; out-of-range indices
        // show "-".
        if (wc24hsettings.display_modes.size() > wc24hsettings.getNumVar(WC24hSettings.DISPLAY_MODE_NUM_VAR))
            displayModeText.setText(
                wc24hsettings.display_modes.elementAt(
                        wc24hsettings.getNumVar(WC24hSettings.DISPLAY_MODE_NUM_VAR)));
        else
            displayModeText.setText("-");

        if (wc24hsettings.display_animations.size() > wc24hsettings.getNumVar(WC24hSettings.ANIMATION_MODE_NUM_VAR))
            animationModeText.setText(
                    wc24hsettings.display_animations.elementAt(
                            wc24hsettings.getNumVar(WC24hSettings.ANIMATION_MODE_NUM_VAR)).name);
        else
            animationModeText.setText("-");

        // The RGBW controls change visibility only when the colour animation index is valid;
        // otherwise they keep their previous state.
        if (wc24hsettings.color_animations.size() > wc24hsettings.getNumVar(WC24hSettings.COLOR_ANIMATION_MODE_NUM_VAR)) {
            colorAnimationModeText.setText(
                    wc24hsettings.color_animations.elementAt(
                            wc24hsettings.getNumVar(WC24hSettings.COLOR_ANIMATION_MODE_NUM_VAR)).name);

            if (wc24hsettings.getNumVar(WC24hSettings.COLOR_ANIMATION_MODE_NUM_VAR) == 0)
                rgbw_controls.setVisibility(View.VISIBLE);
            else
                rgbw_controls.setVisibility(View.GONE);

        } else
            colorAnimationModeText.setText("-");


		/* set text to current profile info */
		File settingsDirFile = getSettingsDirFile(this);
		File selectedProfileFile = new File(settingsDirFile, getProfileFileName(profileIndex));
		// The placeholder stays when the profile file has not been written yet; otherwise the
		// file's modification time is formatted as a short date.
		String lastMod = "--:--:--";
		String ipaddress = wc24hsettings.ipaddress;
		String description = wc24hsettings.description;
		if (selectedProfileFile.exists()) {
			Date lastModDate = new Date(selectedProfileFile.lastModified());
			lastMod = DateFormat.getDateInstance(DateFormat.SHORT).format(lastModDate);
		}

		// profileIndex is zero-based internally and shown one-based, so index 0 appears as profile
		// 1; the string resource contains HTML, which is why Html.fromHtml is used.
		profileText.setText(Html.fromHtml(getString(
			R.string.profile_info,
			profileIndex + 1,
			lastMod,
			ipaddress,
			description)));
	}

	/**
	 * Re-reads the selected profile index from preferences on each call, defaulting to 0;
	 * loaded=true skips the file read because SettingsGetter has already filled wc24hsettings from
	 * the device.
	 */
	void profileChanged(boolean loaded) {
		/* get index of selected profile from application config */
		int profileIndex = getSharedPreferences("com.example.wc24h", MODE_PRIVATE).getInt("com.example.wc24h.selected_profile", 0);
		Log.w("", "Profile: " + profileIndex);
		if (!loaded)
			wc24hsettings.loadData(getSettingsDirFile(this), getProfileFileName(profileIndex));
		// The white slider's range and listener are set here rather than in onCreate because the
		// RGBW flag is known only after settings are loaded.
		if (wc24hsettings.isRGBW()) {
			((TextView) findViewById(R.id.tvWhiteColor)).setVisibility(View.VISIBLE);
			whiteBrightness.setVisibility(View.VISIBLE);
			whiteBrightness.setMax(63);
			whiteBrightness.setOnSeekBarChangeListener(new seekListener());
		} else {
			((TextView) findViewById(R.id.tvWhiteColor)).setVisibility(View.GONE);
			whiteBrightness.setVisibility(View.GONE);
		}
		updateView(profileIndex);
	}

	/**
	 * Sends colour slot 0 as command byte 67 followed by red, green, blue and, for RGBW displays,
	 * white.
	 */
	void sendDisplayColors() {
		WC24hSettings.DisplayColor dc = wc24hsettings.getColor(0);
		byte[] message = new byte[5];
		message[0] = 67;
		message[1] = (byte) dc.red;
		message[2] = (byte) dc.green;
		message[3] = (byte) dc.blue;
		if (wc24hsettings.isRGBW()) {
			message[4] = (byte) dc.white;
			SendMessage(message, message.length);
		} else {
			// The buffer always holds five bytes; for RGB displays only the first four are sent,
			// so the white slot stays off the wire.
			SendMessage(message, message.length - 1);
		}
	}

	/**
	 * Sends command byte 66 with the stored brightness (0..15); it reads the stored value, so
	 * callers must update the settings first.
	 */
	void sendBrightness() {
		byte[] message = new byte[2];
		message[0] = 66;
		message[1] = (byte) wc24hsettings.getNumVar(WC24hSettings.DISPLAY_BRIGHTNESS_NUM_VAR);
		SendMessage(message, message.length);
	}

	/**
	 * The message sits in the shared fields only until the CommandSender constructor copies it,
	 * which happens before this method returns, so back-to-back calls on the UI thread each send
	 * their own bytes.
	 */
	public void SendMessage(byte[] message, int length) {
		global_messageBytes = message;
		global_msg_length = length;
		// run() is the inner class's own method, not Runnable.run; it starts the AsyncTask.
		new CommandSender().run();
	}

	/**
	 * Power on and off share command byte 80 with flag 1 or 0, temperature is the single byte 87,
	 * and the profiles button only opens a dialog without sending anything.
	 */
	public void myClickHandler(View target) {
		switch (target.getId()) {
		case (R.id.PowerOnButton): {
			SendMessage(new byte[]{80, 1}, 2);
			Toast.makeText(getBaseContext(), R.string.power_on_sent, Toast.LENGTH_SHORT).show();
			break;
		}
		case (R.id.PowerOffButton): {
			SendMessage(new byte[]{80, 0}, 2);
			Toast.makeText(getBaseContext(), R.string.power_off_sent, Toast.LENGTH_SHORT).show();
			break;
		}
		case (R.id.TemperatureButton): {
			SendMessage(new byte[]{87}, 1);
			Toast.makeText(getBaseContext(), R.string.show_temp_sent, Toast.LENGTH_SHORT).show();
			break;
		}
		case (R.id.Profilesbutton): {
			new ProfilesDialog(this).show();  
			break;
		}
		}
	}

	/**
	 * Ids are offset from Menu.FIRST so each item has a distinct id for applyMenuChoice to switch
	 * on.
	 */
	private static final int MenuEditServer = Menu.FIRST + 1;
	private static final int MenuSync = Menu.FIRST + 2;
	private static final int MenuAbout = Menu.FIRST + 3;
	private static final int MenuExit = Menu.FIRST + 4;
	private static final int MenuTetris = Menu.FIRST + 5;
	private static final int MenuSnake = Menu.FIRST + 6;
	private MenuItem MenuItemEditServer;
	private boolean menusCreated = false;
	
	/**
	 * Finishes the activity and then ends the process with System.exit, so no code after the call
	 * runs.
	 */
	private void myExit(){
		Toast.makeText(this.getBaseContext(), "", Toast.LENGTH_SHORT).show(); 
		this.onDestroy();
		this.finish();
		System.exit(0);
	}

	/**
	 * The guard is needed because MenuItemEditServer stays null until populateMenu has run.
	 */
	public void setMenusEnabled(boolean enabled)
	{
		if(menusCreated == true) {
			MenuItemEditServer.setEnabled(enabled);
		}
	}

	/**
	 * Adds the six items in display order and enables them; setMenusEnabled reaches only the
	 * settings item, so the others are enabled directly.
	 */
	public void populateMenu(Menu menu)
	{
		MenuItemEditServer = menu.add(Menu.NONE, MenuEditServer, Menu.NONE, R.string.Settings);
		MenuItem menuItemSync = menu.add(Menu.NONE, MenuSync, Menu.NONE, R.string.Synchronize);
		menu.add(Menu.NONE, MenuTetris,
				Menu.NONE, R.string.Tetris);
		menu.add(Menu.NONE, MenuSnake,
				Menu.NONE, R.string.Snake);
		MenuItem menuItemAbout = menu.add(Menu.NONE,MenuAbout, Menu.NONE, R.string.About);
		MenuItem menuItemExit = menu.add(Menu.NONE, MenuExit, Menu.NONE, R.string.Exit);
		menusCreated = true;
		setMenusEnabled(true);
		menuItemSync.setEnabled(true);
		menuItemAbout.setEnabled(true);
		menuItemExit.setEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An unknown id makes applyMenuChoice return false, which passes the item to the
		// superclass.
		return applyMenuChoice(item) ||
				super.onOptionsItemSelected(item);
	}

	public boolean applyMenuChoice(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) 
		{
		case MenuEditServer:
			editServer();
			break;
		case MenuSync:
			sync();
			break;
		case MenuAbout:
			about();
			break;
		case MenuExit:
			myExit();
			break;
		// Both games use the same dialog class, selected by the string argument.
		case MenuTetris:
			/* Start Tetris game */
			new TetrisDialog(this, "tetris").show();
			break;
		case MenuSnake:
			/* Start Snake game */
			new TetrisDialog(this, "snake").show();
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * One-shot sender: each instance opens its own socket, sends one packet and closes the socket,
	 * so every message needs a new instance.
	 */
	private class CommandSender extends AsyncTask<String, Integer, Long> {
		DatagramSocket s;
		/* Message copied when the sender is created, so later messages cannot replace it */
		final byte[] bytes = global_messageBytes.clone();
		final int length = global_msg_length;
		CommandSender() {
			try {
				s = new DatagramSocket();
				s.setSoTimeout(100);
			} catch (final SocketException e) {
				// The constructor runs on the caller's thread; posting through runOnUiThread keeps
				// the toast on the UI thread in either case.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), 
								"Socket Exception!: "+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				});				
			}
		}
		void run() {
			// From API 11 on, plain execute uses a single serial executor, so the thread pool is
			// used to let each packet go out without waiting for earlier tasks.
			if (Build.VERSION.SDK_INT >= 11)
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
			else
				execute(new String[]{});
		}
		protected Long doInBackground(String... urls) {
			try {
				// The host is resolved at send time, so a changed ipaddress applies to the next
				// packet; this happens on the worker thread because name lookup can block.
				InetAddress host = InetAddress.getByName(wc24hsettings.ipaddress);
				// The destination port is fixed at 2424; when length is below bytes.length, only
				// that prefix is sent.
				DatagramPacket dp = new DatagramPacket(bytes, length, host, 2424);
				s.send(dp);
			} catch (SocketException e) {
				// Failures only raise toasts, with no retry; runOnUiThread is required because
				// this code runs on a worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "Socket Exception!", Toast.LENGTH_SHORT).show();	
					}
				});
			} catch (UnknownHostException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "Unknown Host!", Toast.LENGTH_SHORT).show();		
					}
				});
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "IO exception!", Toast.LENGTH_SHORT).show();	
					}
				});
			} finally {
				// Closing in finally releases the socket whatever the outcome, which is why an
				// instance cannot be reused.
				if (s != null)
					s.close();
			}
			
			return null;
		}
		protected void onProgressUpdate(Integer... progress) {
			
		}
		protected void onPostExecute(Long result) {
		}
	}
	/**
	 * One listener class serves every slider and branches on the slider id; only
	 * onStopTrackingTouch acts, so a drag sends a single packet at release rather than one per
	 * step.
	 */
	private class seekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			if (seekbar.getId() == R.id.Brightness) {
				// Moving the brightness slider switches auto brightness off in the settings and
				// the checkbox; only the brightness command is sent here, not an auto-brightness
				// packet.
				wc24hsettings.setNumVar(WC24hSettings.DISPLAY_BRIGHTNESS_NUM_VAR, brightness.getProgress());
				sendBrightness();
				wc24hsettings.setNumVar(WC24hSettings.DISPLAY_AUTOMATIC_BRIGHTNESS_ACTIVE_NUM_VAR, 0);
				automaticBrightness.setChecked(false);
				Toast.makeText(getBaseContext(), R.string.brightness_sent,
					Toast.LENGTH_SHORT).show();
			} else {
				// Any colour slider reads all four sliders, so one packet carries the full colour;
				// white is read even when its slider is hidden.
				WC24hSettings.DisplayColor dc = wc24hsettings.getColor(0);
				dc.red = (byte)redBrightness.getProgress();
				dc.green = (byte)greenBrightness.getProgress();
				dc.blue = (byte)blueBrightness.getProgress();
				dc.white = (byte)whiteBrightness.getProgress();
				wc24hsettings.setColor(0, dc);
				sendDisplayColors();
				Toast.makeText(getBaseContext(), R.string.colors_are_sent,
					Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Sends the phone's current time, then the stored settings: display mode, colour animation
	 * mode, brightness, auto brightness and colours, each as its own packet.
	 */
	private void sync() {
		byte[] message = new byte[7];

		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		message[0] = 84; // char:T
		// The year is sent as its offset from 2000, which fits the byte up to 127.
		message[1] = (byte) (calendar.get(Calendar.YEAR) - 2000);
		// Calendar.MONTH is zero-based, so January goes out as 0 and December as 11.
		message[2] = (byte) calendar.get(Calendar.MONTH);
		message[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		// The hour is in 24-hour form, 0..23.
		message[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		message[5] = (byte) calendar.get(Calendar.MINUTE);
		message[6] = (byte) calendar.get(Calendar.SECOND);
		SendMessage(message, message.length);
		Toast.makeText(getBaseContext(), R.string.date_time_sent,
				Toast.LENGTH_SHORT).show();

		/* Send currently selected display mode */
		SendMessage(new byte[]{68, (byte) wc24hsettings.getNumVar(WC24hSettings.DISPLAY_MODE_NUM_VAR)}, 2);
		/* Send currently selected color animation mode */
		SendMessage(new byte[]{70, (byte) wc24hsettings.getNumVar(WC24hSettings.COLOR_ANIMATION_MODE_NUM_VAR)}, 2);
		Toast.makeText(getBaseContext(), R.string.color_animation_mode_sent,
			Toast.LENGTH_SHORT).show();

		sendBrightness();
		sendAutoBrightness();
		sendDisplayColors();
	}

	private void about() {
		AlertDialog.Builder about = new AlertDialog.Builder(this);
		about.setTitle(R.string.AboutWC24hTitle);
		about.setMessage(R.string.AboutWC24hInfo);
		about.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		about.show();
	}

	/**
	 * Opens the profile editor for the profile currently selected in preferences, in the same
	 * settings directory used for loading.
	 */
	private void editServer() {
		int profileIndex = getSharedPreferences("com.example.wc24h", MODE_PRIVATE).getInt(
			"com.example.wc24h.selected_profile", 0);
		File settingsDirFile = getSettingsDirFile(this);
		new ProfileDialog(this, settingsDirFile, profileIndex).show();
	}

	/**
	 * Sends command byte 76 with flag 1 when auto brightness is on and 0 when it is off.
	 */
	void sendAutoBrightness() {
		byte[] message = new byte[2];
		boolean enable = wc24hsettings.getNumVar(WC24hSettings.DISPLAY_AUTOMATIC_BRIGHTNESS_ACTIVE_NUM_VAR) != 0;

		message[0] = 76;  // char:L
		message[1] = (byte) (enable ? 1 : 0);

		SendMessage(message, message.length);
		// With auto brightness off, the device also receives the stored manual level so it returns
		// to the slider value; reusing the array does not change the first packet because
		// CommandSender copied it when it was created.
		if (enable == false)
		{
			message[0] = 66;
			message[1] = (byte)wc24hsettings.getNumVar(WC24hSettings.DISPLAY_BRIGHTNESS_NUM_VAR);
			SendMessage(message, message.length);
		}
	}
	
	/**
	 * Stores the checkbox state as 1 or 0 before sending, because sendAutoBrightness reads the
	 * stored value rather than the widget.
	 */
	public void myCheckBoxClickHandler(View target) {
		switch (target.getId()) {
		case R.id.AutomaticBrightness:
			int autoBrightness = (automaticBrightness.isChecked() ? 1 : 0);
			wc24hsettings.setNumVar(WC24hSettings.DISPLAY_AUTOMATIC_BRIGHTNESS_ACTIVE_NUM_VAR, autoBrightness);
			sendAutoBrightness();
			Toast.makeText(getBaseContext(), "Auto-Helligkeit gesandt!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/* Gets filename for settings profile */
	public static String getProfileFileName(int profileIndex) {
		// Profile files are numbered from 0: index 2 gives WC24hProfile2.xml.
		return "WC24hProfile" + profileIndex + ".xml";
	}

    /* Gets the directory for the settings profiles and creates it if it does not exist */
	public static File getSettingsDirFile(MainActivity mainActivity) {
		// Resolving a bare separator against the base yields the base directory itself; mkdir
		// creates only that last level. This runs in onCreate before the layout is set.
		File settingsDirFile = null;
		File settingsDir = getExternalFilesDir(mainActivity);
		settingsDirFile = new File(settingsDir, File.separator + "");
		if (!settingsDirFile.exists())
			settingsDirFile.mkdir();

		return settingsDirFile;
	}

	/* Gets the usable External Dir or the Private in some case */
	@SuppressLint("NewApi")
	public static File getExternalFilesDir(MainActivity mainActivity) {
		// Up to API 7 the path is built by hand under external storage, or under the data
		// directory when no card is mounted, and created with mkdirs. Later versions ask the
		// context and fall back to internal files when external storage is unavailable. Exceptions
		// are printed, and whatever value was reached is returned.
		String packageName = mainActivity.getApplicationContext().getPackageName();
		File externalPathDir = null;
		try {
			if(Build.VERSION.SDK_INT <= 7){
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File externalPath = Environment.getExternalStorageDirectory() ;
					externalPathDir = new File(externalPath.getAbsolutePath()+"/Android/data/"+ packageName +"/files") ;
				} else {
					File externalPath = Environment.getDataDirectory() ;
					externalPathDir = new File(externalPath.getAbsoluteFile()+"/data/"+ packageName +"/files") ;
				}
				if(!externalPathDir.exists()){
					externalPathDir.mkdirs();
				}
			}else{
				externalPathDir = mainActivity.getApplicationContext().getExternalFilesDir(null);
				if (externalPathDir == null || !externalPathDir.exists()) externalPathDir = mainActivity.getApplicationContext().getFilesDir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return externalPathDir;
	}

	/**
	 * Fetches the device's settings over HTTP on a worker thread, parses them into the given
	 * settings object and refreshes the activity on the UI thread.
	 */
	private class SettingsGetter extends AsyncTask<String, Integer, Long> {
		MainActivity mainActivity;
		WC24hSettings settings;
		SettingsGetter(MainActivity ma, WC24hSettings _settings) {
			mainActivity = ma;
			settings = _settings;
		}

		/**
		 * Reads to the end of the stream in 1 KB chunks and decodes the bytes with the platform
		 * default charset.
		 */
		String readFully(InputStream inputStream) throws IOException{
			ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
			byte[] buffer = new byte[1024] ;
			int length = 0 ;
			while ((length = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, length) ;
			}
			return bos.toString();
		}
		protected Long doInBackground(String... params) {
			// An empty text is also the failure marker for the download below.
			String text = "";

			/* show info "Getting settings..." */
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getBaseContext(), R.string.getting_settings,
						Toast.LENGTH_SHORT).show();
				}
			});

			try {
				String urlString = wc24hsettings.ipaddress;
				if (!urlString.startsWith("http://"))
					urlString = "http://" + urlString;
				urlString += "/get_settings";
				URL url = new URL(urlString);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				try {
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					text = readFully(in);

				} catch (final Exception ioe) {
					// Any read error, including an HTTP error status that makes getInputStream
					// throw, is reported here and leaves text empty.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getBaseContext(), 
								getString(R.string.getting_settings_error) + ":\n" + ioe.getLocalizedMessage(), 
								Toast.LENGTH_LONG).show();
						}
					});
					Log.e("", "Get settings from Wordclock: ", ioe);

				} finally {
					urlConnection.disconnect();
				}

				// A failed or empty download returns before parsing and before the view refresh,
				// so the screen keeps the values loaded from file.
				if (text.isEmpty())
					return 0L;

				XmlPullParser parser = Xml.newPullParser();
				try {
					// Namespace processing is off, so element names are matched exactly as
					// written.
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(new StringReader(text)); 
					settings.loadData(parser);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getBaseContext(),
								R.string.getting_settings_success, 
								Toast.LENGTH_SHORT).show();
						}
					});
				}
				catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			// Reached after a successful parse and also after a parse or URL error; it refreshes
			// the view from whatever the settings hold, and true tells profileChanged not to
			// reload the profile file.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainActivity.profileChanged(true);
				}			
			});

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}
		protected void onPostExecute(Long result) {
		}
	}
}

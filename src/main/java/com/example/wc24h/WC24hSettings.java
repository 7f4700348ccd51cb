/*
 * Holds a device's settings in memory and saves them to, or loads them from, a flat XML file. The
 * fixed tables are 47 integers, 12 strings and 2 colours, addressed by the index constants.
 * Growable lists hold named display modes, display, colour and ambilight animations, and night
 * times. saveData writes one element per entry, each tagged with its idx. loadData resets
 * everything through setDefaults, then sends each start tag, by its name and idx, into the
 * matching table or list. A malformed element is logged and skipped, so the rest of the file still
 * loads.
 */
package com.example.wc24h;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

class WC24hSettings {
	/**
	 * Sizes of the fixed tables. saveData writes exactly this many numvar, strvar and dspcolor
	 * elements, and every index constant below must stay under the matching size.
	 */
	final static int MAX_NUM_VARIABLES = 	47;
	final static int MAX_STR_VARIABLES = 	12;
	final static int MAX_COLOR_VARIABLES = 	2;
	
	/**
	 * Slots in numvars, used through getNumVar and setNumVar and written as the idx attribute in
	 * the saved file, so changing a value changes which slot a setting is read back into from
	 * existing files.
	 */
	final static int DISPLAY_USE_RGBW_NUM_VAR =			0;	// RGBW (white) mode or RGB mode
	final static int EEPROM_IS_UP_NUM_VAR =				1;	// eeprom module is up (connected and ready)
	final static int RTC_IS_UP_NUM_VAR =				2;	// rtc module is up (connected and ready)
	final static int DISPLAY_POWER_NUM_VAR = 			3;	// 0= Off, 1=On
	final static int DISPLAY_MODE_NUM_VAR = 			4;	// current display mode num
	final static int MAX_DISPLAY_MODES_NUM_VAR = 		5;
	final static int DISPLAY_BRIGHTNESS_NUM_VAR = 		6;	// 0-15
	final static int DISPLAY_FLAGS_NUM_VAR = 			7;
	final static int DISPLAY_AUTOMATIC_BRIGHTNESS_ACTIVE_NUM_VAR = 8;	// 0= disabled, >0 is active
	final static int DISPLAY_TEMPERATURE_INTERVAL_NUM_VAR = 9;// 0= disabled, >0 minutes to next temperature update
	final static int ANIMATION_MODE_NUM_VAR = 			10;	// animation effect
	final static int DATE_TICKER_FORMAT_VAR = 			11; // date format
	
	final static int AMBILIGHT_MODE_NUM_VAR = 			11;	// ambilight effect
	final static int AMBILIGHT_LEDS_NUM_VAR = 			12; // number of leds of the WS281x led strip
	final static int AMBILIGHT_BRIGHTNESS_NUM_VAR = 	14;	// 0 - 15
	final static int AMBILIGHT_OFFSET_NUM_VAR = 		13; // begin of WS281x led strip
	final static int COLOR_ANIMATION_MODE_NUM_VAR = 	15; // color fade animation mode

	final static int LDR_RAW_VALUE_NUM_VAR = 			16;	// average raw value of photosensor
	final static int LDR_MIN_VALUE_NUM_VAR = 			17;	// minimum value of photosensor
	final static int LDR_MAX_VALUE_NUM_VAR = 			18;	// maximum value of photosensor
	final static int TIMEZONE_NUM_VAR = 				19; // time zone
	final static int DS18XX_IS_UP_NUM_VAR = 			20;	// Sensor module is up (connected and ready)
	final static int RTC_TEMP_INDEX_NUM_VAR = 			21;	// Current Rtc precision (temperature) index
	final static int RTC_TEMP_CORRECTION_NUM_VAR = 		22; // temperature correction of the RTC
	final static int DS18XX_TEMP_INDEX_NUM_VAR = 		23; // Sensor index of temperature sensor
	final static int DS18XX_TEMP_CORRECTION_NUM_VAR = 	24; // Temperature correction of ds18xx temperature sensor
	final static int DISPLAY_HEART_INTERVAL_NUM_VAR = 	25; // interval to show heart; 0 = disable
	final static int DISPLAY_XMAS_TREE_INTERVAL_NUM_VAR = 26;// interval to show xmas tree; 0 = disable
	final static int DISPLAY_DATE_INTERVAL_NUM_VAR = 	27; // interval to show current date; 0 = disable
	final static int DISPLAY_FIREWORKS_INTERVAL_NUM_VAR =28;// interval to show fireworks; 0 = disable
	final static int HARDWARE_CONFIGURATION_NUM_VAR = 	29; // bit flags
	final static int DISPLAY_AMBILIGHT_POWER_NUM_VAR = 	30;	// 0= Off, 1=On
	final static int TICKER_DECELRATION_NUM_VAR =		31;	// default text ticker deceleration value
	final static int DFPLAYER_IS_UP_NUM_VAR = 			32;
	final static int DFPLAYER_VERSION_NUM_VAR = 		33;	// dfplayer version / state
	final static int DFPLAYER_VOLUME_NUM_VAR = 			34;	// loudness
	final static int DFPLAYER_SILENCE_START_NUM_VAR =	35;	// start of silence time
	final static int DFPLAYER_SILENCE_STOP_NUM_VAR = 	36;	// end of silence time
	final static int DFPLAYER_MODE_NUM_VAR = 			37;	// binary flags
	final static int DFPLAYER_BELL_FLAGS_NUM_VAR =		38; // bell flags
	final static int DFPLAYER_SPEAK_CYCLE_NUM_VAR =		39;	// speak cycle and flags

	
	/**
	 * Slots 40 to 43 are still part of numvars and are saved and loaded like every other slot.
	 */
	final static int OBSOLETE_10_NUMVAR = 43;
	final static int OBSOLETE_9_NUMVAR = 42;
	final static int OBSOLETE_8_NUMVAR = 41;
	final static int OBSOLETE_7_NUMVAR = 40;
	
	final static int DFPLAYER_PLAY_FOLDER_TRACK_NUM_VAR = 44;

	final static int DISPLAY_OVERLAY_NUM_VAR =			45;	// overlay bit flags
	
	final static int OVERLAY_N_OVERLAYS_NUM_VAR =		46; // number of overlays

	/**
	 * Slots in strvars, valid from 0 to 11.
	 */
	final static int VERSION_STR_VAR = 					1;
	final static int EEPROM_VERSION_STR_VAR =			2;
	final static int ESP8266_VERSION_STR_VAR = 			3;
	final static int TICKER_TEXT_STR_VAR = 				0;	// ticker text/display
	
	final static int TIMESERVER_STR_VAR = 				4;	// timeserver ip address or name
	final static int WEATHER_APPID_STR_VAR = 			5;	// openweathermap app id
	final static int WEATHER_CITY_STR_VAR = 			6;	// openweathermap City id
	final static int WEATHER_LON_STR_VAR = 				7;	// openweathermap longitude
	final static int WEATHER_LAT_STR_VAR = 				8;	// openweathermap latitude
	final static int UPDATE_HOST_VAR = 					9;
	final static int UPDATE_PATH_VAR = 					10;
	

	
	String ipaddress = "192.168.10.119";
	String description = "";
	/**
	 * Private so that outside access goes through the bounds-checked accessors; saveData and
	 * setDefaults work on the arrays directly.
	 */
	private int numvars[] = new int[MAX_NUM_VARIABLES];
	private String strvars[] = new String[MAX_STR_VARIABLES];
	/**
	 * setDefaults fills every slot with a fresh DisplayColor, and loadData's dspcolor branch
	 * depends on that because it writes into the existing object instead of creating one.
	 */
	private DisplayColor colors[] = new DisplayColor[MAX_COLOR_VARIABLES];
	/**
	 * These lists grow to whatever idx the XML asks for, and their sizes decide how many elements
	 * saveData writes.
	 */
	Vector<String> display_modes = new Vector<String>();
	Vector<Animation> display_animations = new Vector<Animation>();
	Vector<Animation> color_animations = new Vector<Animation>();
	Vector<Animation> ambilight_modes = new Vector<Animation>();
	Vector<NightTime> night_times = new Vector<NightTime>();

	
	/**
	 * The address initializer is replaced with an empty string here, so a new instance starts with
	 * an empty address and description plus the values from setDefaults.
	 */
	WC24hSettings() {
		super();
		ipaddress = "";
		this.description = "";

		setDefaults();
	}
	
	/**
	 * Any non-zero value in slot 0 counts as RGBW, for example 1 or 2.
	 */
	boolean isRGBW() {
		return numvars[DISPLAY_USE_RGBW_NUM_VAR] != 0;
	}

	/**
	 * An out-of-range index returns 0, which looks the same as a stored zero; for example
	 * getNumVar(47) returns 0.
	 */
	int getNumVar(int i) {
		if ((i >= 0) && (i < MAX_NUM_VARIABLES)) {
			return numvars[i];
		} else {
			return 0;
		}
	}

	/**
	 * Writes outside 0 to 46 are dropped without any signal, which is how loadData discards numvar
	 * elements whose idx is too large.
	 */
	void setNumVar(int i, int value) {
		if ((i >= 0) && (i < MAX_NUM_VARIABLES)) {
			numvars[i] = value;
		}
	}
	
	/**
	 * Returns "" for an out-of-range index; in-range slots are "" after setDefaults until set.
	 */
	String getStrVar(int i) {
		if ((i >= 0) && (i < MAX_STR_VARIABLES)) {
			return strvars[i];
		} else {
			return "";
		}
	}

	void setStrVar(int i, String value) {
		if ((i >= 0) && (i < MAX_STR_VARIABLES)) {
			strvars[i] = value;
		}
	}
	
	/**
	 * Returns the stored object itself, so a caller changing its fields changes these settings
	 * directly; an out-of-range index yields null, which callers must check.
	 */
	DisplayColor getColor(int i) {
		if ((i >= 0) && (i < MAX_COLOR_VARIABLES)) {
			return colors[i];
		} else {
			return null;
		}
	}
	
	/**
	 * Stores the reference as given, so later changes to that object show up here too.
	 */
	void setColor(int i, DisplayColor dspcolor) {
		if ((i >= 0) && (i < MAX_COLOR_VARIABLES)) {
			colors[i] = dspcolor;
		}
	}
	
	/**
	 * Zeroes every numvar, sets every string to "", replaces both colours with new all-zero
	 * objects and empties all five lists. Objects handed out earlier by getColor are no longer
	 * part of the settings afterwards. Address and description are left alone; callers clear those
	 * themselves.
	 */
	private void setDefaults() {
		int i;
		for (i=0;i<MAX_NUM_VARIABLES;i++) {
			setNumVar(i,0);
		}
		for (i=0;i<MAX_STR_VARIABLES; i++) {
			setStrVar(i, "");
		}
		
		// Brightness is the only non-zero default, set to the top of its 0 to 15 range.
		setNumVar(DISPLAY_BRIGHTNESS_NUM_VAR, 15);
		for (i=0; i<MAX_COLOR_VARIABLES; i++) {
			colors[i] = new DisplayColor();
			colors[i].red = 0;
			colors[i].green = 0;
			colors[i].blue = 0;
			colors[i].white = 0;
		}
		
		display_modes.clear();
		display_animations.clear();
		color_animations.clear();
		ambilight_modes.clear();
		night_times.clear();
	}
	
	/**
	 * Opens filespath/filename and passes it to the parser overload. A missing or unreadable file
	 * is logged and leaves the defaults in place. The method returns 0 whether or not anything was
	 * read.
	 */
	int loadData(File filespath, String filename) {
		XmlPullParser xpp;

		try {
			// Besides resetting defaults, this clears address and description, which the overload
			// does not, so a file without those elements leaves them empty.
			setDefaults();
			ipaddress = "";
			description = "";
	
			xpp = Xml.newPullParser();
			// With namespace processing off, tag and attribute names are matched as plain strings.
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			File file = new File(filespath, filename);
			FileReader reader = new FileReader(file);
			xpp.setInput(reader);
			loadData(xpp);
			reader.close();
		} catch (Exception e) {
			Log.e("WC24h", "exception in loadData() method", e);
		}
		return 0;
	}

	/**
	 * Resets to defaults, then steps through parser events until END_DOCUMENT and acts only on
	 * start tags, so nesting is ignored and every element is handled the same way wherever it
	 * sits. The WC24h root tag has no idx and matches no name, so it passes through. An exception
	 * from the parser itself ends the walk and keeps whatever was read before it.
	 */
	void loadData(XmlPullParser xpp) {
		int eventType;
		String name, idxstr, tmpstr;
		int idx;
		
		try {
			setDefaults();
			
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = xpp.getName();
					// idx is fetched before the name checks, so ipaddress and description are
					// accepted with or without one.
					idxstr = xpp.getAttributeValue(null, "idx");
					if ("ipaddress".equals(name)) {
						// If the value attribute is missing, the parser returns null and trim
						// throws, which the outer catch turns into the end of the whole load.
						ipaddress = xpp.getAttributeValue(null, "value").trim();
					} else if ("description".equals(name)) {
						description = xpp.getAttributeValue(null, "value").trim();
					} else if (idxstr != null) {			// all following fields must be indexable
						try {
							idx = Integer.parseInt(idxstr);
							// A negative or non-numeric idx breaks out of the switch for this
							// event only; the loop still advances, so just this element is
							// ignored.
							if (idx < 0) {
								break;
							}
						} catch (Exception ex) {
							Log.e("WC24h", "XML error:", ex);
							break;
						}
						if ("dspcolor".equals(name)) {
							// An idx beyond the colour table is ignored. The channels are parsed
							// in order, so if blue fails to parse, the new red and green are kept
							// while blue and white keep their old values.
							if (idx < MAX_COLOR_VARIABLES) try {
								colors[idx].red = Integer.parseInt(xpp.getAttributeValue(null, "red"));
								colors[idx].green = Integer.parseInt(xpp.getAttributeValue(null, "green"));
								colors[idx].blue = Integer.parseInt(xpp.getAttributeValue(null, "blue"));
								colors[idx].white = Integer.parseInt(xpp.getAttributeValue(null, "white"));
							} catch (Exception ex) {
								Log.e("WC24h", "XML error:", ex);
							}
						
						} else if ("dispmode".equals(name)) {
							tmpstr = xpp.getAttributeValue(null, "name");
							if ((tmpstr != null) && (!"".equals(tmpstr))) {
								// Missing slots are padded with empty names, which a reload skips,
								// so an idx of 5 on an empty list gives size 6 with slots 0 to 4
								// empty until their own elements arrive. The three animation lists
								// below are padded the same way; night times are padded with nulls.
								while (display_modes.size() <= idx) {
									display_modes.add("");
								}
								display_modes.set(idx, tmpstr);
							}
								
						} else if ("dispanim".equals(name)) {
							// getAnimationData returns null for a nameless or malformed element,
							// and the list is then left unchanged. Padding entries are default
							// Animation objects with empty names; saveData writes them out and a
							// reload skips them.
							Animation anim = getAnimationData(xpp);
							if (anim != null) {
								while (display_animations.size() <= idx) {
									display_animations.add(new Animation());
								}
								display_animations.set(idx, anim);
							}
								
						} else if ("coloranim".equals(name)) {
							Animation anim = getAnimationData(xpp);
							if (anim != null) {
								while (color_animations.size() <= idx) {
									color_animations.add(new Animation());
								}
								color_animations.set(idx, anim);
							}
								
						} else if ("almode".equals(name)) {
							Animation anim = getAnimationData(xpp);
							if (anim != null) {
								while (ambilight_modes.size() <= idx) {
									ambilight_modes.add(new Animation());
								}
								ambilight_modes.set(idx, anim);
							}
							
						} else if ("nighttime".equals(name)) {
							// Both attributes must parse before the list is touched, so a bad
							// element leaves no trace. setSize pads with nulls: idx 3 on an empty
							// list gives size 4 with slots 0 to 2 null.
							NightTime nighttime = new NightTime();
							try {
								nighttime.minutes = Integer.parseInt(xpp.getAttributeValue(null, "minutes"));
								nighttime.flags = Integer.parseInt(xpp.getAttributeValue(null, "flags"));
								if (night_times.size() <= idx) {
									night_times.setSize(idx+1);
								}
								night_times.set(idx, nighttime);
							} catch (Exception ex) {
								Log.e("WC24h", "XML error:", ex);
							}
								
						} else {		// all following fields must have a "value" attribute != null
							// numvar and strvar go through the bounds-checked setters, so an idx
							// past the end of a table parses but is discarded. Other tag names
							// that carry an idx and a value are ignored.
							tmpstr = xpp.getAttributeValue(null, "value");
							if (tmpstr != null) try {
								if ("numvar".equals(name)) {
									setNumVar(idx, Integer.parseInt(tmpstr));
								} else if ("strvar".equals(name)) {
									setStrVar(idx, tmpstr);
								}
							} catch (Exception ex) {
								Log.e("WC24h", "XML error:", ex);
							}
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
					
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xpp.next();
			}
			// After a completed walk, logs three of the loaded mode numbers at warning level.
			Log.w("WC24h", "dsp_mode: "+getNumVar(DISPLAY_MODE_NUM_VAR));
			Log.w("WC24h", "anm_mode: "+getNumVar(ANIMATION_MODE_NUM_VAR));
			Log.w("WC24h", "clr_mode: "+getNumVar(COLOR_ANIMATION_MODE_NUM_VAR));
		} catch (Exception e) {
			Log.e("WC24h", "exception in loadData() method", e);
		}
	}

	/**
	 * Writes every setting to filepath/filename as indented UTF-8 XML under a WC24h root element.
	 * The order is address, description, all numvars, all strvars, both colours, then each list in
	 * index order. Each list entry's idx equals its position, so loadData puts it back in the same
	 * slot. Returns true only if the whole document was written and the stream closed; after an
	 * error, the partly written file stays on disk.
	 */
	boolean saveData(File filepath, String filename) {
		File file = new File(filepath, filename);
		
		try {
			// If the file already exists, the false return is ignored; only an IOException stops
			// the save here. The FileOutputStream opened next truncates any earlier contents.
			file.createNewFile();
		} catch (IOException ex) {
			Log.e("WC24h", "exception in saveData() method", ex);
			return false;
		}
		
		FileOutputStream fos;
	    try {
	        fos = new FileOutputStream(file);
	    } catch (FileNotFoundException ex) {
			Log.e("WC24h", "cannot create FileOutputStream", ex);
	        return false;
	    }
	    
	    XmlSerializer serializer = Xml.newSerializer();
	    boolean result = false;
	    
	    try {
	        serializer.setOutput(fos, "UTF-8");
	        serializer.startDocument(null, true);
	        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	        serializer.startTag(null, "WC24h");
	        serializer.startTag(null, "ipaddress");
	        	serializer.attribute(null, "value", ipaddress);
	        serializer.endTag(null, "ipaddress");
	        serializer.startTag(null, "description");
        		serializer.attribute(null, "value", description);
	        serializer.endTag(null, "description");

	        for (int i=0; i<MAX_NUM_VARIABLES; i++) {
		        serializer.startTag(null, "numvar");
		        	serializer.attribute(null, "idx", Integer.toString(i));
		        	serializer.attribute(null, "value", Integer.toString(numvars[i]));
		        serializer.endTag(null, "numvar");
	        }

	        for (int i=0; i<MAX_STR_VARIABLES; i++) {
		        serializer.startTag(null, "strvar");
		        	serializer.attribute(null, "idx", Integer.toString(i));
		        	serializer.attribute(null, "value", strvars[i]);
		        serializer.endTag(null, "strvar");
	        }

	        for (int i=0; i<MAX_COLOR_VARIABLES; i++) {
		        serializer.startTag(null, "dspcolor");
		        	serializer.attribute(null, "idx", Integer.toString(i));
		        	serializer.attribute(null, "red", Integer.toString(colors[i].red));
		        	serializer.attribute(null, "green", Integer.toString(colors[i].green));
		        	serializer.attribute(null, "blue", Integer.toString(colors[i].blue));
		        	serializer.attribute(null, "white", Integer.toString(colors[i].white));
		        serializer.endTag(null, "dspcolor");
	        }

	        // Padding entries with empty names are written as well, and loadData skips them on
	        // reload.
	        for (int i=0; i<display_modes.size(); i++) {
		        serializer.startTag(null, "dispmode");
		        	serializer.attribute(null, "idx", Integer.toString(i));
		        	serializer.attribute(null, "name", display_modes.elementAt(i));
		        serializer.endTag(null, "dispmode");
	        }

	        for (int i=0; i<display_animations.size(); i++) {
		        serializer.startTag(null, "dispanim");
		        	serializer.attribute(null, "idx", Integer.toString(i));
		        	serializer.attribute(null, "name", display_animations.elementAt(i).name);
		        	serializer.attribute(null, "dcl", Integer.toString(display_animations.elementAt(i).deceleration));
		        	serializer.attribute(null, "def_dcl", Integer.toString(display_animations.elementAt(i).default_deceleration));
		        	serializer.attribute(null, "flags", Integer.toString(display_animations.elementAt(i).flags));
		        serializer.endTag(null, "dispanim");
	        }

	        for (int i=0; i<color_animations.size(); i++) {
		        serializer.startTag(null, "coloranim");
		        	serializer.attribute(null, "idx", Integer.toString(i));
		        	serializer.attribute(null, "name", color_animations.elementAt(i).name);
		        	serializer.attribute(null, "dcl", Integer.toString(color_animations.elementAt(i).deceleration));
		        	serializer.attribute(null, "def_dcl", Integer.toString(color_animations.elementAt(i).default_deceleration));
		        	serializer.attribute(null, "flags", Integer.toString(color_animations.elementAt(i).flags));
		        serializer.endTag(null, "coloranim");
	        }

	        for (int i=0; i<ambilight_modes.size(); i++) {
		        serializer.startTag(null, "almode");
		        	serializer.attribute(null, "idx", Integer.toString(i));
		        	serializer.attribute(null, "name", ambilight_modes.elementAt(i).name);
		        	serializer.attribute(null, "dcl", Integer.toString(ambilight_modes.elementAt(i).deceleration));
		        	serializer.attribute(null, "def_dcl", Integer.toString(ambilight_modes.elementAt(i).default_deceleration));
		        	serializer.attribute(null, "flags", Integer.toString(ambilight_modes.elementAt(i).flags));
		        serializer.endTag(null, "almode");
	        }
	        
	        for (int i=0; i<night_times.size(); i++) {
	        	// Null slots left by setSize padding are skipped, so the saved idx values can have
	        	// gaps, which loadData pads again on reload.
	        	if (night_times.elementAt(i) == null) continue;
	        	serializer.startTag(null, "nighttime");
	        		serializer.attribute(null, "idx", Integer.toString(i));
	        		serializer.attribute(null, "minutes", Integer.toString(night_times.elementAt(i).minutes));
	        		serializer.attribute(null, "flags", Integer.toString(night_times.elementAt(i).flags));
	        	serializer.endTag(null, "nighttime");
	        }

	        serializer.endTag(null, "WC24h");
	        serializer.endDocument();
	        // Flushing before close makes sure the serializer's buffered output reaches the file.
	        serializer.flush();
	        fos.close();
	        
		    result = true;
		} catch (Exception e) {
			Log.e("WC24h", "error occurred while creating xml file", e);
			// Closing on the error path; an exception from close is ignored because the result is
			// already false.
			try {
				fos.close();
			} catch (IOException ex) {
			}
		}
	    return result;
	}

	/**
	 * Reads name, dcl, def_dcl and flags of the current start tag into a new Animation. Returns
	 * null if any numeric attribute is missing or not an integer, which is logged. Also returns
	 * null, without logging, if the name is missing or empty.
	 */
	private Animation getAnimationData(XmlPullParser xpp) {
		try {
			Animation anim = new Animation();
			anim.name = xpp.getAttributeValue(null, "name");
			anim.deceleration = Integer.parseInt(xpp.getAttributeValue(null, "dcl"));
			anim.default_deceleration = Integer.parseInt(xpp.getAttributeValue(null, "def_dcl"));
			anim.flags = Integer.parseInt(xpp.getAttributeValue(null, "flags"));
			if ((anim.name != null) && (!"".equals(anim.name))) {
				return anim;
			}
		} catch (Exception ex) {
			Log.e("WC24h", "error reading xml file", ex);
		}
		return null;
	}

	/**
	 * One colour entry with four channels, all starting at zero, saved as the red, green, blue and
	 * white attributes of a dspcolor element.
	 */
	class DisplayColor {
		int red = 0;
		int green = 0;
		int blue = 0;
		int white = 0;
	}
	
	/**
	 * One named entry of the three animation lists; the fields are saved as the name, dcl, def_dcl
	 * and flags attributes.
	 */
	class Animation {
		String name = "";
		int deceleration = 0;
		int default_deceleration = 0;
		int flags = 0;
	}
	
	/**
	 * One night-time entry, saved as the minutes and flags attributes of a nighttime element.
	 */
	class NightTime {
		int minutes = 0;	// in minutes
		int flags = 0;
	}
}

/*
 * Static helpers used across the app: they parse the bonus strings of magic items, decide from
 * install source and country whether some preferences are switched on, store the UI language,
 * share text and format countdowns. Most helpers read and write the default shared preferences and
 * commit each change at once. Keys such as valid_country, view_restriction2 and language are
 * therefore the state they share. Bonus strings are entries of the form bonus_stat joined by three
 * dashes. checkValidCountry depends on getUserCountry, and setLanguage may start a background
 * request when the stored language changes.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import blessings.duhnnae.com.blessings_bendiciones.util.AsynkTasks;
import blessings.duhnnae.com.blessings_bendiciones.util.CallPhpServer;
import blessings.duhnnae.com.blessings_bendiciones.util.MagicItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class UtilMethods {
	/**
	 * Returns the bonus of the first entry whose stat matches, or 0 when the item is not in the
	 * map or lacks that stat. For example, ring1 holds "1_comprehension---3_focus2", so asking for
	 * focus2 returns 3.
	 */
	public static int getMagicItemBonus(HashMap<String,MagicItem> m, String item, String stat){
		int bonus = 0;
		MagicItem magic_item = m.get(item);
		if (magic_item != null) { 
			String[] params =  magic_item.bonus_stat.split("---"); 
			for (int i = 0; i < params.length; i++) { 			
				// An entry with no underscore has no t[1], and the lookup throws an index
				// exception that is not caught here.
				String[] t = params[i].split("_"); 
				String bonus_text = t[0];
				String stat_i = t[1];
				if (stat.equals(stat_i)) { 
					// A leading minus parses as a negative bonus, so "-1" gives -1.
					bonus = Integer.parseInt(bonus_text);
					return bonus;
				}				
			}
		}
		return bonus;
	}
	/**
	 * Builds one line per entry: a sign, the number and the localized stat name. For ring7 this
	 * gives "+4 " plus the wisdom text, a newline, then "-1 " plus the patience text.
	 */
	public static String getMagicItemStats(HashMap<String,MagicItem> all_magic_items, String item, Activity activity) {
		String magic_item_stats_text = "";
		MagicItem magic_item = all_magic_items.get(item);
		if (magic_item != null) { 
			String[] t =  magic_item.bonus_stat.split("---"); 
			for (int i = 0; i < t.length; i++) { 			
				String[] params = t[i].split("_"); 
				String bonus_text = params[0];
				String stat = params[1];
				// The stat name is found at runtime as the string resource "energy_" plus the
				// stat. If the name is missing, getIdentifier returns 0 and getString throws.
				String stat_text = activity.getResources().getString(activity.getResources().getIdentifier("energy_"+stat, "string", activity.getPackageName()));
				String sign = "+";
				// The minus is removed from the number so that the sign can be written in front of
				// both positive and negative bonuses the same way.
				if (bonus_text.startsWith("-")) {
					bonus_text = bonus_text.substring(1);
					sign = "-"; 
				}
				// The newline goes only between lines, so the result has no leading or trailing
				// break.
				if (magic_item_stats_text.length() == 0) { 
					magic_item_stats_text += sign + bonus_text + " " + stat_text; 
				}
				else { 
					magic_item_stats_text += "\n" + sign + bonus_text + " " + stat_text;
				}
			}
		}
		return magic_item_stats_text;
	}
	/**
	 * Keys join the item kind and its number, such as "amu3", and the same key is what the two
	 * lookups above expect.
	 */
	public static HashMap<String, MagicItem> create_magic_items () {
		
		HashMap<String,MagicItem> all_magic_items = new HashMap<String,MagicItem>();
		
		all_magic_items.put("ring1", new MagicItem("ring",1,"1_comprehension---3_focus2"));
		all_magic_items.put("ring2", new MagicItem("ring",2,"3_percep---1_focus2"));
		all_magic_items.put("ring3", new MagicItem("ring",3,"2_comprehension---1_learn"));
		all_magic_items.put("ring4", new MagicItem("ring",4,"4_learn"));
		all_magic_items.put("ring5", new MagicItem("ring",5,"2_patience---3_knowledge"));
		all_magic_items.put("ring6", new MagicItem("ring",6,"3_wisdom---2_intell"));
		// Four dashes leave a minus on the second entry after splitting on three, so this item
		// gives +4 wisdom and -1 patience.
		all_magic_items.put("ring7", new MagicItem("ring",7,"4_wisdom----1_patience"));
		all_magic_items.put("ring8", new MagicItem("ring",8,"4_attention----1_intell"));
		all_magic_items.put("ring9", new MagicItem("ring",9,"3_intell---1_wisdom"));
		all_magic_items.put("ring10", new MagicItem("ring",10,"1_wisdom---3_knowledge"));
		all_magic_items.put("ring11", new MagicItem("ring",11,"2_learn---2_intell"));
		all_magic_items.put("ring12", new MagicItem("ring",12,"2_attention---2_percep"));
		all_magic_items.put("amu1", new MagicItem("amu",1,"2_learn---1_patience"));
		all_magic_items.put("amu2", new MagicItem("amu",2,"2_wisdom---2_intell"));
		all_magic_items.put("amu3", new MagicItem("amu",3,"3_learn---1_patience"));
		all_magic_items.put("amu4", new MagicItem("amu",4,"4_attention"));
		all_magic_items.put("amu5", new MagicItem("amu",5,"1_learn---3_comprehension"));
		all_magic_items.put("amu6", new MagicItem("amu",6,"1_comprehension---2_intell"));
		all_magic_items.put("amu7", new MagicItem("amu",7,"4_intell----1_patience"));
		all_magic_items.put("amu8", new MagicItem("amu",8,"2_wisdom---1_comprehension"));
		all_magic_items.put("amu9", new MagicItem("amu",9,"2_learn---1_attention"));
		all_magic_items.put("amu10", new MagicItem("amu",10,"4_percep"));
		all_magic_items.put("amu11", new MagicItem("amu",11,"2_knowledge---1_patience"));
		all_magic_items.put("amu12", new MagicItem("amu",12,"4_knowledge"));
		all_magic_items.put("amu13", new MagicItem("amu",13,"2_knowledge---2_patience"));
		
		return all_magic_items;
		
	}

	/**
	 * Sets gplay_installed to 1 when the installer name contains the Play Store package. Any other
	 * installer, or a null one, sets it to 0 and also turns off valid_country, view_restriction2
	 * and show_subs2.
	 */
	public final static void getInstallSource(Activity activity) {
		// get default shared prefs
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			String installer = activity.getPackageManager().
					getInstallerPackageName(activity.getPackageName());
			Log.d("com.duhnnae.blessings", "Install source: "+ installer);
			if (installer!=null && installer.contains("com.android.vending")) {
				sp.edit().putInt("gplay_installed", 1).commit();
				// installed
			} else {
				sp.edit().putInt("gplay_installed", 0).commit();
				sp.edit().putBoolean("valid_country", false).commit();
				sp.edit().putInt("view_restriction2", 0).commit();
				sp.edit().putInt("show_subs2", 0).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Marks valid_country true, then turns it back to false and sets view_restriction2 to 0 if the
	 * stored country is in not_valid_countries. That list is split on three dashes and defaults to
	 * co, eg and jp.
	 */
	public static void checkValidCountry(Activity activity) {
		// get default shared prefs
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			String currCountry = getUserCountry(activity);
			if (currCountry != null) {
				Log.d("com.duhnnae.blessings", "Curr country: "+ currCountry);
				// Stored lower-case so that it can match the lower-case codes in the list.
				sp.edit().putString("curr_country", currCountry.toLowerCase()).commit();
			}
			else { 
				Log.d("com.duhnnae.blessings","No country detected.");
			}
			String invalidCountries = sp.getString("not_valid_countries", "co---eg---jp");
			// default value
			sp.edit().putBoolean("valid_country", true).commit();
			// Read back from preferences, so when no country is detected now, the last stored one
			// is still checked. An empty one matches no code in the default list.
			currCountry = sp.getString("curr_country", "");
			String[] countries = invalidCountries.split("---");
			for (String country : countries) {
				if (country.equals(currCountry)) {
					// Not valid
					sp.edit().putBoolean("valid_country", false).commit();
					sp.edit().putInt("view_restriction2", 0).commit();
					return;
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the two-letter language of the current configuration, with ca, eu and gl mapped to
	 * es. When it differs from a previously stored last_language, it clears the cached phrases and
	 * their times and requests a new companion phrase.
	 */
	public static void setLanguage(Activity activity) { 
		SharedPreferences sp = UtilMethods.getDefaultSharedPrefecences(activity);
		String curr_language = Locale.getDefault().getLanguage();
		try { 
			Configuration config = activity.getResources().getConfiguration();
			// A language code shorter than two letters makes substring throw. The catch then
			// leaves curr_language as the device default read above.
			curr_language = config.locale.getLanguage().substring(0,2); // use main language
			// Catalan, Basque and Galician fall back to Spanish
			if (curr_language.equals("ca") || curr_language.equals("eu") || curr_language.equals("gl")){
				curr_language = "es";
			}
			sp.edit().putString("language", curr_language.toLowerCase()).commit();
			// An empty last_language, as before the first save, skips the reset.
			if (sp.getString("last_language","").length() > 0 && !sp.getString("last_language","").equals(curr_language)) {
				// Language changed: reset the stored phrases
				sp.edit().putString("curr_chat_start_phrase", "").commit();
				sp.edit().putLong("last_chat_start_phrase", 0).commit();

				sp.edit().putString("curr_angel_phrase", "").commit();
				sp.edit().putLong("last_angel_phrase", 0).commit();
				sp.edit().putString("curr_heart_phrase", "").commit();
				sp.edit().putLong("last_heart_phrase", 0).commit();
				sp.edit().putString("curr_kanji_phrase", "").commit();
				sp.edit().putLong("last_kanji_phrase", 0).commit();
				sp.edit().putString("curr_companion_phrase", "").commit();
				sp.edit().putLong("last_companion_phrase", 0).commit();

				// Overwrites the 0 stored just above, so last_companion_phrase ends holding the
				// time the request was started.
				sp.edit().putLong("last_companion_phrase", System.currentTimeMillis()).commit();
				// get phrase from chatbot
				new AsynkTasks.GetAiAnswer(activity,
						sp.getString("language", "en").toUpperCase(), "companion")
				.execute();
			}

		} catch (Exception e) { 
			e.printStackTrace();
		}
		// in any case, notify change of language
		sp.edit().putString("last_language", curr_language.toLowerCase()).commit();
		// Runs even after an exception, so last_language and language end equal to the chosen
		// value, or to the device default if reading the configuration failed.
		sp.edit().putString("language", curr_language.toLowerCase()).commit();


	}
	/**
	 * Sets every key starting with curr_background2 or curr_background_ to an empty string instead
	 * of removing it, so the keys stay present.
	 */
	public static void clean_shared_prefs(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			// clear stored background values
			if (entry.getKey().startsWith("curr_background2") || entry.getKey().startsWith("curr_background_")) {
				sp.edit().putString(entry.getKey(), "").commit();
			}
		}

	}


	/**
	 * Tries, in order: the SIM country, the network country on phones that are not CDMA, the
	 * network country again when the SIM is ready, and finally the country of the first configured
	 * locale. It returns null only if something throws.
	 */
	public static String getUserCountry(Activity context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountryIso = tm.getSimCountryIso();
			// Only two-letter values are accepted, and they are lower-cased before returning.
			if (simCountryIso != null && simCountryIso.length() == 2) { // SIM country code is available
				return simCountryIso.toLowerCase();
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountryIso = tm.getNetworkCountryIso();
				if (networkCountryIso != null && networkCountryIso.length() == 2) { // network country code is available
					return networkCountryIso.toLowerCase();
				}
			}
			TelephonyManager mTelephonyMgr;
			
			mTelephonyMgr = (TelephonyManager) 
					context.getSystemService(Context.TELEPHONY_SERVICE); 
			
			if (mTelephonyMgr != null) {
				
				// Uses TelephonyManager for finding out the country
				switch (mTelephonyMgr.getSimState()) {
				case TelephonyManager.SIM_STATE_ABSENT:
					// no SIM card is available
					TimeZone tz = TimeZone.getDefault();
					tz.getDisplayName();
					tz.getID();
					break;
				case TelephonyManager.SIM_STATE_READY:
					// found a SIM
					TelephonyManager mTelephonyMgr2 = (TelephonyManager) 
							context.getSystemService(Context.TELEPHONY_SERVICE);
					if(mTelephonyMgr2!=null) {
						// This value is returned without the length check or lower-casing applied
						// above.
						return mTelephonyMgr2.getNetworkCountryIso();
					}
					break;
				}

			}
			// finally, check in configuration
			Configuration config = context.getResources().getConfiguration();
			// The locale country keeps its own case; checkValidCountry lower-cases whatever it
			// stores.
			return config.getLocales().get(0).getCountry();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Each call loads the font from assets anew; nothing is cached here.
	 */
	public static Typeface getDefaultTypeface(final Activity a) {
		return Typeface.createFromAsset(a.getAssets(), "dream.ttf");
	}

	public static Typeface getAwesomeTypeface(final Activity a) {
		return Typeface.createFromAsset(a.getAssets(), "inst.otf");
	}

	public static void shareApp(final Activity a) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = a.getResources().getString(R.string.viewdIn);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		a.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	/**
	 * Only text longer than two characters is capitalized. Null and shorter text return an empty
	 * string, so "ab" gives "" while "abc" gives "Abc".
	 */
	public static String capitalize(String text) {
		if (text != null && text.length()> 2) { 
			return text.substring(0, 1).toUpperCase() + text.substring(1);
		}
		return "";
	}
	/**
	 * Shares the text in double quotes followed by the viewdIn string. After opening the chooser,
	 * it notifies the server of the share, but only when a connection is reported.
	 */
	public static void shareBlessing(String blessing_text, Activity a) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				"\""+blessing_text+"\""+
				a.getResources().getString(R.string.viewdIn)
				);
		a.startActivity(Intent.createChooser(sharingIntent, "Share via"));

		if (CallPhpServer.isOnline(a)) {
			new AsynkTasks.NotifySharedDream(a).execute();
		}
	}
	/**
	 * Same as shareBlessing, except that the text is not wrapped in quotes.
	 */
	public static void shareBlessing2(String blessing_text, Activity a) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				blessing_text+ a.getResources().getString(R.string.viewdIn)
				);
		a.startActivity(Intent.createChooser(sharingIntent, "Share via"));

		if (CallPhpServer.isOnline(a)) {
			new AsynkTasks.NotifySharedDream(a).execute();
		}
	}


	public static SharedPreferences getDefaultSharedPrefecences(Activity a){
		return PreferenceManager.getDefaultSharedPreferences(a);
	}
	public static long getTimeNow() {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}
	/**
	 * timeToWait is an absolute time in milliseconds. When it is missing it defaults to now, so t
	 * is 0 and the result is "00:00:00".
	 */
	public static String getTimeLeft (Activity a) {
		
		SharedPreferences sp = getDefaultSharedPrefecences(a);
		long time = sp.getLong("timeToWait",getTimeNow());
		long t = time - getTimeNow();
		String r = "00:00:00";
		if (t > 0) { 
			r = getDate(t);
		}
		return r;

	}
	/**
	 * Returns "!!" for zero or negative times, otherwise the spoken form from getDate2.
	 */
	public static String getTimeLeftUpdate (Activity a, long time) {
		
		String r = "!!";
		if (time > 0) { 
			r = getDate2(time,a);
		}
		return r;

	}
	
	/**
	 * Formats milliseconds as hh:mm:ss without wrapping hours at 24. For example, 3,725,000 gives
	 * 1 hour, leaves 125,000, then 2 minutes and 5 seconds: "01:02:05". The int cast applies to
	 * remaining before the division, so durations beyond int range, about 24.8 days, wrap.
	 */
	public static String getDate(long duration)
	{
		long remaining = duration;
		int hours = (int) remaining/(1000*60*60);
		remaining = hours>0?remaining-(hours*(1000*60*60)):remaining;
		int minutes = (int) remaining/(1000*60);
		int seconds = (int) (minutes>0? remaining-(minutes*(1000*60)) :remaining)/1000;
		String hh = String.valueOf(hours);
		String mm = String.valueOf(minutes);
		String ss = String.valueOf(seconds);
		hh = hours < 10 ? "0"+hh: hh;
		mm = minutes < 10 ? "0"+mm: mm;
		ss = seconds < 10 ? "0"+ss: ss;
		return hh+":"+mm+":"+ss;
	}

	/**
	 * Splits the time the same way as getDate, but leaves hours out of the text. For example,
	 * 3,725,000 gives "2", the minute word, the and word, "5" and the seconds word. Under one
	 * minute, only the seconds part is returned.
	 */
	public static String getDate2(long duration, Activity a)
	{
		long remaining = duration;
		int hours = (int) remaining/(1000*60*60);
		remaining = hours>0?remaining-(hours*(1000*60*60)):remaining;
		int minutes = (int) remaining/(1000*60);
		int seconds = (int) (minutes>0? remaining-(minutes*(1000*60)) :remaining)/1000;
		String mm = String.valueOf(minutes);
		String ss = String.valueOf(seconds);
		if (minutes > 0) { 
			return mm + " " + a.getResources().getString(R.string.minute) + " " + a.getResources().getString(R.string.and) + " "
					+ ss + " " + a.getResources().getString(R.string.seconds);
		}
		return ss + " " + a.getResources().getString(R.string.seconds);
	}	
	/**
	 * Resolves the resource in English whatever the device language. It works on a copy of the
	 * configuration, so the activity's own configuration is left unchanged.
	 */
	public static String get_locale_string(Activity a, int id) {
		Configuration config = new Configuration(a.getResources().getConfiguration());
		config.setLocale(Locale.ENGLISH);
		return a.createConfigurationContext(config).getText(id).toString();
	}
}

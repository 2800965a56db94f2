/*
 * Shows blessings read from the local database in one list view, and lets other code swap in a new
 * list and display type later. On creation it reads every entry through the database handler and
 * binds it with type 0. It also loads a font from assets. An ad view can be handed in through
 * setAdview. Pause, resume and destroy are passed on to the ad view only once it has been set, so
 * the activity runs without one.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import blessings.duhnnae.com.blessings_bendiciones.localdb.Blessing;
import blessings.duhnnae.com.blessings_bendiciones.localdb.DbHandler;
import blessings.duhnnae.com.blessings_bendiciones.util.CustomAdapter;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ListBlessings extends Activity {
	
	
	String tag = "com.duhnnae.blessings";
	LayoutInflater inflater;
	/**
	 * Holds the list currently bound to the view, so it stays in step with the adapter after
	 * populateList.
	 */
	public ArrayList<Blessing> dreams = null;
	Activity activity;
	/**
	 * Starts at 1, but onCreate sets it to 0 to match the adapter it builds there.
	 */
	int type = 1;

	Typeface typeface;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_list_dreams);

		ListView listView = (ListView) findViewById(R.id.listViewMain);
		inflater = this.getLayoutInflater();

		DbHandler db = new DbHandler(this);
		dreams = db.getAllDreams();

		// Type 0 is the same value stored in type just below, so field and adapter agree.
		listView.setAdapter(new CustomAdapter(this, dreams, 0));
		type = 0;

		typeface =
				Typeface.createFromAsset(this.getAssets(),
						"dream.ttf");
	}

	public void populateList(ArrayList<Blessing> dreams, int type) {
		ListView listView = (ListView) findViewById(R.id.listViewMain);
		// A new adapter replaces the old one instead of being updated, so the view redraws
		// entirely from the given list and type.
		listView.setAdapter(new CustomAdapter(this, dreams, type));
		this.dreams = dreams;
		this.type = type;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	public void setAdview(AdView adView) {
		this.adView = adView;
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/** Called when the activity is paused. */
	@Override
	protected void onPause() {
		// Stays null until setAdview is called, so each lifecycle hook checks it before
		// forwarding.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

	}

	/** Called when the activity is resumed. */
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();

	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}

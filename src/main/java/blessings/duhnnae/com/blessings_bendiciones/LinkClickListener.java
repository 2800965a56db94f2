/*
 * Opens the stored link with a view intent when the attached view is tapped, starting it through
 * the main activity's activity field.
 */
package blessings.duhnnae.com.blessings_bendiciones;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class LinkClickListener implements View.OnClickListener {
		final String link;
		final MainActivity mainActivity;
		
		LinkClickListener(MainActivity ma, final String link) {
			mainActivity = ma;
			this.link = link;
		}
		
		@Override
		public void onClick(View v) {
	    		mainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}

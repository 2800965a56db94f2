package blessings.duhnnae.com.blessings_bendiciones.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for network state changes, given the activity it belongs to. Nothing registers it.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

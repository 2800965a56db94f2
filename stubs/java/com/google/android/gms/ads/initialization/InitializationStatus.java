// Stand-in for Google Mobile Ads' InitializationStatus: an empty status of a finished initialization.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

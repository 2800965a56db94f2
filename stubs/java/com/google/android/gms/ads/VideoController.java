// Stand-in for Google Mobile Ads' VideoController: the code only declares a field of this type.
package com.google.android.gms.ads;

public class VideoController {
}

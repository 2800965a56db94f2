// Stand-in for Unity Ads' UnityAdsShowOptions: empty show options.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}

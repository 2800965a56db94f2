// Stand-in for Google Mobile Ads' RewardItem: the reward a shown rewarded ad grants; the code reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}

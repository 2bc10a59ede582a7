/* Stand-in for the Google Mobile Ads SDK, which is not served here: only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }

    /** A rewarded ad that is loaded once loadAd is called, and logs when it is shown. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            boolean loaded;

            public void loadAd(String adUnitId, AdRequest adRequest) {
                loaded = true;
            }

            public boolean isLoaded() {
                return loaded;
            }

            public void show() {
                Log.i("MobileAds", "Rewarded video ad shown");
            }

            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            }
        };
    }
}

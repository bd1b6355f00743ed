// Stand-in for AdMob's rewarded video (ad service, not rebuilt): never loads, so nothing is shown.
package com.google.android.gms.ads.reward;

import android.content.Context;

public class RewardedVideoAd {

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy(Context context) {
    }
}

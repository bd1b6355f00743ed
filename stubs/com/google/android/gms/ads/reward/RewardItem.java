// Stand-in for AdMob's reward (ad service, not rebuilt).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}

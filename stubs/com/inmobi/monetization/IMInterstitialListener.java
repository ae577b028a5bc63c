// Stand-in for the InMobi SDK's IMInterstitialListener: the callbacks of an interstitial.
package com.inmobi.monetization;

public interface IMInterstitialListener {
    void onInterstitialLoaded(IMInterstitial interstitial);

    void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode);

    void onShowInterstitialScreen(IMInterstitial interstitial);

    void onDismissInterstitialScreen(IMInterstitial interstitial);

    void onLeaveApplication(IMInterstitial interstitial);
}

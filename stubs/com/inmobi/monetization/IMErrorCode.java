// Stand-in for the InMobi SDK's IMErrorCode: why an interstitial failed to load.
package com.inmobi.monetization;

public enum IMErrorCode { NETWORK_ERROR }

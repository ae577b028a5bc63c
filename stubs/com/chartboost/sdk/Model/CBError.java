// Stand-in for the Chartboost SDK's CBError: why an impression failed to load.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError { INTERNET_UNAVAILABLE }

    private CBError() {
    }
}

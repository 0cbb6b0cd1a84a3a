// Stand-in for the commercial-break ad SDK's video callback (com.obrorix); callers' members only.
package com.obrorix;

public interface CommercialBreakSDKVideoCallback {
    void onCommercialBreakStart();

    void onCommercialBreakAdStart();

    void onCommercialBreakAdComplete();

    void onCommercialBreakComplete(int fillScore, int watchScore);
}

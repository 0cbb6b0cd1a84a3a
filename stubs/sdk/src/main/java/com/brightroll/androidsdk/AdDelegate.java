// Stand-in for the BrightRoll SDK's ad delegate, as the app implements it.
package com.brightroll.androidsdk;

import android.content.Context;

public interface AdDelegate {
    void adFetched(Ad ad);

    void adFetchFailed(Ad ad);

    Context getAdContext();
}

// Stand-in for Flurry's native ad error kinds; the stand-in never fails a fetch, so it has none.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
}

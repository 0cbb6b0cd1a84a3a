// Stand-in for HyprMX's display error codes; the stand-in never fails a display, so it has none.
package com.hyprmx.android.sdk.core;

public enum HyprMXErrors {
}

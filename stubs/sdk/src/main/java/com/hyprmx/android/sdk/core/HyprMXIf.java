// Stand-in for HyprMX's SDK interface; only the initialization listener the callers implement.
package com.hyprmx.android.sdk.core;

public interface HyprMXIf {
    interface HyprMXInitializationListener {
        void initializationComplete();

        void initializationFailed();
    }
}

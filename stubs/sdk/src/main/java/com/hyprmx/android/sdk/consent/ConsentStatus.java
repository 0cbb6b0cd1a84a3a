// Stand-in for HyprMX's consent status; callers' members only.
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN
}

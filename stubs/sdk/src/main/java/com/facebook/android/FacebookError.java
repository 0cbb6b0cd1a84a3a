// Stand-in for the old Facebook API's error (the stand-in's requests never fail).
package com.facebook.android;

public class FacebookError extends RuntimeException {
}

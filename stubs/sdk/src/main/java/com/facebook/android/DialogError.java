// Stand-in for the old Facebook API's dialog error (the stand-in's dialogs never fail).
package com.facebook.android;

public class DialogError extends Throwable {
}

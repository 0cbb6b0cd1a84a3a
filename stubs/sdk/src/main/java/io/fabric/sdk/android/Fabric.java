// Stand-in for the Fabric kit loader: keeps the context and kits it is given, starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Context context;
    private static Object[] kits;

    public static synchronized void with(Context ctx, Object... givenKits) {
        context = ctx.getApplicationContext();
        kits = givenKits;
    }
}

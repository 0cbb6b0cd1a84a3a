package com.evdavex.apptrailers.helper;

import android.graphics.Typeface;

import com.evdavex.apptrailers.Utils.PerkUtils;

import java.util.HashMap;

/**
 * Typefaces loaded once from the app's assets, by the names layouts use (see Bindings.setFont).
 */
public class FontCache {

    private static FontCache instance;

    private final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static synchronized FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    public void addFont(String name, String assetFile) {
        fonts.put(name, Typeface.createFromAsset(PerkUtils.sApplication.getAssets(), assetFile));
    }

    /** The typeface registered under name, or null (the default font) when none is. */
    public Typeface get(String name) {
        return fonts.get(name);
    }
}

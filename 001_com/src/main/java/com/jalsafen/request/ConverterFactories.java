package com.jalsafen.request;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converters of the API clients: Gson for JSON bodies and plain models. (Retrofit reads a
 * ResponseBody itself; a PerkRequest reads its envelope with the same Gson.)
 */
public final class ConverterFactories {

    static final Gson GSON = new Gson();

    private ConverterFactories() {
    }

    @NonNull
    public static Converter.Factory create() {
        return GsonConverterFactory.create(GSON);
    }
}

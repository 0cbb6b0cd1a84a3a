package com.jalsafen.request;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Makes {@link PerkRequest} the return type of API methods: the call reads the raw body and the
 * request parses the envelope around the data type.
 */
public class CallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != PerkRequest.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("PerkRequest must name its data type, e.g. PerkRequest<Data>");
        }
        final Type dataType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<ResponseBody, PerkRequest<?>>() {
            @Override
            public Type responseType() {
                return ResponseBody.class;
            }

            @Override
            public PerkRequest<?> adapt(Call<ResponseBody> call) {
                return new PerkRequest<Object>(call, dataType);
            }
        };
    }
}

/*
 * Builds one shared Retrofit client on first use and exposes the help endpoint through it. Callers
 * go through HOLDER or ApiHolder.INSTANCE and call getApi(). The Kotlin Lazy then runs
 * ApiFactory.invoke once, combining OkHttp, Gson and the RxJava 2 adapter against
 * LauncherConfig.baseUrl. Later calls get the same instance.
 */
package com.welrovan;

import app.config.LauncherConfig;

import com.welrovan.models.Help;

import io.reactivex.Observable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.http.GET;
import retrofit2.http.Url;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public interface Api {
    ApiHolder HOLDER = ApiHolder.INSTANCE;

    @GET
    Observable<List<Help>> getHelp(@Url String url);

    final class ApiHolder {
        public static final ApiHolder INSTANCE = new ApiHolder();

        // The Retrofit client is built on first access
        public static final Lazy<Api> lazyApi = LazyKt.lazy(ApiFactory.INSTANCE);

        private ApiHolder() {
        }

        public final Api getApi() {
            return lazyApi.getValue();
        }

        public static final class ApiFactory extends Lambda<Api> implements Function0<Api> {
            public static final ApiFactory INSTANCE = new ApiFactory();

            public ApiFactory() {
                // Arity 0 matches Function0, because the lazy delegate calls invoke() with no
                // arguments.
                super(0);
            }

            @Override
            public final Api invoke() {
                // Each stage is capped at 120 seconds, and callTimeout also caps the whole call.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .callTimeout(120, TimeUnit.SECONDS)
                        .build();

                return new Retrofit.Builder()
                        .baseUrl(LauncherConfig.baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(Api.class);
            }
        }
    }
}

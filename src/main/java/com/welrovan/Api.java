package com.welrovan;

import app.config.LauncherConfig;

import com.welrovan.models.Help;

import g.g_2;

import g.w.b.a;
import g.w.c.h_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import m.e.f_2;
import m.e.y;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public interface Api {
    ApiHolder HOLDER = ApiHolder.INSTANCE;

    @f_2
    e.b.f_2<List<Help>> getHelp(@y String str);

    final class ApiHolder {
        public static final ApiHolder INSTANCE = new ApiHolder();

        // The Retrofit client is built on first access
        public static final g.f_2<Api> lazyApi = g_2.a(ApiFactory.INSTANCE);

        private ApiHolder() {
        }

        public final Api getApi() {
            return lazyApi.getValue();
        }

        public static final class ApiFactory extends h_2<Api> implements a<Api> {
            public static final ApiFactory INSTANCE = new ApiFactory();

            public ApiFactory() {
                super(0);
            }

            @Override
            public final Api a() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .callTimeout(120, TimeUnit.SECONDS)
                        .build();

                return new Retrofit.Builder()
                        .baseUrl(LauncherConfig.baseUrl)
                        .client(client)
                        .addConverterFactory(m.d.a.a.a())
                        .addCallAdapterFactory(m.c.a.h_2.a())
                        .build()
                        .create(Api.class);
            }
        }
    }
}

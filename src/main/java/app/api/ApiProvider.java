/*
 * Builds one Retrofit client against LauncherConfig.baseUrl and hands out service proxies for the
 * config, donate, news, online and update endpoints, each created on first request. getInstance
 * makes the provider once and returns that same object afterwards. The constructor pairs a lenient
 * Gson converter with the OkHttp client from createHttpClient. Each getter stores its proxy in a
 * static volatile field, so later calls reuse it. Every request passes through LoggingInterceptor,
 * which overwrites the User-Agent header and prints the request and the full response body.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.welrovan.network.api.ConfigApiService;
import com.welrovan.network.api.DonateApiService;
import com.welrovan.network.api.NewsApiService;
import com.welrovan.network.api.OnlineApiService;
import com.welrovan.network.api.OnlineApiService_V2;
import com.welrovan.network.api.UpdateApiService;

import app.config.LauncherConfig;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiProvider {

    /**
     * Set by the first getInstance call; every later call returns it, and the Context passed to
     * those calls is not used.
     */
    public static volatile ApiProvider instance;
    /**
     * These proxy caches are static, so every ApiProvider object shares them. Each stays null
     * until its getter first runs.
     */
    public static volatile OnlineApiService_V2 onlineApi;
    public static volatile NewsApiService newsApi;
    public static volatile ConfigApiService configApi;
    public static volatile UpdateApiService updateApi;
    public static volatile DonateApiService donateApi;

    /**
     * Built once in the constructor. Every service proxy is created from it, so all of them share
     * its base URL, converter and HTTP client.
     */
    public final Retrofit retrofit;

    // Sends a browser User-Agent and prints each request and response body to stdout.
    public class LoggingInterceptor implements Interceptor {

        public LoggingInterceptor(String clientName, Context context) {
        }

        @Override // okhttp3.Interceptor
        public Response intercept(Chain chain) throws IOException {
            // header() replaces any User-Agent already on the request instead of adding a second
            // one.
            Request request = chain.request().newBuilder()
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/123.0.0.0 Safari/537.36")
                    .build();
            System.out.println("exbdcd " + String.format(Locale.US, "-> Request: %s", request.toString()));
            Response response = chain.proceed(request);
            // peekBody reads the body into a separate buffer, so the Retrofit converter can still
            // read the original afterwards. With a limit of Long.MAX_VALUE, the whole body is held
            // in memory before it is printed.
            System.out.println("exbdcd " + String.format(Locale.US, "<- Response (code: %d): %s", Integer.valueOf(response.code()), response.peekBody(Long.MAX_VALUE).string()));
            return response;
        }
    }

    public ApiProvider(Context context) {
        GsonBuilder gsonFactory = new GsonBuilder();
        // Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names or
        // single-quoted strings, instead of throwing.
        gsonFactory.setLenient();
        Gson gson = gsonFactory.create();
        this.retrofit = new Retrofit.Builder()
                .baseUrl(LauncherConfig.baseUrl)
                .client(createHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * The check and the creation both run while holding the class lock, so concurrent first calls
     * still produce a single instance.
     */
    public static ApiProvider getInstance(Context context) {
        synchronized (ApiProvider.class) {
            if (instance != null) {
                return instance;
            }
            synchronized (ApiProvider.class) {
                instance = new ApiProvider(context);
                return instance;
            }
        }
    }

    public ConfigApiService getConfigApi() {
        ConfigApiService configApiService;
        synchronized (this) {
            // Holding this object's lock makes the null check and the create call one step, so
            // concurrent callers get the same proxy. The getters below follow the same pattern.
            if (configApi == null) {
                synchronized (ConfigApiService.class) {
                    configApi = this.retrofit.create(ConfigApiService.class);
                }
            }
            configApiService = configApi;
        }
        return configApiService;
    }

    public DonateApiService getDonateApi() {
        DonateApiService donateApiService;
        synchronized (this) {
            if (donateApi == null) {
                synchronized (DonateApiService.class) {
                    donateApi = this.retrofit.create(DonateApiService.class);
                }
            }
            donateApiService = donateApi;
        }
        return donateApiService;
    }

    public NewsApiService getNewsApi() {
        NewsApiService newsApiService;
        synchronized (this) {
            if (newsApi == null) {
                synchronized (NewsApiService.class) {
                    newsApi = this.retrofit.create(NewsApiService.class);
                }
            }
            newsApiService = newsApi;
        }
        return newsApiService;
    }

    /**
     * Synchronizing the whole method locks the same object as the synchronized (this) blocks in
     * the other getters.
     */
    public synchronized OnlineApiService_V2 getOnlineApi() {
        if (onlineApi == null) {
            synchronized (OnlineApiService.class) {
                onlineApi = this.retrofit.create(OnlineApiService_V2.class);
            }
        }
        return onlineApi;
    }

    public UpdateApiService getUpdateApi() {
        UpdateApiService updateApiService;
        synchronized (this) {
            if (updateApi == null) {
                synchronized (UpdateApiService.class) {
                    updateApi = this.retrofit.create(UpdateApiService.class);
                }
            }
            updateApiService = updateApi;
        }
        return updateApiService;
    }


    public final OkHttpClient createHttpClient(Context context) {
        // Evaluates to "acme-client 1.0 (411)".
        String clientName = "acme-client" + " " + "1.0" + " (" + 411 + ")";
        // The call timeout covers the whole call, including redirects and reading the body. A slow
        // response can therefore be cut off at 20 seconds even when connect, write and read each
        // finish within their own limits.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor(clientName, context)).connectTimeout((long) 20, TimeUnit.SECONDS).callTimeout((long) 20, TimeUnit.SECONDS).writeTimeout((long) 20, TimeUnit.SECONDS).readTimeout((long) 20, TimeUnit.SECONDS);
        // Redirects are followed automatically, including those between HTTP and HTTPS.
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        return builder.build();
    }
}

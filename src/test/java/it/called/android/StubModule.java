package it.called.android;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Overrides the app's OkHttpClient with one that sends every request (Retrofit's APIService and
 * BingAPIService, and the OkHttp calls that spell out their host) to the stand-in server on
 * http://127.0.0.1:port, keeping path and query.
 */
@Module(overrides = true, library = true, complete = false)
public class StubModule {

    private final int mPort;

    public StubModule(int port) {
        mPort = port;
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(mPort).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();
    }
}

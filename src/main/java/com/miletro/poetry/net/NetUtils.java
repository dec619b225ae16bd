package com.miletro.poetry.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttpClient that every Retrofit call uses.
 */
public class NetUtils {

    /**
     * Java system property naming one server, e.g. "http://127.0.0.1:8080", that receives every
     * request of this client in place of the host the caller named; path, headers and body are
     * kept. Without it the hosts in the code stand.
     */
    public static final String SERVER_PROPERTY = "poetry.server";

    public static OkHttpClient verifyHttpsClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !"".equals(server)) {
            final HttpUrl target = HttpUrl.get(server);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        return builder.build();
    }
}

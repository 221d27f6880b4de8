package ro.talnotix.net;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

class OkHttpClientSingleton {
    private static OkHttpClientSingleton mInstance = null;
    private final OkHttpClient client;

    /**
     * Created lazily on first use, and then one client and its connection pool are shared by all
     * requests.
     */
    static OkHttpClientSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientSingleton();
        }
        return mInstance;
    }

    private OkHttpClientSingleton() {
        //setup cache path: the platform points java.io.tmpdir at the app's own cache folder
        File cacheDir = new File(System.getProperty("java.io.tmpdir"), "okhttp");
        // 30 * 1000 ms is 30 s, applied separately to connect, write and read.
        long REQUEST_TIMEOUT = 30 * 1000;
        // mkdirs() returns true only when the directory is created by this call, so an existing
        // one is accepted too.
        if (cacheDir.mkdirs() || cacheDir.isDirectory()) {
            //if the cache directory is there
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            Cache cache = new Cache(cacheDir, cacheSize);
            client = new OkHttpClient.Builder()
                    .connectTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .cache(cache)
                    .build();
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    OkHttpClient getClient() {
        return client;
    }
}

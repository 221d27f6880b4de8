package ro.talnotix.net;

import android.os.Environment;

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
        //setup cache path
        File cacheDir = new File(Environment.getDataDirectory().getPath() + "/cache/");
        // 30 * 1000 ms is 30 s, applied separately to connect, write and read.
        long REQUEST_TIMEOUT = 30 * 1000;
        // mkdirs() returns true only when the directory is created by this call, so if it already
        // exists the client is built without a cache.
        if (cacheDir.mkdirs()) {
            //if the cache directory was created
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

/*
 * Adapts Picasso's Downloader contract to an OkHttpClient that uses one disk cache of 20 MiB. The
 * constructor and each timeout setter rebuild the client from the current fields. load turns
 * Picasso's network-policy flags into an okhttp CacheControl, runs the request on the calling
 * thread, and turns any status of 300 or more into a ResponseException. shutdown closes the cache.
 */
package com.fenlalin.utils.apihelp;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Picasso's image loads over okhttp3, with a disk cache in the app's cache folder. The timeouts
 * are in seconds and apply to the loads made after they are set.
 */
public class OkHttp3Downloader implements Downloader {

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes, the most the disk cache may hold.
     */
    private static final long CACHE_SIZE = 20L * 1024L * 1024L;

    /**
     * Every client that buildClient makes gets this same Cache object, so rebuilding after a
     * timeout change keeps what is already cached.
     */
    Cache cache;
    int connection_timeout = 15;
    int read_timeout = 20;
    int write_timeout = 20;
    OkHttpClient client;

    public OkHttp3Downloader(Context context) {
        cache = new Cache(new File(context.getApplicationContext().getCacheDir(), "picasso-cache"), CACHE_SIZE);
        // Must come after the cache is set, because buildClient reads the cache field. Until it
        // runs, client is null and load could not run.
        buildClient();
    }

    public void setConnectionTimeout(int connection_timeout) {
        this.connection_timeout = connection_timeout;
        buildClient();
    }

    public void setReadTimeout(int read_timeout) {
        this.read_timeout = read_timeout;
        buildClient();
    }

    public void setWriteTimeout(int write_timeout) {
        this.write_timeout = write_timeout;
        buildClient();
    }

    /**
     * Replaces the client with a new one, so a call already running keeps its old timeouts.
     */
    void buildClient() {
        client = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // Zero means no policy flags, so the request carries no cache directive and okhttp's
        // normal HTTP caching decides.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // With FORCE_CACHE and nothing cached, okhttp answers 504. That fails the status
                // check below and ends as a ResponseException.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                // noCache makes okhttp check with the server before using a cached copy; noStore
                // keeps this response out of the disk cache.
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(requestBuilder.build()).execute();
        int responseCode = response.code();
        if (responseCode >= 300) {
            // The body is closed before throwing, so the connection is released even though
            // nothing reads it.
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        boolean fromCache = response.cacheResponse() != null;
        ResponseBody responseBody = response.body();
        // contentLength is -1 when the length is unknown. The stream stays open for the caller to
        // read and close.
        return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        try {
            // A failure while closing is ignored, so shutdown never throws.
            cache.close();
        } catch (IOException ignored) {
        }
    }
}

/*
 * A Glide ModelLoader that turns each GlideUrl into LoadData backed by a new
 * CustomOkHttpStreamFetcher, and every fetcher shares the loader's Call.Factory. The nested
 * Factory builds these loaders. Its no-argument constructor uses a lazily created, process-wide
 * OkHttpClient, and the other constructor uses the client it is given.
 */
package com.wellebex.business.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

final class CustomOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public CustomOkHttpUrlLoader(@NonNull Call.Factory client) {
        this.callFactory = client;
    }

    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the cache key, so equal URLs with equal headers share cached
        // results.
        return new ModelLoader.LoadData<>(model, new CustomOkHttpStreamFetcher(this.callFactory, model));
    }

    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, so this loader serves all of them.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile Call.Factory sharedCallFactory;
        private final Call.Factory callFactory;

        private static Call.Factory getDefaultCallFactory() {
            // Double-checked locking on the volatile field means at most one default OkHttpClient
            // is created, even when several threads build factories at once.
            if (sharedCallFactory == null) {
                synchronized (CustomOkHttpUrlLoader.Factory.class) {
                    if (sharedCallFactory == null) {
                        sharedCallFactory = new OkHttpClient();
                    }
                }
            }

            return sharedCallFactory;
        }

        public Factory() {
            this(getDefaultCallFactory());
        }

        public Factory(@NonNull Call.Factory client) {
            this.callFactory = client;
        }

        @NonNull
        public ModelLoader<GlideUrl, InputStream> build(@NotNull MultiModelLoaderFactory multiFactory) {
            return new CustomOkHttpUrlLoader(this.callFactory);
        }

        /**
         * Nothing is released, so the call factory stays alive after teardown.
         */
        public void teardown() {
        }
    }
}

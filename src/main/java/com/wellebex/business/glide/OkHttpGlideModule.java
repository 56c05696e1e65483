/*
 * A Glide module that swaps Glide's GlideUrl-to-InputStream loading for CustomOkHttpUrlLoader, so
 * network images are fetched through OkHttp with a ProgressInterceptor. applyOptions() leaves the
 * builder's defaults unchanged.
 */
package com.wellebex.business.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.wellebex.glide.hsadapter.ProgressInterceptor;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public final class OkHttpGlideModule implements GlideModule {
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    /**
     * Registry.replace, unlike append, removes the loaders already registered for GlideUrl to
     * InputStream, so this factory becomes the only one for that pair.
     */
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

        // All loaders built here share one OkHttpClient, which reports download progress.
        registry.replace(GlideUrl.class, InputStream.class, new CustomOkHttpUrlLoader.Factory(
                new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor()).build()));
    }
}

/*
 * Loads images through Glide on behalf of the app's image-loader interface. Both load paths turn
 * an optional HsImageStrategy into one RequestOptions chain covering placeholder, error image,
 * scaling, rounding, decode format, caching and size. Each then picks a RequestManager from the
 * runtime type of the context object and chooses a GIF, Bitmap or default Drawable request. A
 * String placeholder becomes a thumbnail request. setImage always loads into an ImageView, while
 * setImageIntoTarget picks a target from the strategy's target type and registers a
 * ProgressInterceptor listener keyed by the URL string. The remaining methods read a GIF's first
 * frame and download an image file synchronously.
 */
package com.wellebex.glide.hsadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellebex.gmubase.Interface.IHsImgLoaderAdapter;
import com.wellebex.gmubase.bean.imageAdapter.HsImageQuality;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.bean.imageAdapter.ScaleStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * adapter实现类
 */
public class ImageAdapter implements IHsImgLoaderAdapter {


    /**
     * With no strategy and no corner array, the load adds no options, thumbnail or listener and
     * runs with Glide's defaults.
     */
    @Override
    public void setImage(Object context, Object res, ImageView imageView) {
        setImage(context, res, imageView, null, null);
    }

    @Override
    public void setImage(Object context, Object res, ImageView imageView, HsImageStrategy strategy) {
        setImage(context, res, imageView, strategy, null);
    }

    @Override
    public void setImage(Object context, final Object res, final ImageView imageView, final HsImageStrategy strategy, float[] action) {
        // A null view returns before any request is built, so nothing is loaded.
        if(imageView==null){
            return;
        }

        // Each RequestOptions call returns the options to use next, so every step reassigns this
        // variable.
        RequestOptions options = new RequestOptions();

        // Stays empty unless the placeholder is a String; TextUtils.isEmpty on it later decides
        // whether a thumbnail request is added.
        String url = "";

        // The placeholder may be a resource id, a Drawable, or a String; a String is not shown as
        // a placeholder but loaded as a thumbnail URL, and any other type is ignored.
        if(strategy!=null && strategy.placeHolder!=null){

            if(strategy.placeHolder instanceof Integer){
                options = options.placeholder((int) strategy.placeHolder);
            }else if(strategy.placeHolder instanceof Drawable){
                options = options.placeholder((Drawable) strategy.placeHolder);
            } else if(strategy.placeHolder instanceof String){
                url = (String) strategy.placeHolder;
            }

        }

        // Only an Integer resource id or a Drawable is used as the error image; any other type is
        // ignored.
        if(strategy!=null && strategy.error!=null){

            if(strategy.error instanceof Integer){
                options = options.error((int) strategy.error);
            }else if(strategy.error instanceof Drawable){
                options = options.error((Drawable) strategy.error);
            }

        }

        if(strategy!=null){
            // getScaleStrategy() is dereferenced, so a non-null strategy must carry a scale
            // strategy; this runs outside the try block below, so a null here throws to the
            // caller. Values other than CENTER_CROP and FIT_CENTER add no scaling transform.
            if(strategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)){
                options = options.centerCrop();
            }else if(strategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)){
                options = options.fitCenter();
            }
        }

        // The float array is passed to GlideRoundTransform as it is; if building the transform
        // throws, the error is printed and the load goes on without it.
        if(action!=null){
            try {
                options = options.transform(new GlideRoundTransform(action));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(strategy!=null && strategy.getQuality()!=null){
            options = options.format(toDecodeFormat(strategy.getQuality()));
        }

        if(strategy!=null){
            // toDiskCacheStrategy switches on the value, so a null disk cache strategy throws
            // NullPointerException here, before the try block.
            options = options.diskCacheStrategy(toDiskCacheStrategy(strategy.getDiskCacheStrategy())).skipMemoryCache(strategy.isSkipMemoryCache());
            // Width and height are used only when isOverride() is true; otherwise Glide sizes the
            // image from the view.
            if(strategy.isOverride()){
                options = options.override(strategy.getOverrideWidth(),strategy.getOverrideHeight());
            }
        }

        // From here to into(), any exception, including the IllegalStateException for an
        // unsupported context type, is printed and the method returns without loading.
        try{
            RequestManager requestManager;
            // The order matters: FragmentActivity is checked before Activity because it is a
            // subclass, and Activity before Context because every Activity is a Context.
            if (context instanceof FragmentActivity) {
                requestManager = Glide.with((FragmentActivity) context);
            } else if (context instanceof android.app.Activity) {
                requestManager = Glide.with((android.app.Activity) context);
            } else if (context instanceof Fragment) {
                requestManager = Glide.with((Fragment) context);
            } else if (context instanceof Context) {
                requestManager = Glide.with((Context) context);
            } else if (context instanceof View) {
                requestManager = Glide.with((View) context);
            } else {
                throw new IllegalStateException(
                        "context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
            }

            RequestBuilder requestBuilder;

            // getResourceType() is dereferenced when a strategy is given. GIF and BITMAP force
            // that decoding, and any other value uses Glide's default Drawable load.
            if(strategy!=null && strategy.getResourceType().equals(HsImageResourceType.GIF)){
                requestBuilder = requestManager.asGif().load(res);
            }else if(strategy!=null && strategy.getResourceType().equals(HsImageResourceType.BITMAP)){
                requestBuilder = requestManager.asBitmap().load(res);
            } else{
                requestBuilder = requestManager.load(res);
            }

            RequestBuilder<Drawable> thumbnailBuilder = null;

            // The placeholder URL is loaded as a center-cropped thumbnail sized from the view's
            // layout params when it has them, displayed if it finishes before the main image.
            if(strategy!=null && !TextUtils.isEmpty(url)){
                RequestOptions thumbnailOptions = new RequestOptions().centerCrop();
                if(imageView.getLayoutParams()!=null){
                    // The thumbnail size is taken from the layout params as they stand, which may
                    // be the negative MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
                    thumbnailOptions = thumbnailOptions.override(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                }
                thumbnailBuilder = requestManager.load(url).apply(thumbnailOptions);
            }

            if(thumbnailBuilder!=null){
                requestBuilder = requestBuilder.thumbnail(thumbnailBuilder);
            }

            // Applied after the thumbnail is attached; the thumbnail keeps the centerCrop options
            // of its own builder.
            requestBuilder = requestBuilder.apply(options);

            // Adapts Glide's callbacks to the strategy's image listener, passing the ImageView as
            // the view and null in place of the GlideException.
            if(strategy!=null && strategy.getImageListener()!=null){
                requestBuilder = requestBuilder.listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // The listener is read again when the callback fires, so one cleared from
                        // the strategy after the call is not invoked.
                        if(strategy.getImageListener()!=null){
                            strategy.getImageListener().onLoadFailed(null,model,imageView,null);
                        }
                        // Returning false lets Glide go on to put the error drawable on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if(strategy.getImageListener()!=null){
                            strategy.getImageListener().onResourceReady(resource,model,imageView,null);
                        }
                        // Returning false lets Glide go on to set the loaded resource on the view.
                        return false;
                    }
                });
            }

            // Starts the load; Glide cancels any earlier request bound to the same ImageView.
            requestBuilder.into(imageView);

        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * With a null strategy none of the target-type branches below matches, so these overloads
     * build a request without starting it.
     */
    @Override
    public void setImageIntoTarget(Object context, final Object res, Object target) {
        setImageIntoTarget(context, res, target, null, null);
    }

    @Override
    public void setImageIntoTarget(Object context, final Object res, Object target, HsImageStrategy strategy) {
        setImageIntoTarget(context, res, target, strategy, null);
    }

    @Override
    public void setImageIntoTarget(Object context, final Object res, Object target, final HsImageStrategy strategy, float[] action) {
        // Builds options the same way as setImage, but without a try block, so an unsupported
        // context type throws IllegalStateException to the caller.
        RequestOptions options = new RequestOptions();

        String url = "";

        if(strategy!=null && strategy.placeHolder!=null){

            if(strategy.placeHolder instanceof Integer){
                options = options.placeholder((int) strategy.placeHolder);
            }else if(strategy.placeHolder instanceof Drawable){
                options = options.placeholder((Drawable) strategy.placeHolder);
            } else if(strategy.placeHolder instanceof String){
                url = (String) strategy.placeHolder;
            }

        }

        if(strategy!=null && strategy.error!=null){

            if(strategy.error instanceof Integer){
                options = options.error((int) strategy.error);
            }else if(strategy.error instanceof Drawable){
                options = options.error((Drawable) strategy.error);
            }

        }

        if(strategy!=null){
            if(strategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)){
                options = options.centerCrop();
            }else if(strategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)){
                options = options.fitCenter();
            }
        }

        if(action!=null){
            try {
                options = options.transform(new GlideRoundTransform(action));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(strategy!=null && strategy.getQuality()!=null){
            options = options.format(toDecodeFormat(strategy.getQuality()));
        }

        if(strategy!=null){
            options = options.diskCacheStrategy(toDiskCacheStrategy(strategy.getDiskCacheStrategy())).skipMemoryCache(strategy.isSkipMemoryCache());
            if(strategy.isOverride()){
                options = options.override(strategy.getOverrideWidth(),strategy.getOverrideHeight());
            }
        }


        RequestManager requestManager;
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof android.app.Activity) {
            requestManager = Glide.with((android.app.Activity) context);
        } else if (context instanceof Fragment) {
            requestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            requestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            requestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException(
                    "context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }

        RequestBuilder requestBuilder;

        if(strategy!=null && strategy.getResourceType().equals(HsImageResourceType.GIF)){
            requestBuilder = requestManager.asGif().load(res);
        }else if(strategy!=null && strategy.getResourceType().equals(HsImageResourceType.BITMAP)){
            requestBuilder = requestManager.asBitmap().load(res);
        } else{
            requestBuilder = requestManager.load(res);
        }
        RequestBuilder<Drawable> thumbnailBuilder = null;

        // Unlike setImage, the thumbnail gets no override size, since the target need not be a
        // view with layout params.
        if(strategy!=null && !TextUtils.isEmpty(url)){
            RequestOptions thumbnailOptions = new RequestOptions().centerCrop();
            thumbnailBuilder = requestManager.load(url).apply(thumbnailOptions);
        }

        if(thumbnailBuilder!=null){
            requestBuilder = requestBuilder.thumbnail(thumbnailBuilder);
        }

        requestBuilder = requestBuilder.apply(options);

        // Progress is keyed by the URL string, so only String models report it. The listener
        // unregisters itself at 100 and is cleared on the strategy, so a reused strategy reports
        // progress only once. It is registered only for target types 1 to 4, registered again
        // when a load restarts and removed when the load is cleared.
        final ProgressListener progressListener = strategy!=null && strategy.getProgressListener()!=null && res instanceof String
                && strategy.getTargetType()>=1 && strategy.getTargetType()<=4 ? new ProgressListener(){
                @Override
                public void onProgress(int progress) {
                    if(strategy.getProgressListener()!=null){
                        strategy.getProgressListener().onProgress(progress);
                    }
                    if(progress>=100){
                        strategy.setProgressListener(null);
                        ProgressInterceptor.removeListener((String) res);
                    }
                }
            } : null;
        // Registers before the load starts so early progress is seen; it does nothing when no
        // listener was built.
        syncProgressListener(res, progressListener, true);

        // Type 1 needs an ImageView target; any other object fails the cast with
        // ClassCastException.
        if(strategy!=null && strategy.getTargetType()==1){

            requestBuilder.into(new DrawableImageViewTarget((ImageView) target){
                @Override
                public void onResourceReady(@NonNull Drawable resource, Transition transition) {
                    // Routed through applyDrawable so the base class shows the drawable before the
                    // image listener hears of it.
                    applyDrawable(resource,transition);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    // Unregisters on clear so a cancelled or recycled load stops reporting
                    // progress.
                    syncProgressListener(res, progressListener, false);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    syncProgressListener(res, progressListener, true);
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onLoadStarted(res,null,null);
                    }

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onLoadFailed(errorDrawable,res,null,null);
                    }
                    // After a failure the image listener is removed from the strategy, so reusing
                    // that strategy gives no further callbacks until a new listener is set.
                    strategy.setImageListener(null);
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }

                // Helper, not an override: super.onResourceReady displays the drawable, then the
                // listener is told and detached, and progress tracking for the URL ends.
                public void applyDrawable(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onResourceReady(resource,res,null,null);
                    }
                    strategy.setImageListener(null);
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }
            });

        }else if(strategy!=null && strategy.getTargetType()==2){

            // Type 2 delivers the resource to the image listener without showing it anywhere;
            // unlike the other branches, it leaves the image listener set on the strategy.
            requestBuilder.into(new SimpleTarget() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    syncProgressListener(res, progressListener, true);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    syncProgressListener(res, progressListener, false);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onLoadFailed(errorDrawable,res,null,null);
                    }
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onResourceReady(resource,res,null,null);
                    }
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }
            });

        }else if(strategy!=null && strategy.getTargetType()==3){

            // Type 3 binds the load to any View; the View alone decides nothing, so showing the
            // image is left to the listener.
            requestBuilder.into(new ViewTarget((View) target){
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    syncProgressListener(res, progressListener, true);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    syncProgressListener(res, progressListener, false);
                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    // The resource is cast to Drawable, so this branch expects a default or GIF
                    // request; a BITMAP request delivers a Bitmap, which fails this cast.
                    applyDrawable((Drawable)resource,transition);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onLoadFailed(errorDrawable,res,null,null);
                    }
                    strategy.setImageListener(null);
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }

                // ViewTarget has no default display, so this only forwards the drawable to the
                // listener, detaches it and ends progress tracking.
                public void applyDrawable(Drawable resource, Transition<? super Drawable> transition) {
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onResourceReady(resource,res,null,null);
                    }
                    strategy.setImageListener(null);
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }

            });
        } else if(strategy!=null && strategy.getTargetType()==4){

            // Type 4 fetches the source into Glide's disk cache and delivers it as a File; no view
            // is involved.
            requestBuilder.downloadOnly(new SimpleTarget(){

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    syncProgressListener(res, progressListener, false);
                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    // The download-only request delivers a File, so this cast matches the resource
                    // it receives.
                    applyFile((File) resource,transition);
                }

                public void applyFile(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onResourceReady(resource,res,null,null);
                    }
                    strategy.setImageListener(null);
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    syncProgressListener(res, progressListener, true);
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onLoadStarted(res,null,null);
                    }
                }


                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if(strategy!=null && strategy.getImageListener()!=null){
                        strategy.getImageListener().onLoadFailed(errorDrawable,res,null,null);
                    }
                    strategy.setImageListener(null);
                    if(res instanceof String){
                        ProgressInterceptor.removeListener((String) res);
                    }
                }
            });

        }

    }

    /**
     * The listener is non-null only when res is a String, so the String casts below cannot fail on
     * the calls made in this class.
     */
    private static void syncProgressListener(Object res, ProgressListener listener, boolean register) {
        if (listener == null) {
            return;
        }
        if (register) {
            ProgressInterceptor.addListener((String) res, listener);
        } else {
            ProgressInterceptor.removeListener((String) res);
        }
    }

    @Override
    public boolean isGifDrawable(Object resource) {
        return resource instanceof GifDrawable;
    }

    @Override
    public Bitmap getFirstFrame(Object resource) {
        // A null or non-GIF resource gives null rather than an exception.
        if (resource == null || !(resource instanceof GifDrawable)) {
            return null;
        }
        return ((GifDrawable) resource).getFirstFrame();
    }

    /**
     * Blocks the calling thread until the download finishes; params and strategy are not read.
     * Load failures surface as ExecutionException, and an unsupported context type throws
     * IllegalStateException.
     */
    @Override
    public File getImageFile(Object context, Object url, Object params, HsImageStrategy strategy) throws ExecutionException, InterruptedException {

        RequestManager requestManager;
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            requestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            requestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            requestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException(
                    "context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }

        // SIZE_ORIGINAL on both sides asks for the file at its source size, without downsampling.
        return requestManager.download(url)
                .submit(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                .get();

    }


    private DiskCacheStrategy toDiskCacheStrategy(com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy diskCacheStrategy){

        // AUTOMATIC is returned if no case matches; a null argument throws NullPointerException in
        // the switch.
        DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;

        switch (diskCacheStrategy){
            case ALL:
                strategy = DiskCacheStrategy.ALL;
                break;
            case NONE:
                strategy = DiskCacheStrategy.NONE;
                break;
            case DATA:
                strategy = DiskCacheStrategy.DATA;
                break;
            case RESOURCE:
                strategy = DiskCacheStrategy.RESOURCE;
                break;
            case AUTOMATIC:
                strategy = DiskCacheStrategy.AUTOMATIC;
                break;

        }

        return strategy;

    }

    private DecodeFormat toDecodeFormat(HsImageQuality imageQuality){

        // DEFAULT is returned if no case matches. LOW asks for RGB_565 at 2 bytes per pixel
        // instead of 4 for ARGB_8888, so a 100×100 image takes 20,000 bytes rather than 40,000.
        DecodeFormat decodeFormat = DecodeFormat.DEFAULT;

        switch (imageQuality){
            case LOW:
                decodeFormat = DecodeFormat.PREFER_RGB_565;
                break;
            case DEFAULT:
                decodeFormat = DecodeFormat.DEFAULT;
                break;
            case HIGH:
                decodeFormat = DecodeFormat.PREFER_ARGB_8888;
                break;

        }

        return decodeFormat;

    }

}

/*
 * Floating entrance shown inside a host container, built from a GIF, a plain bitmap or a Lottie
 * animation fetched from the entrance url. generateEntryView sizes the view and starts an
 * asynchronous load. Each loader builds its view on the handler thread, stores it in entryView,
 * reports status and calls reportLoaded. The reportLoaded override puts entryView into the
 * container once ready is set and starts impression tracking. Position, show and hide requests run
 * on the host activity's UI thread through an OverlayLayoutController, which is created on first
 * use from the context and container. Clicking any built view goes through openEntrance.
 */
package com.prirato.sdk.core.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.prirato.base.event.IntStat;
import com.prirato.sdk.core.activity.EntranceActivity;
import com.prirato.sdk.core.cache.DiskCache;
import com.prirato.sdk.core.common.EventReporter;
import com.prirato.sdk.core.common.ImageCacheManager;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.component.ImpressionCallback;
import com.prirato.sdk.core.component.EntryImpressionTracker;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.EntranceInfo;
import com.prirato.sdk.core.overlay.LayoutOffsetTask;
import com.prirato.sdk.core.overlay.OverlayLayoutController;
import com.prirato.sdk.core.overlay.UnityHideTask;
import com.prirato.sdk.core.overlay.UnityPositionTask;
import com.prirato.sdk.core.overlay.UnityPositionXYTask;
import com.prirato.sdk.core.overlay.UnityShowTask;
import com.prirato.sdk.core.util.SceneUtils;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class FloatScene extends DefaultScene {

    /**
     * Created on first use by getUnityHolder. hideUnity reads it directly and does nothing while
     * it is null.
     */
    public OverlayLayoutController unityHolder;
    /**
     * Set by whichever loader succeeds. reportLoaded adds it to the container using
     * entryLayoutParams.
     */
    public View entryView;
    public ViewGroup.LayoutParams entryLayoutParams;
    /**
     * Entry size in dp from setUnitySize. It is used only when both width and height are positive.
     */
    public int unityWidth;
    public int unityHeight;

    public FloatScene(Context context, String appEntryId, ViewGroup container) {
        super(context, appEntryId, container);
    }

    // 获取悬浮位置控制器
    public final OverlayLayoutController getUnityHolder() {
        // The context is cast to Activity, so this scene must be built with an Activity context.
        // The controller is then reused for every later position, show and hide call.
        if (unityHolder == null) {
            unityHolder = new OverlayLayoutController((Activity) context, getContainer());
        }
        return unityHolder;
    }

    // 加载图片，默认最多尝试3次
    public int retryCount = 0;
    /**
     * Fetches the bitmap on a new background thread and caches it on disk under its url, ignoring
     * cache write failures. It then builds a click-through ImageView on the handler thread.
     */
    public final void loadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = SceneUtils.loadBitmap(url);
                if (bitmap != null) {
                    // The image cache is initialized lazily when first needed, both here and in
                    // generateEntryView.
                    if (!ImageCacheManager.getInstance().initialized) {
                        ImageCacheManager.getInstance().init(context);
                    }
                    DiskCache diskCache = ImageCacheManager.getInstance().diskCache;
                    if (diskCache != null) {
                        try {
                            diskCache.put(url, bitmap);
                        } catch (Exception ignored) { }
                    }
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView entryImage = new ImageView(getContext());
                            entryImage.setImageBitmap(bitmap);
                            entryImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            entryImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openEntrance(FloatScene.this);
                                }
                            });
                            entryView = entryImage;
                            FloatScene.this.statusCallback.status(true, "");
                            reportLoaded();
                        }
                    });
                }
                else if (retryCount < 3) {
                    // Retry trace: failures with retryCount at 0, 1 and 2 each start a new thread.
                    // Counting the first try, four loads run before code 2006 is reported once
                    // retryCount reaches 3.
                    retryCount++;
                    loadImage(url);
                }
                else {
                    FloatScene.this.statusCallback.status(false, String.valueOf(2006));
                    reportLoaded();
                }
            }
        }).start();
    }

    /**
     * Always returns null. Only styles 2 and 3 start a load. A missing activity info, a missing
     * entrance or any other style starts nothing and reports no status.
     */
    @Override
    public View generateEntryView() {
        Logger.logDebug(tag, "begin to fetch float view");
        ActivityInfo information = getActivityInfo();
        if (information != null) {
            final EntranceInfo entranceInfo = information.entranceInfo;
            if (entranceInfo != null) {
                // Sizes are in dp and converted to pixels. setUnitySize(80, 60) gives an 80x60 dp
                // entry, while (80, 0) falls back to filling the container. setUnitySize must be
                // called before loading to take effect.
                if (unityWidth > 0 && unityHeight > 0) {
                    entryLayoutParams = new ViewGroup.LayoutParams(SceneUtils.dpToPx(context, unityWidth), SceneUtils.dpToPx(context, unityHeight));
                }
                else {
                    entryLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                switch (entranceInfo.style) {
                    // Style 2: a cached file for the url is shown directly. Otherwise
                    // GifDownloadTask is started with this scene and the url on a new thread. An
                    // empty url reports 2007.
                    case 2:
                        final String url = entranceInfo.url;
                        if (!TextUtils.isEmpty(url)) {
                            if (!ImageCacheManager.getInstance().initialized) {
                                ImageCacheManager.getInstance().init(context);
                            }
                            DiskCache diskCache = ImageCacheManager.getInstance().diskCache;
                            File imageFile;
                            if (diskCache != null) {
                                // Any failure while looking up the cached file is treated as a
                                // cache miss.
                                try {
                                    imageFile = diskCache.getFile(url);
                                } catch (Exception e) {
                                    imageFile = null;
                                }
                            }
                            else {
                                imageFile = null;
                            }
                            if (imageFile != null) {
                                showGif(imageFile);
                            }
                            else {
                                new Thread(new GifDownloadTask(this, url)).start();
                            }
                        } else {
                            this.statusCallback.status(false, String.valueOf(2007));
                            reportLoaded();
                        }
                        break;
                    // Style 3: a Lottie JSON animation from the url. It is set up inside a
                    // runnable posted to the handler because it creates a view.
                    case 3:
                        final String jsonLottieUrl = entranceInfo.url;
                        if (!TextUtils.isEmpty(jsonLottieUrl)) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final LottieAnimationView lottieAnimationView = new LottieAnimationView(getContext());
                                        // The task reports asynchronously through the success or
                                        // failure listener below. Both end in reportLoaded, with
                                        // code 2005 on a null result or a failure.
                                        final LottieTask<LottieComposition> lottieTask = LottieCompositionFactory.fromUrl(getContext(), jsonLottieUrl);
                                        lottieTask.addListener(new LottieListener<LottieComposition>() {
                                            @Override
                                            public void onResult(LottieComposition result) {
                                                if (result != null) {
                                                    lottieAnimationView.setComposition(result);
                                                    lottieAnimationView.playAnimation();
                                                    // The view loops forever once its composition is
                                                    // set.
                                                    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                                                    lottieAnimationView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            openEntrance(FloatScene.this);
                                                        }
                                                    });
                                                    entryView = lottieAnimationView;
                                                    FloatScene.this.statusCallback.status(true, "");
                                                } else {
                                                    FloatScene.this.statusCallback.status(false, String.valueOf(2005));
                                                }
                                                reportLoaded();
                                            }
                                        });
                                        lottieTask.addFailureListener(new LottieListener<Throwable>() {
                                            @Override
                                            public void onResult(Throwable result) {
                                                FloatScene.this.statusCallback.status(false, String.valueOf(2005));
                                                reportLoaded();
                                            }
                                        });
                                    } catch (Exception | Error e) {
                                        // Errors are caught as well, so a failure while creating
                                        // the view or the task still reports 2005 and finishes
                                        // loading.
                                        FloatScene.this.statusCallback.status(false, String.valueOf(2005));
                                        reportLoaded();
                                    }
                                }
                            });
                        } else {
                            this.statusCallback.status(false, String.valueOf(2007));
                            reportLoaded();
                        }
                        break;
                }
            }
        }
        // The entry view goes into the container once it has loaded (reportLoaded).
        return null;
    }

    /**
     * Only stores the dp size. It takes effect the next time generateEntryView builds
     * entryLayoutParams.
     */
    public void setUnitySize(int unityWidth, int unityHeight) {
        this.unityWidth = unityWidth;
        this.unityHeight = unityHeight;
    }

    /**
     * Each position overload logs the request and queues a task on the host activity's UI thread,
     * creating the controller if needed. This overload passes only the position value.
     */
    public void setUnityPosition(int position) {
        Logger.logDebug(tag, "setUnityPosition: " + SceneUtils.describePosition(position));
        OverlayLayoutController holder = getUnityHolder();
        holder.activity.runOnUiThread(new UnityPositionTask(holder, position));
    }

    /**
     * Passes explicit x and y values instead of a position value.
     */
    public void setUnityPosition(int xPos, int yPos) {
        Logger.logDebug(tag, "setUnityPosition: " + "(" + xPos + ", " + yPos + ")");
        OverlayLayoutController holder = getUnityHolder();
        holder.activity.runOnUiThread(new UnityPositionXYTask(holder, xPos, yPos));
    }

    /**
     * Combines a position value with x and y offsets, which are applied by LayoutOffsetTask.
     */
    public void setUnityPosition(int position, int xOffset, int yOffset) {
        Logger.logDebug(tag, "setUnityPosition: " + SceneUtils.describePosition(position) + "(" + xOffset + ", " + yOffset + ")");
        OverlayLayoutController holder = getUnityHolder();
        holder.activity.runOnUiThread(new LayoutOffsetTask(holder, position, xOffset, yOffset));
    }

    public void loadUnity() {
        Logger.logDebug(tag, "loadUnity");
        super.load();
    }

    /**
     * Creates the controller if needed, so showing works even before any position call.
     */
    public void showUnity() {
        Logger.logDebug(tag, "showUnity");
        OverlayLayoutController holder = getUnityHolder();
        holder.activity.runOnUiThread(new UnityShowTask(holder));
    }

    public void hideUnity() {
        Logger.logDebug(tag, "hideUnity");
        // Reads the field instead of calling getUnityHolder, so hiding before any show or position
        // call does nothing rather than creating a controller.
        OverlayLayoutController holder = unityHolder;
        if (holder != null) {
            holder.activity.runOnUiThread(new UnityHideTask(holder));
        }
    }

    /**
     * Shared by every loader's click listener. It logs the click through reportClick and stat
     * 1009, then passes the scene to EntranceActivity through its static field. Unlike EnterScene,
     * it has no fallback context, and start failures are only logged.
     */
    public static void openEntrance(FloatScene scene) {
        scene.reportClick();
        IntStat.reportEvent(1009, "ox_sdk_scene_entrance_click", "", SceneUtils.buildReportParams(scene.getAppEntryId(), scene.getActivityInfo()));
        try {
            EntranceActivity.scene = scene;
            EntranceActivity.start(scene.getContext());
        } catch (Exception e) {
            Logger.logDebug("fuck", "the error is " + e.toString());
            e.printStackTrace();
        }
    }

    public final void showGif(final File gifFile) {
        try {
            // The view is created on the calling thread, which may be a download thread, while its
            // content and listener are set on the handler thread. The catch below covers only
            // creation and posting, not failures inside the posted runnable.
            final GifImageView gifImageView = new GifImageView(context);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    gifImageView.setImageURI(Uri.fromFile(gifFile));
                    gifImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openEntrance(FloatScene.this);
                        }
                    });
                    entryView = gifImageView;
                    FloatScene.this.statusCallback.status(true, "");
                    reportLoaded();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Code 2012 is reported when creating the view or posting the runnable throws.
            FloatScene.this.statusCallback.status(false, String.valueOf(2012));
            reportLoaded();
        }
    }

    /**
     * Also called on the failure paths. The view is attached only when the base class has set
     * ready. The container is cleared first, so a reload replaces the old entry view instead of
     * stacking a second one.
     */
    @Override
    public void reportLoaded() {
        super.reportLoaded();
        if (ready) {
            getContainer().removeAllViews();
            getContainer().addView(entryView, entryLayoutParams);
            final ViewGroup container = getContainer();
            // A new tracker is created for each attach. A visible impression logs stat 1008 and
            // the entrance event with the activity label, which needs activity info to be present,
            // then sets impressionReported.
            final EntryImpressionTracker impressionTracker = new EntryImpressionTracker(getContext());
            impressionTracker.track(container, new ImpressionCallback() {
                @Override
                public void onHide() {
                }

                @Override
                public void onImpression(boolean isImp) {
                    if (isImp) {
                        IntStat.reportEvent(1008, "ox_sdk_scene_entrance_imp", "", SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo()));
                        EventReporter.reportEvent(getContext(), "ox_sdk_scene_entrance_imp", getAppEntryId(), getActivityInfo().label);
                        impressionTracker.impressionReported = true;
                    }
                }
            });
        }
    }
}

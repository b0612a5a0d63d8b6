package com.appyet.context;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;

import api.ForumManager;
import model.ForumState;
import util.FileCache;

/**
 * The application: starts the image loader and the file cache, and holds the managers every screen
 * reads.
 */
public class ApplicationContext extends Application {

    public Settings settings;
    public ThemeManager themeManager;
    public ModuleManager moduleManager;
    public CredentialManager credentialManager;
    public ForumManager forumManager;
    public ForumState forumState;
    public BannerManager bannerManager;
    public Analytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without native code or native memory, so images load where Fresco's native libraries
        // can't.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        FileCache.init(this);
        settings = new Settings(this);
        themeManager = new ThemeManager(settings);
        moduleManager = new ModuleManager(this);
        credentialManager = new CredentialManager(this);
        forumManager = new ForumManager(this);
        forumState = new ForumState();
        bannerManager = new BannerManager();
        analytics = new Analytics();
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Where a media item's own thumbnail is kept, by its name, in the app's cache. */
    public String getThumbnailUrl(String name) {
        return Uri.fromFile(new File(new File(getCacheDir(), "thumbnails"), name)).toString();
    }
}

/*
 * Loads /config.properties into PropertiesConfig when the process starts. It also hands out one
 * SoundPlayer2, created on first use and shared by all callers, plus a new BitmapLoader on every
 * call.
 */
package com.dorlavia.windmill;

import android.content.Context;

import unnamed.BitmapLoader;
import unnamed.PropertiesConfig;
import unnamed.SoundPlayer2;

public class Application extends android.app.Application {
    private SoundPlayer2 soundPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        PropertiesConfig.getInstance().load("/config.properties");
    }

    public static SoundPlayer2 getSoundPlayer(Context context) {
        // The cast throws unless the manifest declares this class as the application; keeping the
        // player on that single object is what makes it shared.
        Application application = (Application) context.getApplicationContext();
        // Only the first call creates the player and loads its sounds; later calls reuse it.
        if (application.soundPlayer == null) {
            application.soundPlayer = new SoundPlayer2(application);
            application.soundPlayer.loadSounds();
        }
        return application.soundPlayer;
    }

    public static BitmapLoader getBitmapLoader(Context context) {
        // Bound to the application context, so the loader never holds a caller's activity.
        return new BitmapLoader(context.getApplicationContext());
    }
}

/*
 * Reads three boolean settings from resources in the constructor: useColorLogo goes into a static
 * field and the other two into a Config. One Handler bound to the main Looper queues Runnables
 * onto the main thread.
 */
package flipboard.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import flipboard.app.R;

/**
 * Holds the app's settings, read from res/values/config.xml when the app starts, and runs work on
 * the main thread.
 */
public class FlipboardManager {
    public static FlipboardManager instance;
    /**
     * Static, so each new manager overwrites it from resources, and code may set it directly
     * afterwards.
     */
    public static boolean useColorLogo;
    public final Config config;
    /**
     * Bound to the main Looper at construction, so post from any thread runs the work on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FlipboardManager(Context context) {
        Resources res = context.getResources();
        useColorLogo = res.getBoolean(R.bool.use_color_logo);
        config = new Config();
        config.alwaysShowFollowingCount = res.getBoolean(R.bool.always_show_following_count);
        config.useGenericFollowPrompt = res.getBoolean(R.bool.use_generic_follow_prompt);
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static class Config {
        public boolean alwaysShowFollowingCount;
        public boolean useGenericFollowPrompt;

        public boolean alwaysShowFollowingCount() {
            return alwaysShowFollowingCount;
        }

        public boolean useGenericFollowPrompt() {
            return useGenericFollowPrompt;
        }
    }
}

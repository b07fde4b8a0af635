package flipboard.app;

import android.app.Application;

import flipboard.service.FlipboardManager;

/**
 * The application; makes the FlipboardManager when the app starts.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FlipboardManager.instance = new FlipboardManager(this);
    }
}

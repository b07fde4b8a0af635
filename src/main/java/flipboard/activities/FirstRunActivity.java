package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;

/**
 * The launcher activity: shows the cover; swiping up on it shows the topic picker.
 */
public class FirstRunActivity extends Activity {
    private GestureDetector swipeDetector;
    private boolean pickerShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_run_screen);
        swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // An upward swipe on the cover opens the topic picker
                if (!pickerShown && -velocityY > Math.abs(velocityX)) {
                    pickerShown = true;
                    setContentView(R.layout.category_picker);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        swipeDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void onOpenLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * The terms text holds a link to the terms and one to the privacy policy; each opens its page.
     */
    public static void setTOSLinks(ViewGroup layout) {
        TextView terms = layout.findViewById(R.id.first_launch_terms);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

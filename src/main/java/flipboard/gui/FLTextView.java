package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, inflated from layouts.
 */
public class FLTextView extends TextView {
    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

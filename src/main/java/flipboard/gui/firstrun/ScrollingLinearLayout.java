package flipboard.gui.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical list of the cover's topic rows. The size its parent gives it is the viewport; it lays
 * itself out as tall as its rows, so the rows below the visible part show while the cover moves it up.
 */
public class ScrollingLinearLayout extends LinearLayout {
    int viewportWidth;
    int viewportHeight;

    public ScrollingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewportWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewportHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}

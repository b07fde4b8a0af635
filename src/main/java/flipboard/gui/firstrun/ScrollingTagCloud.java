/*
 * Builds the first-run cover: an optional color logo, a sign-in line whose trailing login word
 * opens the login screen, three pulsing chevrons, and a backdrop of topic-name rows that scrolls
 * upward without end. Most setup happens in onFinishInflate, but the rows and the scroll animation
 * wait for the first global layout, when the list's viewport size is known. The looping animators
 * are kept in fields so that onDetachedFromWindow can cancel them.
 */
package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

/**
 * The animated topic cloud background and the sign-in link of the first run screen.
 * The list of rows is scrolled upwards endlessly.
 */
public class ScrollingTagCloud extends FrameLayout {
    /**
     * Set once the first row has been measured; that row's height is then reused for every later
     * row.
     */
    boolean measured = false;
    int rowHeight;
    /**
     * Height of one six-row block of words, which is the distance each scroll pass travels.
     */
    int scrollRange;
    /**
     * Topic names split on commas from a string resource. The row builder reads indexes 0 through
     * 29, so the list needs at least 30 entries.
     */
    String[] topics;
    ObjectAnimator scrollAnimator;
    private ObjectAnimator chevronAnimator1;
    private ObjectAnimator chevronAnimator2;
    private ObjectAnimator chevronAnimator3;

    /**
     * An instance built in code fills itself from the first-run screen layout, while the XML
     * constructor adds no children of its own.
     */
    public ScrollingTagCloud(Context context) {
        super(context);
        inflate(getContext(), R.layout.first_run_screen, this);
    }

    public ScrollingTagCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (FlipboardManager.useColorLogo) {
            ((ImageView) findViewById(R.id.first_launch_flipboard_logo)).setImageResource(R.drawable.f_logo_color);
        }

        topics = FlipboardApplication.instance.getString(R.string.topics_cloud_list).split(",");

        final ScrollingLinearLayout list = findViewById(R.id.scrolling_linear_layout);
        final ViewGroup coverPageForegroundLayout = findViewById(R.id.cover_page_foreground_layout);

        final FLTextView signIn = coverPageForegroundLayout.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
        final Context context = getContext();
        String loginInstructionsText = FlipboardApplication.instance.getString(R.string.first_launch_swipe_up_or_sign_in);
        String login = FlipboardApplication.instance.getString(R.string.login_button);
        String loginDisplayString = Format.format(loginInstructionsText, login);
        SpannableString loginText = new SpannableString(loginDisplayString);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Open the login screen
                FirstRunActivity activity = (FirstRunActivity) context;
                // The hosting context must be a FirstRunActivity, or this cast throws when the
                // link is tapped.
                activity.onOpenLogin();
            }
        };
        // The login word is taken to be the tail of the formatted text. For example, with a
        // 30-character text and a 6-character login word, characters 24 to 30 are colored and
        // linked.
        int loginTextStart = loginDisplayString.length() - login.length();
        loginText.setSpan(new ForegroundColorSpan(FlipboardApplication.instance.getResources().getColor(R.color.text_link_blue)), loginTextStart, loginTextStart + login.length(), 0);
        loginText.setSpan(clickableSpan, loginTextStart, loginTextStart + login.length(), 0);
        // LinkMovementMethod is what lets the clickable span receive taps inside the text.
        signIn.setMovementMethod(LinkMovementMethod.getInstance());
        signIn.setText(loginText, TextView.BufferType.SPANNABLE);
        // A tap anywhere on the line, not only on the link, is forwarded to the span and opens the
        // login screen.
        signIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickableSpan.onClick(v);
            }
        });
        FirstRunActivity.setTOSLinks(coverPageForegroundLayout);
        ImageView chevron1 = coverPageForegroundLayout.findViewById(R.id.chevron1);
        ImageView chevron2 = coverPageForegroundLayout.findViewById(R.id.chevron2);
        ImageView chevron3 = coverPageForegroundLayout.findViewById(R.id.chevron3);
        // The delays of 1800, 1500 and 1200 ms start the third chevron first, then the others 300
        // ms apart.
        chevronAnimator1 = startChevronAnimation(chevron1, 1800);
        chevronAnimator2 = startChevronAnimation(chevron2, 1500);
        chevronAnimator3 = startChevronAnimation(chevron3, 1200);

        // Create the rows of topic words after the layout has been measured
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once so that later layout passes do not add another
                // set of rows.
                list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                // Populate the list by repeating the words until it is twice the visible height
                int targetListHeight = 2 * list.viewportHeight;
                int heightSoFar = 0;
                // The six-row block of words repeats until the rows reach twice the viewport
                // height. For example, a viewport of 800 px and rows of 100 px give a target of
                // 1600, so 16 rows are added: two full blocks and four rows of a third, with the
                // break ending the inner loop.
                while (heightSoFar < targetListHeight) {
                    for (int row = 0; row < 6; row++) {
                        // Row r shows topics 5r to 5r + 4, so the six rows together cover topics 0
                        // to 29.
                        int index = 5 * row;
                        LinearLayout listRow = (LinearLayout) layoutInflater.inflate(R.layout.topic_cloud_list_row, null);
                        for (int column = 0; column < 5; column++) {
                            FLTextView textView = (FLTextView) layoutInflater.inflate(R.layout.topic_cloud_item, listRow, false);
                            listRow.addView(textView);
                            textView.setText(topics[index + column]);
                        }
                        if (!measured) {
                            // All rows should be the same size, so we'll only measure the first row and reuse the dimension
                            measured = true;
                            listRow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            rowHeight = listRow.getMeasuredHeight();
                        }
                        list.addView(listRow);
                        heightSoFar += rowHeight;
                        if (heightSoFar >= targetListHeight) {
                            break;
                        }
                    }
                }
                scrollRange = 6 * rowHeight;

                // Drifting cloud animation for the text of topic names
                scrollAnimator = ObjectAnimator.ofFloat(list, "y", list.getTop(), -1 * scrollRange);
                scrollAnimator.setInterpolator(new LinearInterpolator());
                scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scrollAnimator.setDuration(15 * 1000);
                scrollAnimator.setStartDelay(500);
                // setFrameDelay is a static setting, so it applies to every ValueAnimator in the
                // process, not only this one.
                ValueAnimator.setFrameDelay(0);
                scrollAnimator.start();

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverPageForegroundLayout.getLayoutParams();
                // The foreground covers only the visible viewport, not the doubled list below it.
                params.height = list.viewportHeight;
                coverPageForegroundLayout.requestLayout();

                GradientDrawable gradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.cover_page_gradient, null);
                // The gradient is centered horizontally and a fifth of the way down. Its radius is
                // half the viewport width plus 50 px, for example 590 for a viewport 1080 px wide.
                gradientDrawable.setGradientCenter(0.5f, 0.2f);
                gradientDrawable.setGradientRadius(list.viewportWidth / 2 + 50);
                gradientDrawable.setSize(list.viewportWidth, list.viewportHeight);
                coverPageForegroundLayout.setBackgroundDrawable(gradientDrawable);
            }
        });
    }

    /**
     * Pulses alpha between 0.1 and 0.7, one second each way, reversing forever after the given
     * delay. The started animator is returned so it can be cancelled later.
     */
    private static ObjectAnimator startChevronAnimation(ImageView control, long delay) {
        control.setAlpha(0.1f);
        ObjectAnimator alphaPulse = ObjectAnimator.ofFloat(control, "alpha", 0.1f, 0.7f);
        alphaPulse.setInterpolator(new AccelerateInterpolator());
        alphaPulse.setDuration(1000);
        alphaPulse.setRepeatCount(ValueAnimator.INFINITE);
        alphaPulse.setRepeatMode(ValueAnimator.REVERSE);
        alphaPulse.setStartDelay(delay);
        alphaPulse.start();
        return alphaPulse;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator(scrollAnimator);
        cancelAnimator(chevronAnimator1);
        cancelAnimator(chevronAnimator2);
        cancelAnimator(chevronAnimator3);
    }

    /**
     * scrollAnimator stays null if the view is detached before its first layout, which is why the
     * null check is needed.
     */
    private static void cancelAnimator(ObjectAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }
}

/*
 * Robolectric tests drive FirstRunActivity from the animated cover through the topic picker. They
 * check the logo setting, the sign-in and legal links, the upward swipe, how picks change the
 * buttons and text, and how the children of picked topics are loaded. Helpers start the activity,
 * advance the main looper in 20 ms frames, and send a three-event swipe through the window's decor
 * view. Other helpers find a tag by adapter row and check the picker's button and text states.
 */
package flipboard.gui.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FirstRunActivityTest {

    @Test
    public void coverDriftsRowsOfTopicsAndStopsWhenLeft() {
        // Frames then run only as the clock moves, so the endless animators can be watched.
        ShadowChoreographer.setPaused(true);
        ActivityController<FirstRunActivity> controller = Robolectric.buildActivity(FirstRunActivity.class).setup();
        FirstRunActivity activity = controller.get();
        // 100 frames of 20 ms move the paused clock two seconds, long enough for the drift to have
        // moved the list.
        runFrames(100);
        ScrollingLinearLayout list = activity.findViewById(R.id.scrolling_linear_layout);
        ScrollingTagCloud cover = (ScrollingTagCloud) list.getParent();
        String[] words = activity.getString(R.string.topics_cloud_list).split(",");
        // The rows together must span at least twice the height the parent offered as viewport.
        assertTrue(list.getChildCount() * cover.rowHeight >= 2 * list.viewportHeight);
        // ScrollingLinearLayout measures its height as unspecified, so its height is exactly the
        // rows stacked, with nothing cut to the viewport.
        assertEquals(list.getChildCount() * cover.rowHeight, list.getHeight());
        for (int row = 0; row < list.getChildCount(); row++) {
            LinearLayout listRow = (LinearLayout) list.getChildAt(row);
            assertEquals(5, listRow.getChildCount());
            // Words repeat in groups of five with a cycle of six rows. For row 7, row % 6 is 1, so
            // its fifth tag is words[5 * 1 + 4], words[9].
            assertEquals(words[5 * (row % 6) + 4], ((TextView) listRow.getChildAt(4)).getText().toString());
        }
        assertEquals(R.drawable.f_logo, shadowOf(((ImageView) activity.findViewById(R.id.first_launch_flipboard_logo)).getDrawable()).getCreatedFromResId());
        View foreground = activity.findViewById(R.id.cover_page_foreground_layout);
        // The foreground overlay matches the viewport, not the taller list behind it.
        assertEquals(list.viewportHeight, foreground.getHeight());
        assertTrue(foreground.getBackground() instanceof GradientDrawable);
        float listY = list.getY();
        View chevron = activity.findViewById(R.id.chevron3);
        float chevronAlpha = chevron.getAlpha();
        // A negative y shows the list has already drifted upward.
        assertTrue(listY < 0);
        assertTrue(chevronAlpha > 0.1f);

        // Once the activity is torn down, ten more frames must leave position and alpha exactly as
        // they were, so the animators must stop with it.
        controller.pause().stop().destroy();
        runFrames(10);
        assertEquals(listY, list.getY(), 0);
        assertEquals(chevronAlpha, chevron.getAlpha(), 0);
    }

    @Test
    public void colorLogoWhenTheSettingAsks() {
        // Robolectric builds the application, and with it the manager, before the test body runs,
        // so this overrides the value read from resources.
        FlipboardManager.useColorLogo = true;
        ImageView logo = start().findViewById(R.id.first_launch_flipboard_logo);
        assertEquals(R.drawable.f_logo_color, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signInOpensLoginOnTheWordAndBesideIt() {
        FirstRunActivity activity = start();
        TextView signIn = activity.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
        Spanned text = (Spanned) signIn.getText();
        // Takes the first clickable span; the text must hold at least one, or indexing throws.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Sign in", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(signIn);
        // getNextStartedActivity removes the intent it returns, so the next check sees only a
        // newly started one.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // performClick goes to the view's own click listener, not the span, so a tap beside the
        // words must open login too.
        signIn.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        FirstRunActivity activity = start();
        TextView terms = activity.findViewById(R.id.first_launch_terms);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) terms.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // Exactly two links, one for the terms and one for the privacy policy. Each must start a
        // VIEW intent whose data is its own URL.
        assertEquals(2, links.length);
        for (URLSpan link : links) {
            link.onClick(terms);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link.getURL(), intent.getDataString());
        }
    }

    @Test
    public void swipeUpOpensThePickerWithRowsOfTopics() {
        FirstRunActivity activity = start();
        // A downward swipe has positive velocityY, so the fling check fails, the cover stays, and
        // no picker list exists yet.
        swipe(activity, 100, 400);
        assertNull(activity.findViewById(R.id.category_picker_list));
        ListView list = swipeUp(activity);
        CategoryPickerAdapter adapter = (CategoryPickerAdapter) list.getAdapter();
        assertTrue(adapter.getCount() > 1);
        for (int row = 0; row < list.getChildCount(); row++) {
            TopicRollup rollup = adapter.getItem(row);
            // Only bound rows, the visible children, are checked. Each holds at most four topics,
            // and its first title must be on its first tag.
            assertTrue(rollup.topics.size() <= 4);
            assertEquals(rollup.topics.get(0).title, tag(list, row, R.id.topic_1).getText().toString());
        }
    }

    @Test
    public void pickingTopicsUpdatesButtonsAndFollowingText() {
        ListView list = swipeUp(start());
        CategoryPickerCloud picker = (CategoryPickerCloud) list.getParent();
        tag(list, 0, R.id.topic_1).performClick();
        assertTrue(tag(list, 0, R.id.topic_1).isSelected());
        // With fewer than three picks, confirm reads OK and the text counts the picks, singular
        // for one.
        assertTexts(picker, "OK", "Following 1 topic");
        tag(list, 0, R.id.topic_2).performClick();
        assertTexts(picker, "OK", "Following 2 topics");
        assertMuted(picker);
        tag(list, 0, R.id.topic_3).performClick();
        // The third pick reaches minTopicCount: praise replaces the count, and the continue button
        // gets a round background and dark text.
        assertTexts(picker, "OK", "Great picks!");
        assertEquals(R.drawable.paperbutton_round, shadowOf(picker.continueButton.getBackground()).getCreatedFromResId());
        assertEquals(picker.getResources().getColor(R.color.gray_dark), picker.continueButton.getCurrentTextColor());
        tag(list, 0, R.id.topic_3).performClick();
        // Dropping back below three restores the count and the muted continue button.
        assertTexts(picker, "OK", "Following 2 topics");
        assertMuted(picker);
        tag(list, 0, R.id.topic_2).performClick();
        tag(list, 0, R.id.topic_1).performClick();
        // With no picks, confirm reads Cancel and the prompt asks for all three.
        assertTexts(picker, "Cancel", "Follow 3 more topics to continue");
    }

    @Test
    public void followingTextObeysTheConfig() {
        // Set on the manager the application built, before the picker exists.
        FlipboardManager.instance.config.alwaysShowFollowingCount = true;
        FlipboardManager.instance.config.useGenericFollowPrompt = true;
        ListView list = swipeUp(start());
        CategoryPickerCloud picker = (CategoryPickerCloud) list.getParent();
        for (int id : new int[] {R.id.topic_1, R.id.topic_2, R.id.topic_3}) {
            tag(list, 0, id).performClick();
        }
        assertTexts(picker, "OK", "Following 3 topics");
        for (int id : new int[] {R.id.topic_1, R.id.topic_2, R.id.topic_3}) {
            tag(list, 0, id).performClick();
        }
        // The generic prompt replaces the count of topics still needed.
        assertTexts(picker, "Cancel", "Follow some topics you like");
    }

    @Test
    public void nearingTheEndAddsChildrenOfPickedTopicsOnce() {
        ListView list = swipeUp(start());
        CategoryPickerAdapter adapter = (CategoryPickerAdapter) list.getAdapter();
        // The first load fills up to 22 topics: five rows of four and one of two.
        int loaded = 0;
        // Rows 1 to 6 follow the seeded first row and must total 22 topics.
        for (int row = 1; row <= 6; row++) {
            loaded += adapter.getItem(row).topics.size();
        }
        assertEquals(22, loaded);
        // Both picks offer their three children in the next load: a row of four and one of two.
        Set<String> children = new HashSet<String>();
        // Gathers the children of row 0's first two topics, which the next two clicks pick.
        for (int topic = 0; topic < 2; topic++) {
            for (TopicInfo child : adapter.getItem(0).topics.get(topic).children) {
                children.add(child.remoteid);
            }
        }
        tag(list, 0, R.id.topic_1).performClick();
        tag(list, 0, R.id.topic_2).performClick();
        // Three children from each pick make six, so the last two rows must hold four and two of
        // exactly those ids.
        int rows = scrollToEnd(list);
        assertEquals(4, adapter.getItem(rows - 2).topics.size());
        Set<String> lastRows = new HashSet<String>();
        for (int row = rows - 2; row < rows; row++) {
            for (TopicInfo topic : adapter.getItem(row).topics) {
                lastRows.add(topic.remoteid);
            }
        }
        assertEquals(children, lastRows);
        Set<String> ids = new HashSet<String>();
        int topics = 0;
        for (int row = 0; row < rows; row++) {
            for (TopicInfo topic : adapter.getItem(row).topics) {
                ids.add(topic.remoteid);
                topics++;
            }
        }
        // Equal counts mean no remoteid appears twice anywhere in the list.
        assertEquals(topics, ids.size());
        // Picking it again offers no child a second time.
        list.setSelection(0);
        // Idling lets the scroll finish and row 0 bind again before its tags are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tag(list, 0, R.id.topic_1).performClick();
        // Deselecting and then reselecting topic_1 must add no rows, since its children are
        // already shown.
        tag(list, 0, R.id.topic_1).performClick();
        assertEquals(rows, scrollToEnd(list));
    }

    private static FirstRunActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(FirstRunActivity.class).setup().get();
    }

    private static void runFrames(int count) {
        for (int i = 0; i < count; i++) {
            // Each step moves the main looper and clock on by 20 ms, so count frames cover count ×
            // 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * x stays at 160, so horizontal velocity is zero and the vertical direction alone decides the
     * fling. The decor view hands each event to the activity's dispatchTouchEvent, where the
     * gesture detector sees it.
     */
    private static void swipe(FirstRunActivity activity, float fromY, float toY) {
        View decor = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, fromY, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 160, (fromY + toY) / 2, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 160, toY, 0));
        // Runs work posted during the gesture, such as a layout swap, before the caller checks
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView swipeUp(FirstRunActivity activity) {
        // y falls from 400 to 100, an upward swipe. The returned list is null if the picker did
        // not open.
        swipe(activity, 400, 100);
        return activity.findViewById(R.id.category_picker_list);
    }

    private static int scrollToEnd(ListView list) {
        // Row by row, as a user scrolls, so every row is bound.
        for (int row = list.getLastVisiblePosition(); row < list.getAdapter().getCount(); row++) {
            list.setSelection(row);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter().getCount();
    }

    private static TextView tag(ListView list, int row, int id) {
        // getChildAt counts only visible children, so the adapter row is offset by the first
        // visible position. A row scrolled off screen has no child view.
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
    }

    private static void assertTexts(CategoryPickerCloud picker, String confirm, String following) {
        assertEquals(confirm, picker.confirmButton.getText().toString());
        assertEquals(following, picker.followingText.getText().toString());
    }

    private static void assertMuted(CategoryPickerCloud picker) {
        assertEquals(picker.getResources().getColor(R.color.gray_medium), picker.continueButton.getCurrentTextColor());
        // Muted means medium grey text on a ColorDrawable whose colour is 0, fully transparent.
        assertEquals(0, ((ColorDrawable) picker.continueButton.getBackground()).getColor());
    }
}

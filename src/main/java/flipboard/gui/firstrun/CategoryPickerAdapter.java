/*
 * Supplies the rows of the first-run topic picker, each row showing up to four selectable topic
 * tags from one TopicRollup. getView binds and animates rows and records which topics have been
 * shown. Near the end of the list it queues children of recent picks plus more unused topics,
 * shuffles them, and posts a task that groups them in fours and appends them as new rows.
 * clickListener toggles a topic in the cloud's selection and in selectionHistory, then updates the
 * cloud's confirm button, status text and continue button to match the new count.
 */
package flipboard.gui.firstrun;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.SelectableTopicTagView;
import flipboard.gui.TopicClickListener;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Stack;

final class CategoryPickerAdapter extends ArrayAdapter<TopicRollup> {
    /**
     * One listener is shared by every tag view in every row. A click toggles the topic: if
     * selectedTopics holds it, it is removed, otherwise it is added. selectionHistory mirrors the
     * change so getView can later expand the most recent picks, and the UI updates below all read
     * the new selection size.
     */
    TopicClickListener clickListener = new TopicClickListener() {
        @Override
        public void onTopicClicked(TopicInfo topic) {
            Animation pop = AnimationUtils.loadAnimation(getContext(), R.anim.button_pop);
            if (cloud.selectedTopics.containsKey(topic.remoteid)) {
                // Deselect
                cloud.selectedTopics.remove(topic.remoteid);
                selectionHistory.remove(topic);
            } else {
                cloud.selectedTopics.put(topic.remoteid, topic);
                selectionHistory.add(topic);
            }
            if (cloud.confirmButton != null) {
                if (cloud.selectedTopics.isEmpty()) {
                    cloud.confirmButton.setText(cloud.getResources().getString(R.string.cancel_button));
                } else {
                    cloud.confirmButton.setText(cloud.getResources().getString(R.string.ok_button));
                }
            }
            if (cloud.followingText != null) {
                if (!cloud.selectedTopics.isEmpty()) {
                    // Text rules by count, with minTopicCount 3 and alwaysShowFollowingCount
                    // false: one pick shows the single-topic text and two picks show the count
                    // text. Reaching three with topic.isSelected set shows the great-picks text
                    // with a pop, and four or more leave the text as it was. With
                    // alwaysShowFollowingCount true, every count from two up shows the count text.
                    if (cloud.selectedTopics.size() == 1) {
                        cloud.followingText.setText(R.string.following_1_topic);
                    } else if (!FlipboardManager.instance.config.alwaysShowFollowingCount() && cloud.selectedTopics.size() >= cloud.minTopicCount) {
                        if (cloud.selectedTopics.size() == cloud.minTopicCount && topic.isSelected) {
                            cloud.followingText.setText(cloud.getResources().getString(R.string.first_launch_great_picks));
                            cloud.followingText.setAnimation(pop);
                        }
                    } else {
                        cloud.followingText.setText(Format.format(
                                cloud.getResources().getString(R.string.following_n_topics), cloud.selectedTopics.size()));
                    }
                } else {
                    // With nothing selected, the text is either a generic prompt or one naming
                    // minTopicCount, depending on the config.
                    Resources res = cloud.getResources();
                    String text;
                    if (FlipboardManager.instance.config.useGenericFollowPrompt()) {
                        text = res.getString(R.string.follow_some_topics);
                    } else {
                        text = Format.format(res.getString(R.string.first_launch_follow_n_more_topics,
                                cloud.minTopicCount));
                    }
                    cloud.followingText.setText(text);
                }
            }
            if (cloud.continueButton != null) {
                // The continue button looks active, with a rounded background and dark text, only
                // once minTopicCount is reached; below that it has gray text on a transparent
                // background.
                if (cloud.selectedTopics.size() >= cloud.minTopicCount) {
                    cloud.continueButton.setBackgroundResource(R.drawable.paperbutton_round);
                    cloud.continueButton.setTextColor(cloud.getResources().getColor(R.color.gray_dark));
                } else if (cloud.selectedTopics.size() < cloud.minTopicCount) {
                    cloud.continueButton.setTextColor(cloud.getResources().getColor(R.color.gray_medium));
                    cloud.continueButton.setBackgroundColor(cloud.getResources().getColor(android.R.color.transparent));
                }
            }
        }
    };
    /**
     * Remote ids of every topic bound into a row so far; the load step checks them so a topic is
     * not queued again.
     */
    HashSet<String> boundTopicIds = new HashSet<String>();
    final CategoryPickerCloud cloud;
    /**
     * Highest row position that has played the fade-in; it starts at -1 so row 0 animates.
     */
    int furthestPosition = -1;
    /**
     * Topics in the order they were selected. The load step pops from the top, so the newest picks
     * are expanded first, and a popped topic is not expanded again.
     */
    Stack<TopicInfo> selectionHistory = new Stack<TopicInfo>();
    List<TopicRollup> items;
    boolean loadedAll;

    /**
     * Passing loadedAll as true turns off the load-more step in getView entirely.
     */
    public CategoryPickerAdapter(CategoryPickerCloud cloud, Context context, List<TopicRollup> items, boolean loadedAll) {
        super(context, R.layout.category_picker_list_item, items);
        this.cloud = cloud;
        this.items = items;
        this.loadedAll = loadedAll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows reuse convertView with a TopicTagHolder kept in its tag, so the four lookups and
        // listener setup happen only when a row is first inflated.
        TopicTagHolder holder;
        if (convertView != null) {
            holder = (TopicTagHolder) convertView.getTag();
        } else {
            holder = new TopicTagHolder();
            ViewGroup topicLayout = (ViewGroup) View.inflate(FlipboardApplication.instance,
                    R.layout.category_picker_list_item, null);
            holder.topicView1 = topicLayout.findViewById(R.id.topic_1);
            holder.topicView2 = topicLayout.findViewById(R.id.topic_2);
            holder.topicView3 = topicLayout.findViewById(R.id.topic_3);
            holder.topicView4 = topicLayout.findViewById(R.id.topic_4);
            holder.topicView1.setOnTopicClickedListener(clickListener);
            holder.topicView2.setOnTopicClickedListener(clickListener);
            holder.topicView3.setOnTopicClickedListener(clickListener);
            holder.topicView4.setOnTopicClickedListener(clickListener);
            topicLayout.setTag(holder);
            convertView = topicLayout;
        }

        // Views remain hidden unless associated with a topic tag
        holder.topicView1.setVisibility(View.GONE);
        holder.topicView2.setVisibility(View.GONE);
        holder.topicView3.setVisibility(View.GONE);
        holder.topicView4.setVisibility(View.GONE);

        TopicRollup item = items.get(position);
        List<TopicInfo> rollup = item.topics;
        int topicTagMarginPx = cloud.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);
        // Each topic fills the tag view matching its index and is recorded in both this adapter's
        // and the cloud's shown-id sets; in a row with fewer than four topics the remaining views
        // stay hidden.
        for (int i = 0; i < rollup.size(); i++) {
            TopicInfo tag = rollup.get(i);
            boundTopicIds.add(tag.remoteid);
            cloud.shownTopicIds.add(tag.remoteid);
            if (i == 0) {
                holder.topicView1.setTopicTag(tag);
                holder.topicView1.setVisibility(View.VISIBLE);
                postAnimation(holder.topicView1, topicTagMarginPx);
            } else if (i == 1) {
                holder.topicView2.setTopicTag(tag);
                holder.topicView2.setVisibility(View.VISIBLE);
                postAnimation(holder.topicView2, topicTagMarginPx);
            } else if (i == 2) {
                holder.topicView3.setTopicTag(tag);
                holder.topicView3.setVisibility(View.VISIBLE);
                postAnimation(holder.topicView3, topicTagMarginPx);
            } else if (i == 3) {
                holder.topicView4.setTopicTag(tag);
                holder.topicView4.setVisibility(View.VISIBLE);
            }
        }

        // Only rows beyond the furthest one reached fade in, so scrolling back up does not replay
        // the 250 ms pop on rows already seen.
        if (furthestPosition < position) {
            Animation fadeInPop = AnimationUtils.loadAnimation(getContext(), R.anim.stack_fade_in_pop);
            fadeInPop.setStartOffset(0);
            fadeInPop.setDuration(250);
            convertView.startAnimation(fadeInPop);
            furthestPosition = position;
        }

        // Load more topics when the user reaches the 5th last or the last item, unless everything is loaded already.
        if (!loadedAll && (position == getCount() - 5 || position == getCount() - 1)) {
            // With 20 rows, this runs when position 15 or 19 is bound. The cap of 10 is checked
            // only between parents, so one parent with many children can push the count past it.
            int newCategoriesCount = 0;

            // If any selected categories have child categories add them to the chooser, about 10 at a time
            for (int j = 0, picks = selectionHistory.size(); j < picks && newCategoriesCount < 10; j++) {
                // Retrieve selected categories with children last to first
                if (!selectionHistory.isEmpty()) {
                    // Popping removes the topic from the history, so a topic without children
                    // still uses up one pass of this loop.
                    TopicInfo selectedTopic = selectionHistory.pop();
                    List<TopicInfo> children = selectedTopic.children;
                    if (children != null && !children.isEmpty()) {
                        for (TopicInfo child : children) {
                            // Don't add any tag that has already been shown
                            if (!boundTopicIds.contains(child.remoteid)) {
                                cloud.pendingTopics.add(child);
                                // Removing the child from remainingTopics stops the fill step
                                // below from queuing it a second time.
                                cloud.remainingTopics.remove(child);
                                newCategoriesCount++;
                            }
                        }
                    }
                }
            }
            // Ensure at least 22 topics
            if (cloud.pendingTopics.size() < 22) {
                // The queue is topped up to 22 from the front of remainingTopics, limited by how
                // many remain. For example, 7 queued children and 30 remaining topics give 15
                // taken, and with only 5 remaining all 5 are taken. Taken topics that were already
                // bound leave remainingTopics without being queued, so the queue can end up under
                // 22.
                int topicsRequired = 22 - cloud.pendingTopics.size();
                int topicsAvailable = cloud.remainingTopics.size();
                int moreTopicsCount = topicsRequired < topicsAvailable ? topicsRequired : topicsAvailable;
                // The copy is needed because subList is a view backed by remainingTopics, which
                // removeAll below changes.
                List<TopicInfo> moreTopics = new ArrayList<TopicInfo>(cloud.remainingTopics.subList(0, moreTopicsCount));
                for (TopicInfo topic : moreTopics) {
                    if (!boundTopicIds.contains(topic.remoteid)) {
                        cloud.pendingTopics.add(topic);
                    }
                }
                cloud.remainingTopics.removeAll(moreTopics);
            }

            if (!cloud.pendingTopics.isEmpty()) {
                // Randomize the order
                Collections.shuffle(cloud.pendingTopics, new Random());

                // Process these new topics and chunk them into rows
                FlipboardManager.instance.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs later and reads pendingTopics as it is at that time. Topics
                        // are packed four to a row: 22 topics become five full rows and one row of
                        // two, and the size check after the loop adds that last partial row.
                        List<TopicRollup> newRollups = new ArrayList<TopicRollup>();

                        // Chunk them up into groups of four topics
                        int categoryCount = 0;
                        TopicRollup currentRollup = new TopicRollup();
                        for (TopicInfo topic : cloud.pendingTopics) {
                            if (categoryCount < 4) {
                                currentRollup.topics.add(topic);
                                categoryCount ++;
                            } else {
                                newRollups.add(currentRollup);
                                categoryCount = 0;
                                currentRollup = new TopicRollup();
                                currentRollup.topics.add(topic);
                                categoryCount ++;
                            }
                        }
                        if (currentRollup.topics.size() > 0) {
                            newRollups.add(currentRollup);
                        }
                        // Release the processed topics
                        cloud.pendingTopics.clear();
                        // ArrayAdapter.addAll appends the new rows to the adapter's data and, by
                        // default, notifies the list so the rows appear.
                        addAll(newRollups);
                    }
                });
            }
        }

        // Clicks are handled by the SelectableTopicTagViews
        convertView.setOnClickListener(null);
        return convertView;
    }

    /**
     * Posting to the parent defers the work until after layout, when both measured heights are
     * valid. For example, a 120 px row holding an 80 px tag gives heightMargin 20, so the tag
     * moves from y = topicTagMarginPx to y = 20 while fading in from transparent, both over 1000
     * ms with acceleration.
     */
    private void postAnimation(final View tagView, final int topicTagMarginPx) {
        // Center the topic item vertically in its row once the row has been laid out.
        final View flow = (View) tagView.getParent();
        flow.post(new Runnable() {
            @Override
            public void run() {
                int topicFlowHeight = flow.getMeasuredHeight();
                int topicHeight = tagView.getMeasuredHeight();
                int heightMargin = (topicFlowHeight - topicHeight) / 2;

                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(tagView, "y", topicTagMarginPx, heightMargin);
                moveAnimator.setDuration(1000);
                moveAnimator.setInterpolator(new AccelerateInterpolator());

                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(tagView, "alpha", 0.0f, 1.0f);
                fadeAnimator.setDuration(1000);
                fadeAnimator.setInterpolator(new AccelerateInterpolator());

                animatorSet.playTogether(moveAnimator, fadeAnimator);
                animatorSet.start();
            }
        });
    }
}

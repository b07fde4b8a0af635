/*
 * Callback a tapped topic tag calls after flipping its selection.
 */
package flipboard.gui;

import flipboard.model.TopicInfo;

public interface TopicClickListener {
    void onTopicClicked(TopicInfo topic);
}

package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the topic picker: its topics.
 */
final class TopicRollup {
    final List<TopicInfo> topics = new ArrayList<TopicInfo>();
}

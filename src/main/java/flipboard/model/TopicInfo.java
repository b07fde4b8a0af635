/*
 * A topic from the JSON list; children is null without nested topics.
 */
package flipboard.model;

import java.util.List;

public class TopicInfo {
    public String remoteid;
    public String title;
    public boolean isSelected;
    public List<TopicInfo> children;
}

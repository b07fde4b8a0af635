/*
 * Holds one picker row's four tag views, so a recycled row skips the view lookups.
 */
package flipboard.gui.firstrun;

import flipboard.gui.SelectableTopicTagView;

final class TopicTagHolder {
    SelectableTopicTagView topicView1;
    SelectableTopicTagView topicView2;
    SelectableTopicTagView topicView3;
    SelectableTopicTagView topicView4;
}

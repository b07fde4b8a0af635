package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.model.TopicInfo;

/**
 * Shows a topic's title; a tap flips the topic's selection, shows it in the selected colour, then
 * tells the listener.
 */
public class SelectableTopicTagView extends FLTextView implements View.OnClickListener {
    TopicInfo topic;
    TopicClickListener listener;

    public SelectableTopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setTopicTag(TopicInfo topic) {
        this.topic = topic;
        setText(topic.title);
        setSelected(topic.isSelected);
    }

    public void setOnTopicClickedListener(TopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        topic.isSelected = !topic.isSelected;
        setSelected(topic.isSelected);
        listener.onTopicClicked(topic);
    }
}

/*
 * Topic picker layout that, once inflation has added its children, finds its following text and
 * buttons, parses the raw topic JSON into a tree of TopicInfo, and gives a ListView a single row
 * holding the first four topics. Topics not yet shown stay in remainingTopics, in file order. The
 * selection map, shown-id set and pending list start empty, and nothing in this class fills them.
 * They are left for code that receives this view, as the adapter does.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import flipboard.app.R;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

/**
 * The topic picker: the following text, the list of topic rows and the confirm and continue
 * buttons. Its topics come from res/raw/first_run_topics.json.
 */
public class CategoryPickerCloud extends LinearLayout {
    final HashMap<String, TopicInfo> selectedTopics = new HashMap<String, TopicInfo>();
    final HashSet<String> shownTopicIds = new HashSet<String>();
    final List<TopicInfo> pendingTopics = new ArrayList<TopicInfo>();
    List<TopicInfo> remainingTopics;
    final int minTopicCount = 3;
    TextView followingText;
    Button confirmButton;
    Button continueButton;

    public CategoryPickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        followingText = findViewById(R.id.following_text);
        confirmButton = findViewById(R.id.confirm_button);
        continueButton = findViewById(R.id.continue_button);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string. An empty resource makes next() throw.
        String json = new Scanner(getResources().openRawResource(R.raw.first_run_topics), "UTF-8").useDelimiter("\\A").next();
        try {
            remainingTopics = readTopics(new JSONArray(json));
        } catch (JSONException e) {
            // Malformed JSON or a missing remoteid or title fails inflation outright instead of
            // showing an empty picker.
            throw new IllegalStateException(e);
        }
        // Open with the first four topics; binding that row makes the adapter load the rest
        TopicRollup firstRow = new TopicRollup();
        // subList(0, 4) needs at least four top-level topics, or inflation throws
        // IndexOutOfBoundsException.
        firstRow.topics.addAll(remainingTopics.subList(0, 4));
        // TopicInfo keeps Object's equals, so removeAll matches by identity and drops exactly
        // these four objects. Other topics that share their titles stay.
        remainingTopics.removeAll(firstRow.topics);
        List<TopicRollup> rows = new ArrayList<TopicRollup>();
        rows.add(firstRow);
        ListView list = findViewById(R.id.category_picker_list);
        list.setAdapter(new CategoryPickerAdapter(this, getContext(), rows, false));
    }

    /**
     * Recursive. Each object must have remoteid and title. An optional children array is parsed
     * the same way at any depth; without one, children stays null.
     */
    private static List<TopicInfo> readTopics(JSONArray array) throws JSONException {
        List<TopicInfo> topics = new ArrayList<TopicInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TopicInfo topic = new TopicInfo();
            topic.remoteid = object.getString("remoteid");
            topic.title = object.getString("title");
            JSONArray children = object.optJSONArray("children");
            if (children != null) {
                topic.children = readTopics(children);
            }
            topics.add(topic);
        }
        return topics;
    }
}

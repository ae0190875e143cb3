/*
 * Renders a chat conversation as a list with three row kinds chosen by each message's type field:
 * 0 is a time separator, 1 a message on the left and 2 a message on the right. getItemViewType
 * performs this mapping and getViewTypeCount reports three, so the list recycles each layout only
 * into rows of the same kind. getView inflates or reuses the matching layout, sets the Content
 * text, and on both message sides shows a fixed resource image as the avatar. The LinkedList is
 * held by reference from the caller, and no click handling is attached.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.ChatMessageBean;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class ChatAdapter extends BaseAdapter {
    LinkedList<ChatMessageBean.ChatMessageData> lists;
    Context context;
    LayoutInflater inflater;
    private static final int TYPE_TIME = 0;
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;
    private static final int TYPE_COUNT = 3;
    /**
     * Reassigned at the start of every getView and only meaningful during that call.
     */
    private int currentType;

    public ChatAdapter(Context context, LinkedList<ChatMessageBean.ChatMessageData> lists) {
        this.lists = lists;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type chooses which holder the tag is cast to; because rows are recycled per type,
        // the convertView here was built by the same branch.
        currentType = getItemViewType(position);
        final ChatMessageBean.ChatMessageData chatData = lists.get(position);
        if (currentType == TYPE_TIME) {
            final TimeViewHolder timeHolder;
            if (convertView == null) {
                timeHolder = new TimeViewHolder();
                convertView = inflater.inflate(R.layout.item_chat_time, null);
                timeHolder.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
                convertView.setTag(timeHolder);
            } else {
                timeHolder = (TimeViewHolder) convertView.getTag();
            }
            // For time rows, the Content field holds the text shown as the separator.
            timeHolder.tv_chat_time.setText("" + chatData.Content);
        } else if (currentType == TYPE_LEFT) {
            final LeftViewHolder leftHolder;
            if (convertView == null) {
                leftHolder = new LeftViewHolder();
                convertView = inflater.inflate(R.layout.item_chat_left, null);
                leftHolder.tv_chat_content_left = (TextView) convertView.findViewById(R.id.tv_chat_content_left);
                leftHolder.iv_chat_account_left = (SimpleDraweeView) convertView.findViewById(R.id.iv_chat_account_left);
                convertView.setTag(leftHolder);
            } else {
                leftHolder = (LeftViewHolder) convertView.getTag();
            }
            leftHolder.tv_chat_content_left.setText("" + chatData.Content);
            // The avatar comes from a fixed local resource URI, the same one the right branch
            // uses, and not from the message data.
            Uri uri = Uri.parse("res:///2130837619");
            leftHolder.iv_chat_account_left.setImageURI(uri);
        } else if (currentType == TYPE_RIGHT) {
            final RightViewHolder rightHolder;
            if (convertView == null) {
                rightHolder = new RightViewHolder();
                convertView = inflater.inflate(R.layout.item_chat_right, null);
                rightHolder.tv_chat_content_right = (TextView) convertView.findViewById(R.id.tv_chat_content_right);
                rightHolder.iv_chat_account_right = (SimpleDraweeView) convertView.findViewById(R.id.iv_chat_account_right);
                convertView.setTag(rightHolder);
            } else {
                rightHolder = (RightViewHolder) convertView.getTag();
            }
            rightHolder.tv_chat_content_right.setText("" + chatData.Content);
            Uri uri = Uri.parse("res:///2130837619");
            rightHolder.iv_chat_account_right.setImageURI(uri);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0, 1 and 2 map to TYPE_TIME, TYPE_LEFT and TYPE_RIGHT, which have the same numeric
        // values.
        int tag = 100;
        if (lists.get(position).type == 0) {
            tag = TYPE_TIME;
        } else if (lists.get(position).type == 1) {
            tag = TYPE_LEFT;
        } else if (lists.get(position).type == 2) {
            tag = TYPE_RIGHT;
        }
        return tag;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    class TimeViewHolder {
        TextView tv_chat_time;
    }

    class LeftViewHolder {
        TextView tv_chat_content_left;
        SimpleDraweeView iv_chat_account_left;
    }

    class RightViewHolder {
        TextView tv_chat_content_right;
        SimpleDraweeView iv_chat_account_right;
    }
}

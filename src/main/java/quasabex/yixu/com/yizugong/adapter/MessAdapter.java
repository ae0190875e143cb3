/*
 * Fills rows from a list of MessageBean, each row showing an icon, a hint line and a content line.
 * A row passed back as convertView is reused, but its three child views are looked up again on
 * every bind because no holder is kept.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.MessageBean;

import java.util.List;

public class MessAdapter extends BaseAdapter {
    private List<MessageBean> msgs;
    private Context context;

    public MessAdapter(List<MessageBean> msgs, Context context) {
        this.msgs = msgs;
        this.context = context;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_1, null);
        }
        ImageView iv_hint = (ImageView) convertView.findViewById(R.id.iv_hint);
        TextView tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        MessageBean msg = msgs.get(position);
        // getId() is passed to setImageResource, so it is used as a drawable resource id for the
        // icon.
        iv_hint.setImageResource(msg.getId());
        tv_hint.setText(msg.getHint());
        tv_content.setText(msg.getContent());
        return convertView;
    }
}

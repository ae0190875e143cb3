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

/**
 * 发布页的列表：图标、标题和说明，点击由ListView的OnItemClickListener处理。
 */
public class ReleasedAdapter extends BaseAdapter {
    private List<MessageBean> msgs;
    private Context context;

    public ReleasedAdapter(List<MessageBean> msgs, Context context) {
        this.msgs = msgs;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_1, parent, false);
        }
        ImageView iv_hint = (ImageView) convertView.findViewById(R.id.iv_hint);
        TextView tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        MessageBean msg = msgs.get(position);
        iv_hint.setImageResource(msg.getId());
        tv_hint.setText(msg.getHint());
        tv_content.setText(msg.getContent());
        return convertView;
    }
}

/*
 * Binds message records to rows, with a title taken from TypeName and a name line taken from
 * Title, and uses one of two layouts chosen by TypeId. Type 1 shows an accept button whose
 * background depends on the Read flag. Every other type hides the button and shows a coloured
 * viewed or not-viewed status instead. Both the button and the whole row report their position
 * through ReturnInterface.orderDetail, and the receiver decides what the tap does.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.MyMessageBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

    /**
     * The caller's list, read on each bind.
     */
    List<MyMessageBean.MessageData> datas;
    Context context;
    /**
     * Receives orderDetail(position) from both the accept button and the row.
     */
    ReturnInterface returnInterface;

    LayoutInflater inflater;

    public MyMessageAdapter(Context context, List<MyMessageBean.MessageData> datas ,ReturnInterface returnInterface) {
        this.datas = datas;
        this.context = context;
        this.returnInterface = returnInterface;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView==null)
        {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_message,null);
            viewHolder.iv_system_message = (ImageView) convertView.findViewById(R.id.iv_system_message);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_accept = (TextView) convertView.findViewById(R.id.tv_accept);
            viewHolder.tv_news_state = (TextView) convertView.findViewById(R.id.tv_news_state);
            viewHolder.rl_message = (RelativeLayout)convertView.findViewById(R.id.rl_message);

            convertView.setTag(viewHolder);

        }else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        MyMessageBean.MessageData data = datas.get(position);

        viewHolder.tv_title.setText(""+data.TypeName);

        // Each branch sets the visibility of both the button and the status text because a
        // recycled row keeps the settings of the message it showed before.
        if(data.TypeId == 1){
            viewHolder.rl_message.setClickable(false);
            viewHolder.tv_accept.setText("接受");
            viewHolder.tv_accept.setVisibility(View.VISIBLE);
            viewHolder.tv_news_state.setVisibility(View.GONE);
            // A read type-1 message gets the corners_background style on its button, and an unread
            // one gets corners_grey.
            if(data.Read){
                viewHolder.tv_accept.setBackgroundResource(R.drawable.corners_background);
                viewHolder.tv_accept.setClickable(false);

            }else{
                viewHolder.tv_accept.setBackgroundResource(R.drawable.corners_grey);
                viewHolder.tv_accept.setClickable(true);
            }
        }else{
            viewHolder.tv_accept.setVisibility(View.GONE);
            viewHolder.tv_news_state.setVisibility(View.VISIBLE);
            viewHolder.rl_message.setClickable(true);

            // The Read flag picks the status text and colour: read messages show 已查看 in
            // text_light, and unread ones show 未查看 in text_orange.
            if(data.Read){
                viewHolder.tv_news_state.setText("已查看");
                viewHolder.tv_news_state.setTextColor(context.getResources().getColor(R.color.text_light));
            }else{
                viewHolder.tv_news_state.setText("未查看");
                viewHolder.tv_news_state.setTextColor(context.getResources().getColor(R.color.text_orange));
            }
        }

        viewHolder.tv_name.setText(""+data.Title);



        // Both listeners pass the same position, so the call alone does not tell the receiver
        // whether the button or the row was tapped.
        viewHolder.tv_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                returnInterface.orderDetail(position);

            }
        });


        viewHolder.rl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                returnInterface.orderDetail(position);

            }
        });


        return convertView;
    }


    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        ImageView iv_system_message;
        TextView tv_title;
        TextView tv_name;
        TextView tv_accept;
        TextView tv_news_state;
        RelativeLayout rl_message;
    }
}

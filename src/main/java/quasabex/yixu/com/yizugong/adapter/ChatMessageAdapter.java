/*
 * Builds the rows of the conversation list. Each row shows an icon, a title from Name, a preview
 * line from Content, and an unread badge from Num. getView caches child views in a ViewHolder,
 * sets the badge text, chooses the icon by position and Avatar, and sets a click listener that
 * reports the position to the ReturnInterface passed in. The first row is handled on its own: it
 * always shows a fixed resource image and ignores its Avatar.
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
import quasabex.yixu.com.yizugong.bean.ChatBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.utility.ImageUrlUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    private List<ChatBean.ChatListData> listDatas;
    ReturnInterface returnInterface;
    LayoutInflater inflater;

    public ChatMessageAdapter(Context context, List<ChatBean.ChatListData> lists, ReturnInterface returnInterface) {
        this.context = context;
        this.listDatas = lists;
        this.returnInterface = returnInterface;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_message, null);
            viewHolder.iv_system_message = (SimpleDraweeView) convertView.findViewById(R.id.iv_system_message);
            viewHolder.tv_message_num = (TextView) convertView.findViewById(R.id.tv_message_num);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        ChatBean.ChatListData chatListData = listDatas.get(position);
        // Badge rules: 0 hides it, above 99 shows "99+", and any other value shows the number, so
        // Num 150 gives 99+ and Num 7 gives 7; each branch sets visibility because a recycled row
        // may arrive either hidden or shown.
        if (chatListData.Num==0) {
            viewHolder.tv_message_num.setVisibility(View.GONE);
        } else if (chatListData.Num>99) {
            viewHolder.tv_message_num.setVisibility(View.VISIBLE);
            viewHolder.tv_message_num.setText("99+");
        } else {
            viewHolder.tv_message_num.setVisibility(View.VISIBLE);
            viewHolder.tv_message_num.setText(""+chatListData.Num);
        }
        viewHolder.tv_title.setText(""+chatListData.Name);
        viewHolder.tv_name.setText(""+chatListData.Content);
        // Position 0 takes the fixed image in the else branch, while every later row loads its
        // Avatar or falls back to a different fixed resource.
        if (position!=0) {
            // A null or empty Avatar skips the network load and uses the local fallback image
            // instead.
            if (chatListData.Avatar!=null&&!chatListData.Avatar.equals("")) {
                Uri uri = ImageUrlUtil.getImageUri(chatListData.Avatar);
                // Decoding is limited to about 60 by 60 pixels, and the old controller is handed
                // over so Fresco can reuse it for a recycled row.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(60, 60))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setImageRequest(request)
                        .setTapToRetryEnabled(true)
                        .setOldController(viewHolder.iv_system_message.getController())
                        .build();
                viewHolder.iv_system_message.setController(controller);
            } else {
                Uri uri = Uri.parse("res:///2130837696");
                viewHolder.iv_system_message.setImageURI(uri);
            }
        } else {
            Uri uri = Uri.parse("res:///2130837898");
            viewHolder.iv_system_message.setImageURI(uri);
        }

        // Set on every bind so that a recycled row reports the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnInterface.orderDetail(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView iv_system_message;
        TextView tv_message_num;
        TextView tv_title;
        TextView tv_name;
    }
}

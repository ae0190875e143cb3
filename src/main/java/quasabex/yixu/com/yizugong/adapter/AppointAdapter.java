/*
 * Binds appointment entries to rows of one layout showing type, creation time, a cover image, a
 * feedback-state icon, house name, price with unit, and viewing time. getView reuses a ViewHolder
 * kept in the row's tag and picks the status icon from Result and ProcessState. It loads the cover
 * through Fresco and turns the numeric PriceType and HouseTypeId into labels through the MyConfig
 * arrays. A tap on the row's ll_appintment layout hands the position to the ReturnInterface given
 * to the constructor.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.AppointListBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.utility.ImageUrlUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class AppointAdapter extends BaseAdapter {
    Context context;
    List<AppointListBean.AppointData> lists;
    LayoutInflater inflater;
    ReturnInterface returnInterface;

    public AppointAdapter(Context context, List<AppointListBean.AppointData> lists, ReturnInterface returnInterface) {
        this.context = context;
        this.lists = lists;
        this.returnInterface = returnInterface;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder caches the child views, so findViewById runs only when a row is first
        // inflated.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_appointment, null);
            viewHolder = new ViewHolder();
            //选择按钮
            viewHolder.check_appintment = (CheckBox) convertView.findViewById(R.id.check_appintment);
            //类型
            viewHolder.tv_appintment_type = (TextView) convertView.findViewById(R.id.tv_appintment_type);
            //预约时间
            viewHolder.tv_appintment_time = (TextView) convertView.findViewById(R.id.tv_appintment_time);
            //头像
            viewHolder.simple_appintment_cover = (SimpleDraweeView) convertView.findViewById(R.id.simple_appintment_cover);
            //反馈状态的图
            viewHolder.iv_feedback_state = (ImageView) convertView.findViewById(R.id.iv_feedback_state);
            //名称
            viewHolder.tv_appintment_name = (TextView) convertView.findViewById(R.id.tv_appintment_name);
            //价钱
            viewHolder.tv_appintment_price = (TextView) convertView.findViewById(R.id.tv_appintment_price);
            //查看时间
            viewHolder.tv_appintment_look_time = (TextView) convertView.findViewById(R.id.tv_appintment_look_time);

            viewHolder.ll_appintment = (LinearLayout)convertView.findViewById(R.id.ll_appintment);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        AppointListBean.AppointData appointData = lists.get(position);
        int state = appointData.ProcessState;
        // Result 0 shows an icon chosen by ProcessState 1, 2 or 4, while Result 1 and Result 2
        // each have their own mark icon; other values leave the icon as it is.
        if (appointData.Result==0) {
            if (state==1) {
                viewHolder.iv_feedback_state.setImageResource(R.drawable.not_see);
            } else if (state==2){
                viewHolder.iv_feedback_state.setImageResource(R.drawable.seen);
            } else if (state==4){
                viewHolder.iv_feedback_state.setImageResource(R.drawable.abolish);
            }
        } else if (appointData.Result==1) {
            viewHolder.iv_feedback_state.setImageResource(R.drawable.mark_icon_01);
        } else if (appointData.Result==2){
            viewHolder.iv_feedback_state.setImageResource(R.drawable.mark_icon_02);
        }

        // ImageUrlUtil turns the Cover value into a Uri, and the request asks Fresco to decode the
        // image at about 60 by 60 pixels to limit memory use.
        Uri uri = ImageUrlUtil.getImageUri(appointData.Cover);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(60, 60))
                .build();
        // Passing the holder's current controller lets Fresco reuse it when the row is recycled,
        // and tap-to-retry lets the user reload an image that failed.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setImageRequest(request)
                .setTapToRetryEnabled(true)
                .setOldController(viewHolder.simple_appintment_cover.getController())
                .build();
        viewHolder.simple_appintment_cover.setController(controller);

        // Default unit when PriceType is outside 1 to 5; inside that range the value is a 1-based
        // index, so PriceType 3 reads MyConfig.priceTypes[2].
        String priceUntil = "元";
        int priceType = appointData.PriceType;
        if (priceType>0&&priceType<6) {
            priceUntil = MyConfig.priceTypes[priceType-1];
        }
        viewHolder.tv_appintment_price.setText(appointData.Price+priceUntil);
        viewHolder.tv_appintment_name.setText(""+appointData.HouseName);
        // Fake bold makes the paint draw the name heavier without switching to a bold typeface.
        viewHolder.tv_appintment_name.getPaint().setFakeBoldText(true);
        viewHolder.tv_appintment_time.setText(""+appointData.CreateTime);
        // Stays empty unless HouseTypeId is 1 to 6, which maps 1-based into MyConfig.housingTypes
        // (1 reads index 0); when empty, the label shows only its prefix.
        String type = "";
        int HouseTypeId = appointData.HouseTypeId;
        if (HouseTypeId>0&&HouseTypeId<7) {
            type = MyConfig.housingTypes[HouseTypeId-1];
        }
        viewHolder.tv_appintment_type.setText("类型： "+type);
        viewHolder.tv_appintment_look_time.setText("看房时间： "+appointData.SeeTime);
        // Rebound on every getView, so the listener of a recycled row carries that row's current
        // position.
        viewHolder.ll_appintment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnInterface.orderDetail(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        CheckBox check_appintment;
        TextView tv_appintment_type;
        TextView tv_appintment_time;
        SimpleDraweeView simple_appintment_cover;
        ImageView iv_feedback_state;
        TextView tv_appintment_name;
        TextView tv_appintment_price;
        TextView tv_appintment_look_time;
        LinearLayout ll_appintment;
    }
}

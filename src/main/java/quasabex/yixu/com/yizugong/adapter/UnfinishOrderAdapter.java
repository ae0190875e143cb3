/*
 * Binds a list of OrderBean rows to the item_order layout and runs a per-row selection mode driven
 * by each bean's isCheck value. getView reuses rows through a ViewHolder that is stored on both
 * the row and its ll_order container, and the container's click listener reads the holder back
 * from that tag. With isCheck 0 the checkbox is hidden, and a click reports the position through
 * ReturnInterface.orderDetail. With 1 or 2, a click flips the value between 1 and 2 in the shared
 * list and updates the checkbox in place.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.OrderBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 作用：未完成订单adapter
 */
public class UnfinishOrderAdapter extends BaseAdapter {

    /**
     * Stored by reference, not copied, so the isCheck changes made on click are visible to whoever
     * owns the list.
     */
    List<OrderBean> lists;
    LayoutInflater  inflater;
    Context         context;
    ReturnInterface returnInterface;

    public UnfinishOrderAdapter(Context context, List<OrderBean> lists, ReturnInterface returnInterface) {
        this.lists = lists;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.returnInterface = returnInterface;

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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root layout attributes of item_order are not
            // applied as layout params.
            convertView = inflater.inflate(R.layout.item_order, null);
            viewHolder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
            viewHolder.check_order = (CheckBox) convertView.findViewById(R.id.check_order);
            viewHolder.simple_order_cover = (SimpleDraweeView) convertView.findViewById(R.id.simple_order_cover);
            viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            viewHolder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
            viewHolder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
            viewHolder.bt_order_pay = (TextView) convertView.findViewById(R.id.bt_order_pay);
            viewHolder.ll_order = (LinearLayout) convertView.findViewById(R.id.ll_order);
            // The container carries the holder too, because the click listener receives only that
            // view and fetches the holder from its tag.
            viewHolder.ll_order.setTag(viewHolder);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderBean orderBean = lists.get(position);
        int isCheck = orderBean.getIsCheck();
        // Only 0, 1 and 2 are handled; any other value leaves the checkbox as the recycled row
        // last showed it.
        if (isCheck == 0) {
            viewHolder.check_order.setVisibility(View.GONE);
        } else if (isCheck == 1) {
            viewHolder.check_order.setVisibility(View.VISIBLE);
            viewHolder.check_order.setChecked(false);

        } else if (isCheck == 2) {
            viewHolder.check_order.setVisibility(View.VISIBLE);
            viewHolder.check_order.setChecked(true);
        }

        viewHolder.bt_order_pay.setText("去付款");
        // A new listener is set on every bind so that it captures this row's position; a recycled
        // row would otherwise act on its old position.
        viewHolder.ll_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State is re-read at click time rather than taken from the bind, so repeated
                // clicks see the value the previous click wrote: 1 becomes 2, then 2 becomes 1.
                OrderBean orderBean = lists.get(position);
                int isCheck = orderBean.getIsCheck();
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (isCheck == 0) {
                    returnInterface.orderDetail(position);
                } else if (isCheck == 1) {
                    // The model and the checkbox are updated directly, without
                    // notifyDataSetChanged, so only this row changes.
                    lists.get(position).setIsCheck(2);
                    viewHolder.check_order.setVisibility(View.VISIBLE);
                    viewHolder.check_order.setChecked(true);
                } else if (isCheck == 2) {
                    lists.get(position).setIsCheck(1);
                    viewHolder.check_order.setVisibility(View.VISIBLE);
                    viewHolder.check_order.setChecked(false);
                }
            }

        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder {
        //去支付
        TextView bt_order_pay;
        //房屋标签
        TextView tv_order_type;
        //房屋名称
        TextView tv_order_name;
        //房屋费用
        TextView tv_order_price;
        //时间
        TextView tv_order_time;
        //是否显示消失按钮
        CheckBox check_order;
        //房屋封面
        SimpleDraweeView simple_order_cover;

        LinearLayout ll_order;
    }

}

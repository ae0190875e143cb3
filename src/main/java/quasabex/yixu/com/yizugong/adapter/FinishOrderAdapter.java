/*
 * Shows finished orders with a per-row selection state held in each OrderBean's isCheck value: 0
 * hides the checkbox, 1 shows it unchecked and 2 shows it checked. getView sets the checkbox to
 * match and labels the action text "去评价". Tapping the ll_order layout passes the position to the
 * ReturnInterface when isCheck is 0. Otherwise the tap toggles isCheck between 1 and 2 on the bean
 * and updates the checkbox directly. The selection therefore lives in the OrderBean list, which is
 * held by reference from the caller.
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

public class FinishOrderAdapter extends BaseAdapter {
    List<OrderBean> lists;
    LayoutInflater inflater;
    Context context;
    ReturnInterface returnInterface;

    public FinishOrderAdapter(Context context, List<OrderBean> lists, ReturnInterface returnInterface) {
        this.lists = lists;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_order, null);
            viewHolder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
            viewHolder.check_order = (CheckBox) convertView.findViewById(R.id.check_order);
            viewHolder.simple_order_cover = (SimpleDraweeView) convertView.findViewById(R.id.simple_order_cover);
            viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            viewHolder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
            viewHolder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
            viewHolder.bt_order_pay = (TextView) convertView.findViewById(R.id.bt_order_pay);
            viewHolder.ll_order = (LinearLayout) convertView.findViewById(R.id.ll_order);
            // The same holder is also stored on ll_order, because the click listener receives that
            // view and reads the holder from its tag.
            viewHolder.ll_order.setTag(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderBean orderBean = lists.get(position);
        int isCheck = orderBean.getIsCheck();
        // Checkbox state is set from the bean on every bind, so a recycled row shows this order's
        // selection and not the previous order's.
        if (isCheck==0) {
            viewHolder.check_order.setVisibility(View.GONE);
        } else if (isCheck==1){
            viewHolder.check_order.setVisibility(View.VISIBLE);
            viewHolder.check_order.setChecked(false);
        } else if (isCheck==2){
            viewHolder.check_order.setVisibility(View.VISIBLE);
            viewHolder.check_order.setChecked(true);
        }
        viewHolder.bt_order_pay.setText("去评价");

        viewHolder.ll_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is read again at click time, so a toggle made by an earlier tap is
                // taken into account.
                OrderBean orderBean = lists.get(position);
                int ischeck = orderBean.getIsCheck();
                ViewHolder viewHolder1 = (ViewHolder)v.getTag();
                // Example: isCheck 1 becomes 2 and the box is ticked, and a second tap sets it
                // back to 1 and unticks it; the view is changed in place without rebinding the
                // list.
                if (ischeck==0) {
                    returnInterface.orderDetail(position);
                } else if (ischeck==1){
                    lists.get(position).setIsCheck(2);
                    viewHolder1.check_order.setVisibility(View.VISIBLE);
                    viewHolder1.check_order.setChecked(true);
                } else if (ischeck==2){
                    lists.get(position).setIsCheck(1);
                    viewHolder1.check_order.setVisibility(View.VISIBLE);
                    viewHolder1.check_order.setChecked(false);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tv_order_type;
        CheckBox check_order;
        SimpleDraweeView simple_order_cover;
        TextView tv_order_time;
        TextView tv_order_name;
        TextView tv_order_price;
        TextView bt_order_pay;
        LinearLayout ll_order;
    }
}

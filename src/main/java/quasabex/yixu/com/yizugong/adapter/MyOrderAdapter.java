/*
 * Binds a list of order beans to item_my_order rows for a list widget, recycling inflated rows
 * through a ViewHolder stored in the row tag. Each bind maps the order state to a coloured label,
 * loads the cover through Fresco, and fills in time, name, price and price unit. It also wires the
 * pay button to report the row position through ReturnInterface.orderDetail. The list is held by
 * reference, so whatever the caller puts into it decides the rows shown.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.MyOrderBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.utility.LogUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context context;
	/**
	 * Backing list shared with the caller; getCount, getItem and getView all read it directly, so
	 * its size sets the number of rows.
	 */
	List<MyOrderBean.MyOrderData> lists;
	ReturnInterface returnInterface;

	public MyOrderAdapter(Context context, List<MyOrderBean.MyOrderData> lists,
			ReturnInterface returnInterface) {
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
		// its holder back from the tag set below.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_my_order, null);
			viewHolder.tv_order_state = (TextView) view
					.findViewById(R.id.tv_order_state);
			viewHolder.simple_order_cover = (SimpleDraweeView) view
					.findViewById(R.id.simple_order_cover);
			viewHolder.tv_order_time = (TextView) view
					.findViewById(R.id.tv_order_time);
			viewHolder.tv_order_name = (TextView) view
					.findViewById(R.id.tv_order_name);
			viewHolder.tv_order_price = (TextView) view
					.findViewById(R.id.tv_order_price);
			viewHolder.tv_order_price_unit = (TextView) view
					.findViewById(R.id.tv_order_price_unit);
			viewHolder.bt_order_pay = (TextView) view
					.findViewById(R.id.bt_order_pay);
			viewHolder.ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
			viewHolder.ll_order.setTag(viewHolder);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		MyOrderBean.MyOrderData data = lists.get(position);
		int orderState = data.OrderState;
		// States 1 and 2 show the unpaid label in orange. States 3 and 4 show the paid label and
		// state 5 the cancelled label, both in the light colour. Any other value leaves the label
		// untouched, so a recycled row keeps the text of the item it showed before.
		switch (orderState) {
		case 1:
		case 2:
			viewHolder.tv_order_state.setText("未付款");
			viewHolder.tv_order_state.setTextColor(context.getResources().getColor(R.color.text_orange));
			break;
		case 3:
		case 4:
			viewHolder.tv_order_state.setText("已支付");
			viewHolder.tv_order_state.setTextColor(context.getResources().getColor(R.color.text_light));
			break;
		case 5:
			viewHolder.tv_order_state.setText("已取消");
			viewHolder.tv_order_state.setTextColor(context.getResources().getColor(R.color.text_light));
			break;

		default:
			break;
		}

		// The cover name from the bean is appended to a fixed image base path.
		Uri uri = Uri.parse("http://cdn.example/upload/images/"+data.Cover);
		// Asks Fresco to decode the image at about 60x60 rather than at full size.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setResizeOptions(new ResizeOptions(60, 60)).build();
		// Handing over the row's old controller lets Fresco reuse it when the row is recycled, and
		// tap-to-retry lets the user reload a failed image by tapping it.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(uri).setImageRequest(request).setTapToRetryEnabled(true)
				.setOldController(viewHolder.simple_order_cover.getController())
				.build();
		viewHolder.simple_order_cover.setController(controller);
		viewHolder.tv_order_time.setText(""+data.CreateTime);
		viewHolder.tv_order_name.setText(""+data.HouseName);
		viewHolder.tv_order_name.getPaint().setFakeBoldText(true);
		viewHolder.tv_order_price.setText(""+data.Price);

		// PriceType 1 to 5 picks MyConfig.priceTypes[PriceType-1], so that array needs at least
		// five entries; for example, PriceType 3 reads index 2. Zero, negatives and values above 5
		// fall back to the yuan unit.
		if (data.PriceType > 0 && data.PriceType < 6) {
			viewHolder.tv_order_price_unit.setText(MyConfig.priceTypes[data.PriceType-1]);
		} else {
			viewHolder.tv_order_price_unit.setText("元");
		}
		// A new listener replaces the old one on every bind, so a recycled button always reports
		// the position it now shows.
		viewHolder.bt_order_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.LogI("-----");
				returnInterface.orderDetail(position);
			}
		});
		return view;
	}

	class ViewHolder {
		TextView tv_order_state;
		SimpleDraweeView simple_order_cover;
		TextView tv_order_time;
		TextView tv_order_name;
		TextView tv_order_price;
		TextView tv_order_price_unit;
		TextView bt_order_pay;
		LinearLayout ll_order;
	}

}

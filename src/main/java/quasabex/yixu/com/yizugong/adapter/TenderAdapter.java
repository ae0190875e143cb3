/*
 * Shows TenderListBean.TenderData entries as item_tender rows with title, bid status, creation
 * time, tender count and a price range with unit. Each bean's isCheck field works in three ways.
 * With 0, the check box is hidden and row taps go to ReturnInterface.orderDetail. With 1 or 2, the
 * box is shown unchecked or checked, and a tap flips the value in the bean. Views are cached in a
 * holder attached both to the row and to its clickable layout.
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
import quasabex.yixu.com.yizugong.bean.TenderListBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import java.util.List;

public class TenderAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<TenderListBean.TenderData> tenders;
	ReturnInterface returnInterface;

	public TenderAdapter(Context context, List<TenderListBean.TenderData> tenders,
			ReturnInterface returnInterface) {
		this.tenders = tenders;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.returnInterface = returnInterface;
	}

	@Override
	public int getCount() {
		return tenders.size();
	}

	@Override
	public Object getItem(int position) {
		return tenders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		TenderListBean.TenderData tender = tenders.get(position);
		// isCheck: 0 = no check box, 1 = unchecked, 2 = checked
		int isCheck = tender.isCheck;
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_tender, null);
			viewHolder.check_tender = (CheckBox) view
					.findViewById(R.id.check_tender);
			viewHolder.tv_tender_name = (TextView) view
					.findViewById(R.id.tv_tender_name);
			viewHolder.tv_tender_price = (TextView) view
					.findViewById(R.id.tv_tender_price);
			viewHolder.tv_tender_num = (TextView) view
					.findViewById(R.id.tv_tender_num);
			viewHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			viewHolder.tv_tender_time = (TextView) view
					.findViewById(R.id.tv_tender_time);
			viewHolder.ll_tender = (LinearLayout) view
					.findViewById(R.id.ll_tender);
			// The click listener receives ll_tender as its view, so that layout carries the holder
			// too.
			viewHolder.ll_tender.setTag(viewHolder);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// An isCheck outside 0 to 2 leaves the recycled check box state as it was.
		if (isCheck == 0) {
			viewHolder.check_tender.setVisibility(View.GONE);
		} else if (isCheck == 1) {
			viewHolder.check_tender.setVisibility(View.VISIBLE);
			viewHolder.check_tender.setChecked(false);
		} else if (isCheck == 2) {
			viewHolder.check_tender.setVisibility(View.VISIBLE);
			viewHolder.check_tender.setChecked(true);
		}
		viewHolder.tv_tender_name.setText(tender.Title);

		// Status 1 shows the bidding label in green and 2 the won label in orange. Any other
		// value, including 0, shows the not-won label in the light colour.
		int statu = tender.Status;
		if (statu == 1) {
			viewHolder.tv_state.setText("投标中");
			viewHolder.tv_state
					.setTextColor(context.getResources().getColor(R.color.color_green));
		} else if (statu == 2){
			viewHolder.tv_state.setText("恭喜,中标");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(
					R.color.text_orange));
		} else {
			viewHolder.tv_state.setText("很遗憾，未中标");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(
					R.color.text_light));
		}

		viewHolder.tv_tender_time.setText(tender.CreateTime);
		viewHolder.tv_tender_num.setText(""+tender.TenderCount);
		String priceType = "";
		int priceTypeId = tender.PriceType;
		// PriceType 1 to 5 maps to MyConfig.priceTypes[PriceType-1]; other values fall back to
		// yuan.
		if (priceTypeId < 6 && priceTypeId > 0) {
			priceType = MyConfig.priceTypes[priceTypeId - 1];
		} else {
			priceType = "元";
		}
		// For example, MinPrice 100, MaxPrice 200 and PriceType 0 give ￥100—200元.
		viewHolder.tv_tender_price.setText("￥" + tender.MinPrice + "—"
				+ tender.MaxPrice + priceType);
		viewHolder.ll_tender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is fetched again at tap time, so a second tap sees the value the first
				// tap wrote.
				TenderListBean.TenderData tender = tenders.get(position);
				int isCheck = tender.isCheck;
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (isCheck == 0) {
					returnInterface.orderDetail(position);
				} else if (isCheck == 1) {
					// Flipping 1 to 2, or 2 to 1, in the shared list records the selection. The
					// box is also set directly, so the change shows without redrawing the list.
					tenders.get(position).isCheck = 2;
					viewHolder.check_tender.setVisibility(View.VISIBLE);
					viewHolder.check_tender.setChecked(true);
				} else if (isCheck == 2) {
					tenders.get(position).isCheck = 1;
					viewHolder.check_tender.setVisibility(View.VISIBLE);
					viewHolder.check_tender.setChecked(false);
				}

			}
		});
		return view;
	}

	class ViewHolder {
		CheckBox check_tender;
		TextView tv_tender_name;
		TextView tv_tender_num;
		TextView tv_state;
		TextView tv_tender_time;
		TextView tv_tender_price;
		LinearLayout ll_tender;
	}
}

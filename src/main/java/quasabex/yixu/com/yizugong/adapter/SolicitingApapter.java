/*
 * Lists SolicitingListBean.SolicitingData entries as item_soliciting rows showing title, tender
 * count, address, price range and unit, size range, a shortened creation time and label tags. Each
 * bean's isCheck field drives a three-way mode. With 0, a tap on the row asks
 * ReturnInterface.orderDetail for that position. With 1 or 2, the row is selectable, and a tap
 * flips the value in the bean and in the check box together. Because the choice lives in the
 * shared list, the caller can read which entries are selected.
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
import quasabex.yixu.com.yizugong.bean.SolicitingListBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.view.FlowLayout;

import java.util.List;

public class SolicitingApapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ReturnInterface returnInterface;

	public SolicitingApapter(Context context, List<SolicitingListBean.SolicitingData> lists,
			ReturnInterface returnInterface) {
		this.lists = lists;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.returnInterface = returnInterface;
	}

	List<SolicitingListBean.SolicitingData> lists;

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
		if (view == null) {
			view = inflater.inflate(R.layout.item_soliciting, null);
			viewHolder = new ViewHolder();
			viewHolder.check_soliciting = (CheckBox) view
					.findViewById(R.id.check_soliciting);
			viewHolder.tv_solicting_title = (TextView) view
					.findViewById(R.id.tv_solicting_title);
			viewHolder.tv_solicting_price = (TextView) view
					.findViewById(R.id.tv_solicting_price);
			viewHolder.tv_solicting_num = (TextView) view
					.findViewById(R.id.tv_solicting_num);
			viewHolder.tv_solicting_address = (TextView) view
					.findViewById(R.id.tv_solicting_address);
			viewHolder.tv_solicting_time = (TextView) view
					.findViewById(R.id.tv_solicting_time);
			viewHolder.tv_price_unit = (TextView) view
					.findViewById(R.id.tv_price_unit);
			viewHolder.tv_soliciting_area = (TextView) view
					.findViewById(R.id.tv_soliciting_area);
			viewHolder.ll_solicting = (LinearLayout) view
					.findViewById(R.id.ll_solicting);
			viewHolder.fl_soliciting_tag = (FlowLayout) view
					.findViewById(R.id.fl_soliciting_tag);
			// The holder is also tagged on the clickable row layout, because the click listener
			// receives that layout as its view and needs the check box from it.
			viewHolder.ll_solicting.setTag(viewHolder);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SolicitingListBean.SolicitingData data = lists.get(position);
		// isCheck: 0 = no check box, 1 = unchecked, 2 = checked
		int isCheck = data.isCheck;
		// Values other than 0, 1 or 2 leave the check box as the recycled row had it.
		if (isCheck == 0) {
			viewHolder.check_soliciting.setVisibility(View.GONE);
		} else if (isCheck == 1) {
			viewHolder.check_soliciting.setVisibility(View.VISIBLE);
			viewHolder.check_soliciting.setChecked(false);
		} else if (isCheck == 2) {
			viewHolder.check_soliciting.setVisibility(View.VISIBLE);
			viewHolder.check_soliciting.setChecked(true);
		}
		viewHolder.tv_solicting_title.setText(data.Title);

		viewHolder.tv_solicting_num.setText(""
				+ data.TenderCount);
		// A null address leaves the old text in place.
		if(data.Address!=null){
			viewHolder.tv_solicting_address.setText(""+data.Address);
		}
		String unit;
		// Only PriceType 1 to 5 indexes MyConfig.priceTypes, at PriceType-1; for example, 2 reads
		// index 1. Anything else shows the yuan unit.
		if (data.PriceType > 5 || data.PriceType < 1) {
			unit = "元";
		} else {
			unit = MyConfig.priceTypes[data.PriceType - 1];
		}
		viewHolder.tv_solicting_price.setText(""+data.MinPrice + "—"
				+ data.MaxPrice);
		viewHolder.tv_price_unit.setText(unit);
		viewHolder.tv_soliciting_area.setText(data.MinSize + "—"
				+ data.MaxSize);
		
		String CreateTime = data.CreateTime;
		// Texts longer than 10 characters keep characters 5 to 9; for a value shaped like
		// yyyy-MM-dd HH:mm this leaves MM-dd. Shorter values are shown whole.
		if (CreateTime.length()>10) {
			CreateTime = CreateTime.substring(5, 10);
		}
		viewHolder.tv_solicting_time.setText(CreateTime);
		String labels = data.Labels;
		// Tags from the previous binding are cleared first, so a recycled row does not pile up old
		// tags.
		viewHolder.fl_soliciting_tag.removeAllViews();
		if (labels != null) {
			if (labels.equals("")) {
			} else {
				// The pipe is escaped because split takes a regular expression, so "a|b|c" yields
				// three tags. A string made only of pipes splits into an empty array, which the
				// length check keeps away from MyUtils.addTag.
				String cc = "\\|";
				String[] ss = labels.split(cc);
				if (ss != null && ss.length > 0) {
					MyUtils.addTag(context, viewHolder.fl_soliciting_tag, ss);
				}
			}
		}
		viewHolder.ll_solicting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is read again at tap time rather than taken from the bind-time copy,
				// since earlier taps may have changed isCheck.
				SolicitingListBean.SolicitingData data = lists.get(position);
				int isCheck = data.isCheck;
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (isCheck == 0) {
					returnInterface.orderDetail(position);
				} else if (isCheck == 1) {
					// Updating both the bean and the visible box keeps them in step without
					// rebuilding the list; the next bind redraws the row from the bean.
					lists.get(position).isCheck = 2;
					viewHolder.check_soliciting.setVisibility(View.VISIBLE);
					viewHolder.check_soliciting.setChecked(true);
				} else if (isCheck == 2) {
					lists.get(position).isCheck = 1;
					viewHolder.check_soliciting.setVisibility(View.VISIBLE);
					viewHolder.check_soliciting.setChecked(false);
				}
			}
		});
		return view;
	}

	class ViewHolder {
		CheckBox check_soliciting;
		TextView tv_solicting_title;
		TextView tv_solicting_price;
		TextView tv_solicting_num;
		TextView tv_solicting_address;
		TextView tv_solicting_time;
		TextView tv_price_unit;
		TextView tv_soliciting_area;
		LinearLayout ll_solicting;
		FlowLayout fl_soliciting_tag;
	}
}

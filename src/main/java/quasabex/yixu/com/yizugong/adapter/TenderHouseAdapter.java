/*
 * Binds TenderHousBean.TenderHousData entries to item_tender_housing rows showing agent name,
 * title, price with unit and a trimmed creation time. Only the right-hand image in each row is
 * clickable, and it reports the row position to ReturnInterface.orderDetail. Row views are looked
 * up once per inflated row and cached in a holder stored as the view tag.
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
import quasabex.yixu.com.yizugong.bean.TenderHousBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import java.util.List;

public class TenderHouseAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ReturnInterface returnInterface;
	List<TenderHousBean.TenderHousData> tenderHousDatas;

	public TenderHouseAdapter(Context context,
			List<TenderHousBean.TenderHousData> tenderHousDatas,
			ReturnInterface returnInterface) {
		this.context = context;
		this.tenderHousDatas = tenderHousDatas;
		this.returnInterface = returnInterface;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tenderHousDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return tenderHousDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and searched; a recycled row returns its cached holder.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_tender_housing, null);
			viewHolder.tv_agent_name = (TextView) view
					.findViewById(R.id.tv_agent_name);
			viewHolder.tv_tender_time = (TextView) view
					.findViewById(R.id.tv_tender_time);
			viewHolder.tv_tender_house_name = (TextView) view
					.findViewById(R.id.tv_tender_house_name);
			viewHolder.tv_price_num = (TextView) view
					.findViewById(R.id.tv_price_num);
			viewHolder.tv_price_unit = (TextView) view
					.findViewById(R.id.tv_price_unit);
			viewHolder.iv_content_right = (ImageView) view
					.findViewById(R.id.iv_content_right);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		TenderHousBean.TenderHousData data = tenderHousDatas.get(position);
		viewHolder.tv_agent_name.setText(data.AgentName);
		viewHolder.tv_tender_house_name.setText(data.Title);
		// The empty-string prefix makes the price a string, so setText shows the value itself.
		viewHolder.tv_price_num.setText(""+data.Price);
		String unit;
		// PriceType 1 to 5 reads MyConfig.priceTypes at PriceType-1; for example, 5 reads index 4.
		// Other values show yuan.
		if (data.PriceType>0&&data.PriceType<6) {
			unit = MyConfig.priceTypes[data.PriceType-1];
		} else {
			unit = "元";
		}
		viewHolder.tv_price_unit.setText(unit);
		// Drops the first five characters, so a value shaped like yyyy-MM-dd HH:mm shows as MM-dd
		// HH:mm. Null or short values skip the update, leaving any text from a recycled row.
		if(data.CreateTime!=null&&data.CreateTime.length()>5){
			viewHolder.tv_tender_time.setText(data.CreateTime.substring(5, data.CreateTime.length()));			
		}

		// The listener is set on each bind, so the captured position always matches the data now
		// shown in the row.
		viewHolder.iv_content_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnInterface.orderDetail(position);
			}
		});
		return view;
	}

	class ViewHolder {
		TextView tv_agent_name;
		TextView tv_tender_time;
		TextView tv_tender_house_name;
		TextView tv_price_num;
		TextView tv_price_unit;
		ImageView iv_content_right;
	}

}

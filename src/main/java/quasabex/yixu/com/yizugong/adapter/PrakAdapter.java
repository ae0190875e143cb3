/*
 * Shows each PrakListBean.PrakData entry as an item_prak row with its name and reports taps on the
 * row to ReturnInterface.orderDetail with the tapped position. Rows are recycled, with their views
 * cached in a holder stored as the row tag.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.PrakListBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import java.util.List;

public class PrakAdapter extends BaseAdapter {
	Context context;
	ReturnInterface returnInterface;
	List<PrakListBean.PrakData> prakDatas;
	LayoutInflater inflater;

	public PrakAdapter(Context context, List<PrakListBean.PrakData> prakDatas,
			ReturnInterface returnInterface) {
		this.context = context;
		this.prakDatas = prakDatas;
		this.returnInterface = returnInterface;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return prakDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return prakDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHodler viewHodler;
		// Inflation and lookups run only for a new row; recycled rows reuse the cached holder.
		if (view == null) {
			viewHodler = new ViewHodler();
			view = inflater.inflate(R.layout.item_prak, null);
			viewHodler.tv_prak_name = (TextView) view
					.findViewById(R.id.tv_prak_name);
			viewHodler.ll_prak = (LinearLayout) view.findViewById(R.id.ll_prak);
			view.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) view.getTag();
		}
		PrakListBean.PrakData prakData = prakDatas.get(position);
		
		// Concatenating with an empty string turns a null name into the text null instead of
		// failing.
		viewHodler.tv_prak_name.setText(""+prakData.Name);
		// Rebinding the listener on every call keeps the captured position in step with the data
		// this row now displays.
		viewHodler.ll_prak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnInterface.orderDetail(position);
			}
		});
		return view;
	}

	class ViewHodler {
		TextView tv_prak_name;
		LinearLayout ll_prak;
	}

}

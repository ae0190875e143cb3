/*
 * Fills tem_gridview_new cells with the cover image of each HomeBean.HomeData in the list,
 * inflating a cell only when none is recycled. getItem returns null and getItemId returns 0, so
 * callers take the bean from the list by position.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.HomeBean;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private List<HomeBean.HomeData> msgs;
	private Context context;

	public RecommendAdapter(List<HomeBean.HomeData> msgs, Context context) {
		super();
		this.msgs = msgs;
		this.context = context;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.tem_gridview_new,
					null);
		}
		HomeBean.HomeData info = msgs.get(position);
		// The image view is looked up on every bind, since no holder is cached.
		SimpleDraweeView iv_hous_cover = (SimpleDraweeView) view
				.findViewById(R.id.iv_hous_cover);
		// An absent or empty cover skips the load, so a recycled cell keeps the image of its
		// previous item.
		if (info.Cover != null && !info.Cover.equals("")) {
			Uri uri = Uri.parse("http://cdn.example/upload/images/" + info.Cover);
			iv_hous_cover.setImageURI(uri);
		}
		return view;
	}
}

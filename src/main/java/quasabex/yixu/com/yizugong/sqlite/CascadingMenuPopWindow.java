/*
 * Shows a CascadingMenuView of Area items in a full-width popup 400dp tall. The constructor stores
 * the list and calls init, which inflates the layout and hands the list to the menu view. A
 * selection travels from the menu view through the inner listener to the listener set by the
 * caller, and then the popup closes.
 */
package quasabex.yixu.com.yizugong.sqlite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import java.util.ArrayList;

public class CascadingMenuPopWindow extends PopupWindow {

	private Context context;
	private CascadingMenuView cascadingMenuView;
	private ArrayList<Area> areas = null;
	private CascadingMenuViewOnSelectListener menuViewOnSelectListener;

	public CascadingMenuPopWindow(Context context, ArrayList<Area> areas) {
		super(context);
		this.context = context;
		this.areas = areas;
		init();
	}

	/**
	 * Only replaces the field; the menu view got its list in init, so the shown items stay the
	 * same unless init runs again.
	 */
	public void setMenuItems(ArrayList<Area> areas) {
		this.areas = areas;
	}

	public void setMenuViewOnSelectListener(
			CascadingMenuViewOnSelectListener onSelectListener) {
		this.menuViewOnSelectListener = onSelectListener;
	}

	public void init() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_region, null);
		cascadingMenuView = (CascadingMenuView) contentView.findViewById(R.id.menu_view);
		cascadingMenuView.init(context, areas, contentView);
		setContentView(cascadingMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// dip2px turns the 400dp height into pixels for the current screen density.
		setHeight(MyUtils.dip2px(context,400f));

		MCascadingMenuViewOnSelectListener listener = 
			new MCascadingMenuViewOnSelectListener();
		cascadingMenuView.setCascadingMenuViewOnSelectListener(listener);
	}


	class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
		@Override
		public void getValue(Area menuItem) {
			// With no outer listener set, a selection does nothing and the popup stays open.
			if (menuViewOnSelectListener != null) {
			    menuViewOnSelectListener.getValue(menuItem);
			    dismiss();
			}
		}

	}

}

/*
 * Two-level picker that inflates its own layout into itself and hands itself to `init` as the view
 * holding both lists. The only change from the parent is which area a first-column tap reports.
 */
package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.view.LayoutInflater;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.sqlite.Area;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuView;

import java.util.ArrayList;

/**
 * 两级地区选择：左列为传入的地区(省或区)，右列为所点地区的下级(DBhelper.getArea)。
 * 点右列报告该下级地区；左列地区没有下级时报告它本身，否则先报告null，等待选择下级。
 */
public class LinkageCityView extends CascadingMenuView {

    public LinkageCityView(Context context, ArrayList<Area> menuList) {
        super(context, null);
        // Attaching to `this` puts both list ids inside this view; this must happen before `init`,
        // which looks them up.
        LayoutInflater.from(context).inflate(R.layout.layout_linkage_listview, this, true);
        init(context, menuList, this);
    }

    @Override
    protected Area firstChosen(Area area, ArrayList<Area> children) {
        // A null can be passed to the selection listener, which must handle it.
        return children.isEmpty() ? area : null;
    }
}

/*
 * Builds a full-screen popup with three option grids (area, rent and sort), each backed by a list
 * of StringBean where isCheck 1 marks the selected entry. A tap in a grid goes through a
 * ReturnInterface to the matching setter. The setter stores the index, re-flags the list so only
 * that entry is checked, and refreshes the adapter. Confirm reports the three indices to
 * MoreChooseInterface and dismisses the popup; cancel first resets all three to 0. The indices are
 * positions in the arrays built in initWindow, with 0 being the "不限" or default entry.
 */
package quasabex.yixu.com.yizugong.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.MoreChooseAdapter;
import quasabex.yixu.com.yizugong.bean.StringBean;
import quasabex.yixu.com.yizugong.interfaces.MoreChooseInterface;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/*
* 显示更多里面的弹窗
* */
public class WindowMoreUtil {
    PopupWindow popupWindow;
    MoreChooseAdapter areaAdapter;
    MoreChooseAdapter priceAdapter;
    MoreChooseAdapter sortAdapter;
    List<StringBean> areaStr;
    List<StringBean> priceStr;
    List<StringBean> sortStr;
    /**
     * The three indices start at 0, matching the entry that initWindow flags as checked in each
     * list.
     */
    int areaType = 0;
    int priceType = 0;
    int sortType = 0;
    MoreChooseInterface moreInterface;

    /**
     * The lists are created before initWindow, which fills them and hands them to the adapters.
     */
    public WindowMoreUtil(Context context, MoreChooseInterface moreChooseInterface) {
        areaStr = new ArrayList<>();
        priceStr = new ArrayList<>();
        sortStr = new ArrayList<>();
        this.moreInterface = moreChooseInterface;
        initWindow(context);
    }

    //更多中的ui
    public void initWindow(Context context) {
        //创建占满全屏的PopupWindow
        View v = LayoutInflater.from(context).inflate(R.layout.layout_more_window, null);
        // The last argument makes the popup focusable; its size fills the screen.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 區域數組
        String[] area = new String[]{"不限", "100以下", "100-200",
                "200-300", "500以上"};
        // Only the first entry starts checked; the price and sort lists below follow the same
        // pattern.
        for (int i = 0; i < area.length; i++) {
            if (i == 0) {
                areaStr.add(new StringBean(1, area[i]));
            } else {
                areaStr.add(new StringBean(0, area[i]));
            }
        }

        // 租金數組
        String[] price = new String[]{"不限", "0-1.5",
                "1.5-3.5", "3.5-5.0", "5.0以上"};

        for (int i = 0; i < price.length; i++) {

            if (i == 0) {
                priceStr.add(new StringBean(1, price[i]));
            } else {
                priceStr.add(new StringBean(0, price[i]));
            }
        }
        // 排序
        String[] sort = new String[]{"默认排序", "按发布时间", "租金高到低",
                "租金低到高", "面积大到小", "面积小到大"};
        for (int i = 0; i < sort.length; i++) {

            if (i == 0) {
                sortStr.add(new StringBean(1, sort[i]));
            } else {
                sortStr.add(new StringBean(0, sort[i]));
            }
        }
        //區域GridView
        MyGridView grid_area = (MyGridView) v.findViewById(R.id.grid_area);
        areaAdapter = new MoreChooseAdapter(areaStr, context, new AreaInterface());
        grid_area.setAdapter(areaAdapter);
        //租金GridView
        MyGridView grid_price = (MyGridView) v.findViewById(R.id.grid_price);
        priceAdapter = new MoreChooseAdapter(priceStr, context, new PriceInterface());
        grid_price.setAdapter(priceAdapter);
        //排序GridView
        MyGridView grid_sort = (MyGridView) v.findViewById(R.id.grid_sort);
        sortAdapter = new MoreChooseAdapter(sortStr, context, new SortInterface());
        grid_sort.setAdapter(sortAdapter);
        // 確定按鈕
        Button btn_determine = (Button) v.findViewById(R.id.btn_determine);
        btn_determine.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Reports the indices as last set by grid taps, or by earlier setter calls from
                // outside.
                moreInterface.moreChangeType(areaType, priceType, sortType);
                popupWindow.dismiss();
            }
        });
        // 取消按鈕
        Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Cancel clears the choices back to the first entries before reporting, so the
                // listener receives 0, 0, 0 and the grids show the reset on the next display.
                setAreaType(0);
                setPriceType(0);
                setSortType(0);
                moreInterface.moreChangeType(areaType, priceType, sortType);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
    }

    /**
     * popupWindow is assigned in initWindow, which the constructor calls.
     */
    public boolean isExist() {
        return popupWindow != null;
    }

    /**
     * 顯示 更多彈窗
     *
     * @param view 弹窗显示位置的锚点
     */
    public void showWindow(View view) {
        // Shows the popup below the anchor view.
        popupWindow.showAsDropDown(view);
    }

    /**
     * Keeps one entry checked: with i=2 on the five area entries, entry 2 gets 1 and entries 0, 1,
     * 3 and 4 get 0. An i outside 0..size-1 clears every flag but is still stored in areaType.
     */
    public void setAreaType(int i) {

        areaType = i;
        int len = areaStr.size();
        for (int j = 0; j < len; j++) {
            if (j == i) {
                areaStr.get(j).setIsCheck(1);
            } else {
                areaStr.get(j).setIsCheck(0);
            }
        }
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Same exclusive flagging as setAreaType, applied to the rent list.
     */
    public void setPriceType(int i) {
        priceType = i;
        int len = priceStr.size();
        for (int j = 0; j < len; j++) {
            if (j == i) {
                priceStr.get(j).setIsCheck(1);
            } else {
                priceStr.get(j).setIsCheck(0);
            }
        }
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * Same exclusive flagging, applied to the six sort entries.
     */
    public void setSortType(int i) {

        sortType = i;
        int len = sortStr.size();
        for (int j = 0; j < len; j++) {
            if (j == i) {
                sortStr.get(j).setIsCheck(1);
            } else {
                sortStr.get(j).setIsCheck(0);
            }
        }
        sortAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the position given to orderDetail by the area grid to setAreaType; the two classes
     * below do the same for rent and sort.
     */
    private class AreaInterface implements ReturnInterface {

        @Override
        public void orderDetail(int position) {
            setAreaType(position);
        }

    }

    private class PriceInterface implements ReturnInterface {

        @Override
        public void orderDetail(int position) {
            setPriceType(position);
        }

    }

    private class SortInterface implements ReturnInterface {

        @Override
        public void orderDetail(int position) {
            setSortType(position);
        }
    }
}

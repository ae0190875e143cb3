/*
 * Static helpers for the app's screens: dp-to-pixel conversion, filling a flow layout with tag
 * labels, checking whether a location provider is on, clearing the saved login in the
 * "user_config" preferences, turning "|"-separated indexes into joined names, reading the package
 * version, and re-linking fragments kept by a FragmentManager. The methods share no fields. The
 * two version readers take their Context from MyApplication.getContext(), and the rest work only
 * on their arguments.
 */
package quasabex.yixu.com.yizugong.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.view.FlowLayout;

public class MyUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // density is the screen's pixels-per-dp factor, for example 1.5 on a 240 dpi display.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 15 dp
        // at density 1.5 is 22.5, which becomes 23.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将标签逐个添加到流式布局中
     */
    public static void addTag(Context context, FlowLayout fl_housing_label,String[] lists){
        int len = lists.length;
        // Clearing first makes each call replace the labels rather than add to them; an empty
        // array leaves the layout empty.
        fl_housing_label.removeAllViews();
        for (int i = 0; i < len; i++) {
            TextView tv = new TextView(context);
            tv.setText(lists[i]);
            // The tag holds the label text, so it can be read back from the view itself.
            tv.setTag(lists[i]);
            tv.setBackgroundResource(R.drawable.corners_text);

            // setPadding takes raw pixels, so this padding does not scale with screen density,
            // while setTextSize below reads 11 as sp.
            tv.setPadding(15, 5, 15, 5);
            tv.setMinimumHeight(0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(context.getResources().getColor(R.color.text_orange));
            tv.setTextSize(11);

            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(15, 5);


            tv.setLayoutParams(lp);

            fl_housing_label.addView(tv);
        }
    }

    /**
     * 判断gps是否开启，
     * @return true 表示开启
     */
    public final static boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough, so a device with only network location enabled is reported as
        // on.
        if (gps || network) {
            return true;
        }
        return false;
    }

    public static void exitLogin(Context context){
        // The four login keys are overwritten with empty strings rather than removed, so they
        // still exist in "user_config" after logout.
        SharedPreferences share = context.getSharedPreferences("user_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("UserId", "");
        edit.putString("UserType", "");
        edit.putString("Nickname", "");
        edit.putString("Token", "");
        // commit writes synchronously, so the values are stored before this method returns.
        edit.commit();
    }

    /**
     * 把以“|”分隔的序号（从1开始）转换为对应的文字，用逗号连接
     */
    public static String indexesToNames(String indexes, String[] contents){
        String content = "";
        if(indexes==null){
            content="";
        }else{
            // split takes a regular expression, where a bare "|" would split between every
            // character, so the pipe is escaped.
            String separator = "\\|";
            String[] parts = indexes.split(separator);
            int len = contents.length;
            if(parts!=null){
                for (int i = 0, length = parts.length; i < length; i++) {
                    try {
                        // Indexes are 1-based: with contents {"A","B","C"}, "1|3" maps to 0 and 2
                        // and yields "A，C". A non-numeric part throws and is skipped by the catch;
                        // an out-of-range part is skipped by the bounds check.
                        int index = Integer.parseInt(parts[i])-1;
                        if(index>-1&&index<len){
                            if(i>0){
                                content = content+"，"+contents[index];
                            }else{
                                content = contents[index];
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }else{
                content="";
            }
        }
        return content;
    }
    /**
     * 用来获取应用的versionCode
     * @return
     */
    public static int getVersion() {
        // Stays 1 if the package lookup throws.
        int versionCode = 1;
        PackageManager m = MyApplication.getContext().getPackageManager();
        try {
            PackageInfo p = m.getPackageInfo(MyApplication.getContext().getPackageName(), 0);
            versionCode = p.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName() {
        // Stays empty if the package lookup throws.
        String versionName = "";
        PackageManager m = MyApplication.getContext().getPackageManager();
        try {
            PackageInfo p = m.getPackageInfo(MyApplication.getContext().getPackageName(), 0);
            versionName = p.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Puts back into fragments, at each index, the fragment that fm kept or restored under that
     * index as its tag, so a recreated screen shows and hides the ones it already holds.
     */
    public static void takeBackFragments(FragmentManager fm, List<Fragment> fragments) {
        for (int i = 0; i < fragments.size(); i++) {
            // The tag is the decimal index, so slot 2 is looked up as "2". Slots with no kept
            // fragment keep the list's own entry.
            Fragment kept = fm.findFragmentByTag("" + i);
            if (kept != null) {
                fragments.set(i, kept);
            }
        }
    }
}

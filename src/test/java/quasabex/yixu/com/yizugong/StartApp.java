package quasabex.yixu.com.yizugong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import quasabex.yixu.com.yizugong.activity.HomeActivity;

/**
 * The start (mvn -q test -Dtest=StartApp): launches the launcher screen against the backend
 * replacement and prints what the home screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        StringBuilder out = new StringBuilder("Home screen, served by " + System.getProperty("yizugong.api") + "\n");
        print(home.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /** The texts of the shown views, in screen order: tab labels, banners, news and listing rows. */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(view instanceof RadioButton ? "[tab] " : "  ").append(text).append('\n');
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount() && i < 6; i++) {
                print(adapter.getView(i, null, (ViewGroup) view), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}

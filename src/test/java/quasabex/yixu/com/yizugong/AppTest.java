package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.HomeActivity;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.fragment.MineFragment;

/**
 * Runs each test against a fresh backend replacement on a free loopback port, which the app
 * reaches through the yizugong.api setting; and what the tests share to drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    /** The screens start() opened, closed after the test. */
    protected final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        System.setProperty("yizugong.api", "http://127.0.0.1:" + backend.start(0) + "/");
    }

    @After
    public void closeScreensAndBackend() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's settings, where LoginActivity and the city picker write. */
    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("user_config", Context.MODE_PRIVATE);
    }

    /** Signs in as a seed user by writing the prefs that LoginActivity writes. */
    protected void login(int userId) {
        prefs().edit()
                .putString("UserId", userId + "")
                .putString("Token", Backend.str(backend.find("users", "Id", userId), "Token"))
                .commit();
    }

    /** Lets every call in flight reach its handler, and the main thread run what follows. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (MyApplication.getClient().dispatcher().runningCallsCount() == 0
                    && MyApplication.getClient().dispatcher().queuedCallsCount() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            if (System.currentTimeMillis() > end) {
                fail("calls still running after 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts a screen the way its caller does (with the caller's Intent) and lets its first calls land; the caller closes it. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        settle();
        return c;
    }

    /** Starts a screen with an Intent and lets its first calls land; it is closed after the test. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = open(type, intent);
        opened.add(c);
        return c.get();
    }

    /** Starts the screen an Intent names, as the system would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) {
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a screen with a plain Intent for it. */
    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The Intent the activity started last (null if none). */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The Intent the activity started last, which must open screen. */
    static Intent next(Activity a, Class<?> screen) {
        Intent intent = next(a);
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks view id and lets what it sends land. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Types text into the EditText id. */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the TextView id under v. */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id of a screen. */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The latest dialog shown. */
    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the dialog shown last (an upload's progress, sent from its own thread) closes. */
    static void awaitDialogClosed() throws InterruptedException {
        Dialog progress = latestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        settle();
    }

    /** The popup window shown last. */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A small JPEG file, as a pick from the gallery gives. */
    static File jpeg(String prefix) throws IOException {
        File file = File.createTempFile(prefix, ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        return file;
    }

    /** The list's own adapter, without the header and footer rows of an XListView. */
    static ListAdapter rows(AbsListView list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The number of the list's own rows. */
    static int count(AbsListView list) {
        return rows(list).getCount();
    }

    /** Row i of a list or grid as its adapter binds it (header rows of an XListView skipped). */
    static View row(AbsListView list, int i) {
        return rows(list).getView(i, null, list);
    }

    /** The texts of row i of a list, each followed by '|'. */
    static String rowText(AbsListView list, int i) {
        StringBuilder out = new StringBuilder();
        collect(row(list, i), out);
        return out.toString();
    }

    /** Appends the text of each TextView under v, each followed by '|'. */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Clicks the row of a list whose text (or a TextView in it) reads text. */
    static void clickRow(View list, String text) {
        AbsListView lv = (AbsListView) list;
        ListAdapter a = rows(lv);
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            if (hasText(v, text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the text view that reads text under v. */
    static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            return;
        }
        if (v instanceof AbsListView) {
            AbsListView lv = (AbsListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View r = ((ListAdapter) lv.getAdapter()).getView(i, null, lv);
                if (hasText(r, text)) {
                    clickText(r, text);
                    return;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    clickText(((ViewGroup) v).getChildAt(i), text);
                    return;
                }
            }
        }
        throw new AssertionError("no text " + text);
    }

    /** Whether v or a view under it is a TextView that reads text. */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks an option of the switch window that the click on id opens. */
    static void pick(Activity a, int id, String option) {
        a.findViewById(id).performClick();
        PopupWindow w = latestPopup();
        RadioGroup g = (RadioGroup) w.getContentView().findViewById(R.id.radio_switch);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (option.equals(((RadioButton) g.getChildAt(i)).getText().toString())) {
                g.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Opens the screen that a click on id starts for a result, lets the body act on it, and hands its result back. */
    static <T extends Activity> void result(Activity caller, int id, Class<T> cls, Act<T> body) {
        caller.findViewById(id).performClick();
        settle();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue("started for a result", started.requestCode >= 0);
        Intent i = started.intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        ActivityController<T> c = open(cls, i);
        body.run(c.get());
        settle();
        shadowOf(caller).receiveResult(i, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.destroy();
        settle();
    }

    interface Act<T> {
        void run(T a);
    }

    /** Taps keys of the latest keypad dialog (position 0-8: 1-9, 10: 0, 11: delete). */
    static void keys(int... positions) {
        GridView grid = (GridView) latestDialog().findViewById(R.id.gv_keybord);
        for (int p : positions) {
            grid.performItemClick(null, p, p);
        }
        settle();
    }

    /** Makes the backend answer each path with an unsuccessful reply that carries no error code. */
    void failWithoutErrorCode(String... paths) {
        for (String path : paths) {
            backend.route(path, req -> new Backend.Raw("application/json; charset=utf-8",
                    "{\"Success\":false,\"Message\":\"系统繁忙\",\"Error\":null,\"Data\":null}".getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Destroys the view of a fragment and creates it again, as a pager does with a page it leaves and comes back to. */
    static void recreateView(Fragment f) {
        FragmentManager fm = f.getFragmentManager();
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        settle();
    }

    /** Opens the Mine tab of a HomeActivity; returns the tab's view. */
    static View mineTab(HomeActivity home) {
        settle();
        click(home, R.id.radio_mine);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }
}

/*
 * Drives the home screen and the screens it reaches under Robolectric against the test backend.
 * The tests cover listings, news, the city and area pickers, location and permission handling,
 * version offers, settings, exit and the bottom tabs. Each test starts activities through the base
 * class helpers and lets queued work finish with settle. It then reads views, saved preferences,
 * started intents and shown dialogs. The chosen city lives in shared preferences under city and
 * code, so tests that need one save it before the activity starts, and a test position goes
 * through a system property cleared after every test.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import quasabex.yixu.com.yizugong.activity.AboutEZugongActivity;
import quasabex.yixu.com.yizugong.activity.HomeActivity;
import quasabex.yixu.com.yizugong.activity.HousListMapActivity;
import quasabex.yixu.com.yizugong.activity.HousingAreaActivity;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.LinkageCityActivity;
import quasabex.yixu.com.yizugong.activity.NewBuildingActivity;
import quasabex.yixu.com.yizugong.activity.NewestHouseActivity;
import quasabex.yixu.com.yizugong.activity.NewsActivity;
import quasabex.yixu.com.yizugong.activity.SearchHouseActivity;
import quasabex.yixu.com.yizugong.activity.SellHousActivity;
import quasabex.yixu.com.yizugong.activity.SettingActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingActivity;
import quasabex.yixu.com.yizugong.fragment.HomeFragment;
import quasabex.yixu.com.yizugong.fragment.LookHouseFragment;
import quasabex.yixu.com.yizugong.fragment.MineFragment;
import quasabex.yixu.com.yizugong.fragment.NearFragment;
import quasabex.yixu.com.yizugong.fragment.PublishFragment;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.network.HttpConfig;
import quasabex.yixu.com.yizugong.view.QRcodeDialog;

/**
 * Issue 9: home, city, version check, settings, news, about, tabs — from HomeActivity.
 */
public class HomeJobTest extends AppTest {

    /**
     * Runs after every test so that a position set through the yizugong.location property cannot
     * leak into the next test, where it would give a no-city test a located city.
     */
    @After
    public void noPosition() {
        System.clearProperty("yizugong.location");
    }

    /**
     * Starts HomeActivity with no intent through the base class helper; tests that need the
     * controller itself build it directly instead.
     */
    private HomeActivity home() {
        return start(HomeActivity.class, null);
    }

    /**
     * Writes the city name and its code in one commit, so an activity started afterwards reads
     * them as an already chosen city.
     */
    private static void saveCity(String name, int code) {
        prefs().edit().putString("city", name).putInt("code", code).commit();
    }

    /** The text of the QR code that the first bitmap image under root shows, or null. */
    private static String qrCodeIn(ViewGroup root) throws Exception {
        // Searches depth first: each child is tested as a bitmap image before its own children are
        // searched, so the first image in layout order wins.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                // Copies the pixels row by row with the bitmap width as stride; a 300 by 300 image
                // gives a 90000 entry array, which RGBLuminanceSource turns into luminance values.
                int[] pixels = new int[b.getWidth() * b.getHeight()];
                b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
                // Returns at the first bitmap image found; if that image holds no readable code,
                // decode throws rather than letting the search go on, so null only means there was
                // no bitmap image at all.
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
            }
            // Views that are not groups yield null, and the loop moves on to the next sibling.
            String text = v instanceof ViewGroup ? qrCodeIn((ViewGroup) v) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Builds a fresh row view from the adapter and passes the position as both position and id,
     * which is what an item click listener receives; settle then lets any started work complete.
     */
    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    // 1. 首页：轮播、热门/最新房源、资讯，各入口
    @Test
    public void homeTabShowsListingsAndNewsAndOpensEachScreen() throws Exception {
        // A city is saved before setup so the home screen starts with a chosen city rather than
        // going through the location path.
        saveCity("上海市", 310);
        // Built by hand rather than through home() so the controller is kept and the dialogs shown
        // during setup can be inspected before settle runs the queued loads.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(c);
        HomeActivity home = c.get();
        Dialog loading = null;
        // Keeps the last ProgressDialog among all dialogs shown so far; dialogs of other types,
        // such as a version offer, are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            loading = d instanceof ProgressDialog ? d : loading;
        }
        assertNotNull("a progress dialog shows while the home data loads", loading);
        // Once the queued loads finish, that same loading dialog must have been dismissed.
        settle();
        assertFalse(loading.isShowing());

        AdapterView<?> hot = (AdapterView<?>) home.findViewById(R.id.grid_recommend);
        AdapterView<?> fresh = (AdapterView<?>) home.findViewById(R.id.grid_new_recommend);
        // Both listing grids must show four listings each from the backend data.
        assertEquals(4, hot.getAdapter().getCount());
        assertEquals(4, fresh.getAdapter().getCount());
        ViewFlipper news = (ViewFlipper) home.findViewById(R.id.view_flipper_home);
        assertEquals(2, news.getChildCount());
        assertEquals("浦东写字楼空置率持续下降",
                text(news.getChildAt(0), R.id.tv_dynamic));
        assertEquals("商铺转让需注意的五个问题",
                text(news.getChildAt(0), R.id.tv_viewpoint));
        assertEquals("one dot per banner", 2, ((ViewGroup) home.findViewById(R.id.point_group)).getChildCount());

        // 浏览最多的是 3 号写字楼，最新上架的是 8 号办公楼
        clickItem(hot, 0);
        // Each listing click must open the details screen with that listing's id and type as
        // extras; both first items here have type 3.
        Intent detail = next(home, HousingDetailsActivity.class);
        assertEquals(3, detail.getIntExtra("HousingID", 0));
        assertEquals(3, detail.getIntExtra("HousingType", 0));
        clickItem(fresh, 0);
        detail = next(home, HousingDetailsActivity.class);
        assertEquals(8, detail.getIntExtra("HousingID", 0));
        assertEquals(3, detail.getIntExtra("HousingType", 0));

        // A click anywhere on the flipper opens the news list, not a single article.
        news.performClick();
        next(home, NewsActivity.class);

        // The four shortcut cells map by position to soliciting, selling with State 3, newest
        // houses and new buildings.
        AdapterView<?> shortcuts = (AdapterView<?>) home.findViewById(R.id.grid_message);
        clickItem(shortcuts, 0);
        next(home, SolicitingActivity.class);
        clickItem(shortcuts, 1);
        assertEquals(3, next(home, SellHousActivity.class).getIntExtra("State", 0));
        clickItem(shortcuts, 2);
        next(home, NewestHouseActivity.class);
        clickItem(shortcuts, 3);
        next(home, NewBuildingActivity.class);

        // Button order fixes the HousingType sent to the map list: the i-th button sends i + 1, so
        // workshop sends 1 and park sends 6.
        int[] types = {R.id.bt_workshop, R.id.bt_warehousing, R.id.bt_office, R.id.bt_shops,
                R.id.bt_home_land, R.id.bt_home_park};
        for (int i = 0; i < types.length; i++) {
            click(home, types[i]);
            assertEquals(i + 1, next(home, HousListMapActivity.class).getIntExtra("HousingType", 0));
        }
        // Each tag opens the sell list filtered by its own label text with State 2, unlike the
        // selling shortcut, which sends State 3.
        int[] tags = {R.id.tv_traffic, R.id.tv_transportation, R.id.tv_subway};
        String[] labels = {"人流量大", "交通方便", "地铁附近"};
        for (int i = 0; i < tags.length; i++) {
            click(home, tags[i]);
            Intent sell = next(home, SellHousActivity.class);
            assertEquals(labels[i], sell.getStringExtra("Labels"));
            assertEquals(2, sell.getIntExtra("State", 0));
        }
        click(home, R.id.bt_search);
        next(home, SearchHouseActivity.class);
        // The return button here shows the QR share dialog, and its image must decode back to
        // MyConfig.SHARE_URL.
        click(home, R.id.bt_return);
        assertTrue(latestDialog() instanceof QRcodeDialog);
        assertTrue(latestDialog().isShowing());
        // getDecorView gives the whole view tree of the dialog window for qrCodeIn to search.
        assertEquals(MyConfig.SHARE_URL, qrCodeIn((ViewGroup) latestDialog().getWindow().getDecorView()));
    }

    // 2. 城市：省 → 市，保存并显示在首页
    @Test
    public void cityPickerSavesTheCityAndHomeShowsIt() {
        saveCity("上海市", 310);
        HomeActivity home = home();
        TextView label = (TextView) home.findViewById(R.id.tv_city_name);
        // The city label starts the picker for a result, so its intent is read from the
        // started-for-result record.
        label.performClick();
        Intent pickIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LinkageCityActivity.class.getName(), pickIntent.getComponent().getClassName());

        // The picker is started with the very intent home sent, so any extras it reads come
        // through.
        LinkageCityActivity picker = start(LinkageCityActivity.class, pickIntent);
        clickRow(picker.findViewById(R.id.listView), "广东省");
        clickRow(picker.findViewById(R.id.listView2), "深圳市");
        // Confirming saves the choice itself: name, code, level and both coordinates are in
        // preferences before home receives any result.
        click(picker, R.id.btn_right);
        assertEquals(1002, shadowOf(picker).getResultCode());
        assertEquals("深圳市", prefs().getString("city", ""));
        assertEquals(441, prefs().getInt("code", 0));
        assertEquals(2, prefs().getInt("level", 0));
        assertEquals("114.0645", prefs().getString("longitude", ""));
        assertEquals("22.549", prefs().getString("latitude", ""));

        // Home only updates its label after the result is delivered back with code 1002 and
        // settled.
        shadowOf(home).receiveResult(pickIntent, 1002, shadowOf(picker).getResultIntent());
        settle();
        assertEquals("深圳市", label.getText().toString());
    }

    @Test
    public void withNoCityTheLocationSetsIt() {
        // With no saved city, this position must resolve to a city that is both shown in the label
        // and saved, with its code, in preferences.
        System.setProperty("yizugong.location", "39.92,116.41");
        HomeActivity home = home();
        assertEquals("北京市", text(home, R.id.tv_city_name));
        assertEquals(110, prefs().getInt("code", 0));
    }

    @Test
    public void aLocatedCityMissingFromTheAreaListIsNotTaken() {
        // This position resolves to a city missing from the area list, so nothing is shown or
        // saved, and city-dependent buttons keep asking for a city by toast.
        System.setProperty("yizugong.location", "30.28,120.16");
        HomeActivity home = home();
        assertEquals("", text(home, R.id.tv_city_name));
        assertEquals("", prefs().getString("city", ""));
        click(home, R.id.bt_workshop);
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoCityAndPermissionsGrantedTheLocatedCityLoadsOnce() {
        // ViewingsJobTest.at sets the position, and the counting route answers each home data
        // request with an empty array.
        ViewingsJobTest.at(31.23, 121.47);
        AtomicInteger loads = new AtomicInteger();
        backend.route("api/Mobile/GetAppIndex", req -> {
            loads.incrementAndGet();
            return new JsonArray();
        });
        // Home must load once for the default city and once more after taking the located one; a
        // third call would be a duplicate load.
        HomeActivity home = home();
        assertEquals("上海市", text(home, R.id.tv_city_name));
        assertEquals("the default city, then the located one", 2, loads.get());
    }

    @Test
    public void withNoCityAndNoLocationTheDefaultHolds() {
        // With no position and no saved city, nothing is saved and the type buttons ask for a
        // city, yet the grid still shows four listings for the default city.
        HomeActivity home = home();
        assertEquals("", prefs().getString("city", ""));
        assertEquals(0, prefs().getInt("code", 0));
        click(home, R.id.bt_workshop);
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        assertEquals("上海市的房源", 4, ((AdapterView<?>) home.findViewById(R.id.grid_recommend)).getAdapter().getCount());
    }

    @Test
    public void withNoCityOncePermissionsAreGrantedTheyAreNotAskedAgain() {
        home();
        // Robolectric records a permission request as a started intent, and the requested names
        // are read from this extra on the first opened activity.
        String[] asked = next(opened.get(0).get())
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Once exactly those names are granted, a second home screen has nothing left to request
        // and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        HomeActivity again = home();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withNoCityARefusedPermissionIsToldOf() {
        HomeActivity home = home();
        // The first fragment is treated as the one that asked: calling its result callback
        // directly with request code 2 and a denial must raise the warning toast.
        Fragment f = home.getSupportFragmentManager().getFragments().get(0);
        f.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开放定位权限，否则将无法定位，无法签到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void areaPickerWithNoCityAsksForOneAndListsItsDistricts() {
        // With no city saved, the area picker starts the city picker at once, for a result.
        HousingAreaActivity area = start(HousingAreaActivity.class, new Intent());
        Intent pickIntent = shadowOf(area).getNextStartedActivityForResult().intent;
        LinkageCityActivity picker = start(LinkageCityActivity.class, pickIntent);
        clickRow(picker.findViewById(R.id.listView), "上海");
        clickRow(picker.findViewById(R.id.listView2), "上海市");
        click(picker, R.id.btn_right);
        // The picker's own result code and intent are passed back unchanged, as the system would
        // deliver them.
        shadowOf(area).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertNull("no second picker", shadowOf(area).getNextStartedActivityForResult());
        // A district and then a sub-area must be chosen before confirming; the result then carries
        // code 1003, the area code and the city name.
        clickRow(area.findViewById(R.id.listView), "浦东新区");
        clickRow(area.findViewById(R.id.listView2), "张江");
        click(area, R.id.btn_right);
        assertEquals(1003, shadowOf(area).getResultCode());
        assertEquals(310011002, shadowOf(area).getResultIntent().getIntExtra("code", 0));
        assertEquals("上海市", shadowOf(area).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void areaPickedBeforeAChangeOfCityIsNotReturned() {
        // A city is saved so that the area picker opens without first starting the city picker.
        prefs().edit().putInt("code", 310).putString("city", "上海市").commit();
        HousingAreaActivity area = start(HousingAreaActivity.class, new Intent());
        clickRow(area.findViewById(R.id.listView), "浦东新区");
        clickRow(area.findViewById(R.id.listView2), "张江");
        // Changing the city after an area was picked must drop that area, so confirming warns by
        // toast and sets no result.
        click(area, R.id.tv_city);
        shadowOf(area).receiveResult(shadowOf(area).getNextStartedActivityForResult().intent, 1002,
                new Intent().putExtra("code", 110).putExtra("city", "北京市"));
        click(area, R.id.btn_right);
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(area).getResultIntent());
    }

    // 3. 版本检查
    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() {
        // On start, the version check finds the backend version newer and shows an offer dialog.
        home();
        AlertDialog offer = (AlertDialog) latestDialog();
        assertTrue(offer.isShowing());
        // btn_left accepts the offer and opens a download progress dialog; both dialogs must be
        // closed once settle lets the download finish.
        offer.findViewById(R.id.btn_left).performClick();
        AlertDialog progress = (AlertDialog) latestDialog();
        assertTrue(progress.isShowing());
        settle();
        assertFalse(offer.isShowing());
        assertFalse("closed when the download is done", progress.isShowing());
    }

    @Test
    public void failedDownloadClosesItsDialog() {
        home();
        AlertDialog offer = (AlertDialog) latestDialog();
        // Stopping the backend before accepting makes the download fail, and the progress dialog
        // must still close.
        backend.stop();
        offer.findViewById(R.id.btn_left).performClick();
        AlertDialog progress = (AlertDialog) latestDialog();
        settle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void settingsCheckOfTheSameVersionOffersNothing() {
        ((com.google.gson.JsonObject) backend.table("appVersion").get(0)).addProperty("version", "1");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.rl_version);
        assertFalse("the spinner closed and no offer followed", latestDialog().isShowing());
    }

    @Test
    public void settingsCheckThatFailsStopsSpinning() {
        // With the backend stopped the check fails, and the spinner must still be dismissed.
        backend.stop();
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.rl_version);
        assertFalse(latestDialog().isShowing());
    }

    // 4. 设置、关于、资讯、退出
    @Test
    public void settingsAboutNewsAndExit() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        assertEquals("1.0", text(settings, R.id.tv_version_number));
        click(settings, R.id.tv_about_our);
        // The intent that settings started is used to open the about screen, which must start
        // without error.
        start(AboutEZugongActivity.class, next(settings, AboutEZugongActivity.class));

        NewsActivity news = start(NewsActivity.class, new Intent());
        // The news screen is a WebView, and it must load HttpConfig.NEWS.
        assertEquals(HttpConfig.NEWS, shadowOf((WebView) news.findViewById(R.id.wv_news)).getLastLoadedUrl());

        HomeActivity home = home();
        // A back key press shows an exit dialog instead of finishing; btn_right cancels it and
        // keeps the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = latestDialog();
        exit.findViewById(R.id.btn_right).performClick();
        assertFalse(home.isFinishing());
        // A second press, then btn_left on the dialog captured after the first press, must finish
        // the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exit.findViewById(R.id.btn_left).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void viewingsTabKeepsItsListAfterRotation() {
        // Signed in so the viewings tab can load; recreate stands in for a rotation, after which
        // each viewings tab must still have its list and exactly one child fragment, not a
        // duplicate added by the rebuild.
        login(1);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(c);
        click(c.get(), R.id.radio_checking);
        c.recreate();
        settle();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LookHouseFragment) {
                assertNotNull("a list inside each viewings tab", f.getView().findViewById(R.id.lv_appoint));
                assertEquals("one list", 1, f.getChildFragmentManager().getFragments().size());
            }
        }
    }

    // 5. 底部标签切换
    @Test
    public void bottomTabsSwitchFragments() {
        login(1);
        HomeActivity home = home();
        // tabs and shown are parallel arrays: clicking tabs[i] must leave shown[i] as the only
        // visible fragment among these five classes, while fragments of other classes are ignored.
        int[] tabs = {R.id.radio_release, R.id.radio_checking, R.id.radio_nearby, R.id.radio_mine, R.id.radio_home};
        Class<?>[] shown = {PublishFragment.class, LookHouseFragment.class, NearFragment.class,
                MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(home, tabs[i]);
            List<Class<?>> visible = new ArrayList<>();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (java.util.Arrays.asList(shown).contains(f.getClass()) && !f.isHidden()) {
                    visible.add(f.getClass());
                }
            }
            assertEquals(1, visible.size());
            assertEquals(shown[i], visible.get(0));
        }
    }

    @Test
    public void rotatedHomeKeepsOneTabShown() {
        // Not signed in here; after the mine tab is picked and the activity recreated, the manager
        // must hold exactly two fragments, the first hidden and the mine fragment shown.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(c);
        settle();
        click(c.get(), R.id.radio_mine);
        c.recreate();
        settle();
        List<Fragment> tabs = c.get().getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isHidden());
        assertTrue(tabs.get(1) instanceof MineFragment && !tabs.get(1).isHidden());
    }
}

/*
 * Robolectric tests of finding listings. They cover browse screens filtered by type, state and
 * label in list and map mode, keyword search, the newest and new-sales lists, and the home
 * screen's nearby buttons. They also cover the details screen and booking a viewing. The helpers
 * drive the UI as a user would: tapping popup radio options, list rows, grid checkboxes, map
 * markers and wheel rows. They read back row names or map overlay texts and call settle after taps
 * so backend replies land before the checks. Tests compare what is shown with the seeded backend,
 * some first changing or adding rows. Screens are opened with Intents carrying HousingType, State,
 * Labels and HousingID extras.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.AgentDetailsActivity;
import quasabex.yixu.com.yizugong.activity.AppointmentActivity;
import quasabex.yixu.com.yizugong.activity.ChatActivity;
import quasabex.yixu.com.yizugong.activity.HomeActivity;
import quasabex.yixu.com.yizugong.activity.HousListMapActivity;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.NewBuildingActivity;
import quasabex.yixu.com.yizugong.activity.NewestHouseActivity;
import quasabex.yixu.com.yizugong.activity.SearchHouseActivity;
import quasabex.yixu.com.yizugong.activity.SellHousActivity;
import quasabex.yixu.com.yizugong.fragment.BaiduMapFragment;
import quasabex.yixu.com.yizugong.view.ShareDialog;
import quasabex.yixu.com.yizugong.wheel.WheelView;

/**
 * Issue 10: find listings — browse with filters, map, search, newest, new sales, nearby, details,
 * booking a viewing.
 */
public class FindListingsJobTest extends AppTest {

    /** The city LinkageCityActivity saves for 上海市. */
    private static void saveShanghai() {
        // Browse and map screens and the nearby buttons read these keys; without a city the nearby
        // buttons only show a toast.
        prefs().edit()
                .putString("city", "上海市").putInt("code", 310).putInt("level", 2)
                .putString("longitude", "121.4805").putString("latitude", "31.2365").commit();
    }

    /**
     * Tests use it for SellHousActivity and HousListMapActivity with state 0, 2 or 3 and labels
     * null, empty or one tag.
     */
    private static Intent browse(Class<?> screen, int type, int state, String labels) {
        return new Intent(context(), screen).putExtra("HousingType", type).putExtra("State", state)
                .putExtra("Labels", labels);
    }

    private static Intent details(int type, int id) {
        return new Intent(context(), HousingDetailsActivity.class).putExtra("HousingType", type)
                .putExtra("HousingID", id);
    }

    /** The names the listing rows of a list show, in order. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(text(row(list, i), R.id.tv_housing_name));
        }
        return out;
    }

    private static List<String> listed(Activity activity) {
        return names((ListView) activity.findViewById(R.id.lv_housing_list));
    }

    /** Taps a listing row of a list (its ll_housing area). */
    private static void tapRow(ListView list, int position) {
        // The click goes to the ll_housing child rather than through the ListView's item click;
        // settle lets the started Intent be recorded.
        row(list, position).findViewById(R.id.ll_housing).performClick();
        settle();
    }

    /** The XListView footer "查看更多". */
    private static View loadMore(ListView list) {
        // The footer sits at the last position of the wrapping HeaderViewListAdapter; its view is
        // a container whose first child is the button, and tests read that child's visibility to
        // see whether more pages remain.
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    private static View popup() {
        // Fails at once if the latest popup is not showing, so a tap that opened nothing is caught
        // here rather than as a missing view later.
        PopupWindow p = latestPopup();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** Picks the option with text in the radio popup shown last. */
    private static void choose(String text) {
        // Options are matched by exact text; the first match is clicked and the method returns,
        // otherwise it throws so a renamed option fails loudly.
        RadioGroup group = (RadioGroup) popup().findViewById(R.id.radio_switch);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** Taps the row with text of a list in a popup or screen (MenuItemAdapter / MoreChooseAdapter rows). */
    private static void tapText(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are either plain TextViews or layouts holding a check_string label, and the
            // label itself is clicked.
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.check_string);
            if (text.equals(label.getText().toString())) {
                label.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** "更多": picks the options with these texts and confirms. */
    private static void more(Activity activity, String... options) {
        // Each option text is searched in the area, price and sort grids in that order, and only
        // its first match is checked; an option found nowhere fails the test.
        click(activity, R.id.radio_housing_more);
        View window = popup();
        for (String o : options) {
            boolean found = false;
            for (int grid : new int[]{R.id.grid_area, R.id.grid_price, R.id.grid_sort}) {
                AdapterView<?> g = (AdapterView<?>) window.findViewById(grid);
                for (int i = 0; i < g.getAdapter().getCount() && !found; i++) {
                    CheckBox c = (CheckBox) g.getAdapter().getView(i, null, g).findViewById(R.id.check_string);
                    if (o.equals(c.getText().toString())) {
                        c.performClick();
                        found = true;
                    }
                }
            }
            assertTrue("no option " + o, found);
        }
        // With no options the popup is cancelled. Tests call more(screen) between picks, and the
        // next single-option result shows the earlier pick no longer applies: after 200-300,
        // cancel, then 1.5-3.5, only the price range filters.
        window.findViewById(options.length == 0 ? R.id.btn_cancel : R.id.btn_determine).performClick();
        settle();
    }

    /** The map's area circles, as "name\count". */
    private static List<String> circles(Activity activity) {
        List<String> out = new ArrayList<>();
        for (Overlay o : map(activity).getOverlays()) {
            // Only Text overlays carry the labels, the area name, a backslash and the count;
            // markers are skipped.
            if (o instanceof Text) {
                out.add(((Text) o).getText());
            }
        }
        return out;
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.frg_map_view)).getMap();
    }

    private static void tapCircle(Activity activity, String name) {
        List<Overlay> overlays = map(activity).getOverlays();
        // Each area is drawn as a marker followed at once by its Text label. So when overlay i+1
        // is a label starting with the name and a backslash, overlay i is clicked as its marker.
        // The backslash keeps a name from matching a longer name that starts the same way.
        for (int i = 0; i + 1 < overlays.size(); i++) {
            if (overlays.get(i + 1) instanceof Text && ((Text) overlays.get(i + 1)).getText().startsWith(name + "\\")) {
                map(activity).performMarkerClick((Marker) overlays.get(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no circle " + name + " in " + circles(activity));
    }

    /** A live listing like house 5 (松江 land for sale), under a new id. */
    private void addLand(int id) {
        // deepCopy leaves house 5's row unchanged while the copy gets new Id, Name and CreateTime.
        // The day is 10 plus id mod 20, so ids 101 to 103 get days 11 to 13 and id 110 gets day
        // 20, making higher ids newer.
        JsonObject h = backend.find("houses", "Id", 5).deepCopy();
        h.addProperty("Id", id);
        h.addProperty("Name", "待售土地" + id);
        h.addProperty("CreateTime", "2016-04-" + (10 + id % 20) + " 10:00:00");
        backend.table("houses").add(h);
    }

    // 1. 按类型浏览：列表、更多（面积/租金/排序）、标签、意向
    @Test
    public void browseOfficesWithEachFilter() {
        // Unchecking the switch shows the list instead of the map; settle lets the list load its
        // two offices.
        saveShanghai();
        HousListMapActivity screen = start(HousListMapActivity.class, browse(HousListMapActivity.class, 3, 0, null));
        ((CheckBox) screen.findViewById(R.id.check_housing_switch)).setChecked(false);
        settle();
        assertEquals(Arrays.asList("金桥园区办公楼", "陆家嘴甲级写字楼"), listed(screen));

        // Each pick after a cancel filters the full two offices on its own: the area range keeps
        // one and the price range keeps the other.
        more(screen, "200-300");
        assertEquals(Arrays.asList("陆家嘴甲级写字楼"), listed(screen));
        more(screen);
        more(screen, "1.5-3.5");
        assertEquals(Arrays.asList("金桥园区办公楼"), listed(screen));
        more(screen);
        more(screen, "租金低到高");
        // Sorting by rent keeps both listings and only changes their order.
        assertEquals(Arrays.asList("金桥园区办公楼", "陆家嘴甲级写字楼"), listed(screen));
        more(screen, "租金高到低");
        assertEquals(Arrays.asList("陆家嘴甲级写字楼", "金桥园区办公楼"), listed(screen));

        click(screen, R.id.radio_housing_type);
        // No dialog may be left showing once the label popup is up.
        assertFalse("the label dialog closes", latestDialog().isShowing());
        choose("地铁附近");
        assertEquals(Arrays.asList("陆家嘴甲级写字楼"), listed(screen));
        assertEquals("地铁附近", text(screen, R.id.radio_housing_type));

        click(screen, R.id.radio_housing_intention);
        // With sale intent no office matches, and rl_housing becomes visible.
        choose("出售");
        assertEquals(Arrays.asList(), listed(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_housing).getVisibility());
    }

    @Test
    public void browseAreaFilterAndTapOpensDetails() {
        saveShanghai();
        // Type 6 lists two parks; choosing 嘉定区 in the area popup's listView2 keeps one, and its
        // row opens details with HousingID 7 and HousingType 6.
        HousListMapActivity screen = start(HousListMapActivity.class, browse(HousListMapActivity.class, 6, 0, null));
        ((CheckBox) screen.findViewById(R.id.check_housing_switch)).setChecked(false);
        settle();
        assertEquals(Arrays.asList("嘉定工业园", "张江创新园"), listed(screen));
        click(screen, R.id.radio_housing_area);
        tapText((AdapterView<?>) popup().findViewById(R.id.listView2), "嘉定区");
        assertEquals("嘉定区", text(screen, R.id.radio_housing_area));
        assertEquals(Arrays.asList("嘉定工业园"), listed(screen));
        tapRow((ListView) screen.findViewById(R.id.lv_housing_list), 0);
        Intent detail = next(screen, HousingDetailsActivity.class);
        assertEquals(7, detail.getIntExtra("HousingID", 0));
        assertEquals(6, detail.getIntExtra("HousingType", 0));
    }

    @Test
    public void saleListingsLoadTenAPageWithLoadMore() {
        // Ten copies of house 5 make the query return 11 rows, one more than the first page of 10;
        // loading more adds the 11th and hides the footer.
        for (int id = 101; id <= 110; id++) {
            addLand(id);
        }
        SellHousActivity screen = start(SellHousActivity.class, browse(SellHousActivity.class, 0, 3, ""));
        ListView list = (ListView) screen.findViewById(R.id.lv_housing_list);
        assertEquals(10, count(list));
        assertEquals(View.VISIBLE, loadMore(list).getVisibility());
        loadMore(list).performClick();
        settle();
        assertEquals(11, count(list));
        assertEquals(View.GONE, loadMore(list).getVisibility());
    }

    @Test
    public void tagShortcutListsOnlyThatLabel() {
        // The Labels extra sets the label button's text, and only listings with that tag appear,
        // across types, since HousingType is 0.
        SellHousActivity screen = start(SellHousActivity.class, browse(SellHousActivity.class, 0, 2, "地铁附近"));
        assertEquals("地铁附近", text(screen, R.id.radio_housing_type));
        assertEquals(Arrays.asList("张江创新园", "陆家嘴甲级写字楼"), listed(screen));
    }

    @Test
    public void rotatedBrowseScreenSwitchesItsOneMapAndList() {
        ActivityController<SellHousActivity> c = open(SellHousActivity.class, browse(SellHousActivity.class, 1, 2, null));
        opened.add(c);
        // recreate rebuilds the activity as a rotation would. Switching to the map afterwards must
        // leave exactly two fragments, only one shown and that one the map, so the restored
        // fragments are reused instead of being joined by new ones.
        c.recreate();
        settle();
        ((CheckBox) c.get().findViewById(R.id.check_housing_switch)).setChecked(true);
        settle();
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown.add(f);
            }
        }
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof BaiduMapFragment);
    }

    // 1. 地图：每区一个圈及数量，逐级点开，末级列出房源
    @Test
    public void mapShowsCountsAndDrillsDownToListings() {
        saveShanghai();
        HousListMapActivity screen = start(HousListMapActivity.class, browse(HousListMapActivity.class, 3, 0, null));
        // The map starts with one circle per district. Tapping 浦东新区 shows its sub-areas, and
        // tapping one of those opens a popup listing its rows instead of more circles.
        assertEquals(Arrays.asList("浦东新区\\2"), circles(screen));
        tapCircle(screen, "浦东新区");
        assertTrue(circles(screen).toString(), circles(screen).containsAll(Arrays.asList("陆家嘴\\1", "金桥\\1")));
        tapCircle(screen, "陆家嘴");
        View list = popup();
        assertEquals("陆家嘴", text(list, R.id.tv_area_name));
        ListView rows = (ListView) list.findViewById(R.id.lv_map_housing);
        assertEquals(Arrays.asList("陆家嘴甲级写字楼"), names(rows));
        tapRow(rows, 0);
        assertEquals(3, next(screen, HousingDetailsActivity.class).getIntExtra("HousingID", 0));

        // 换了筛选条件，回到全市各区
        more(screen, "1.5-3.5");
        // The count drops from 2 to 1 because only one office falls in the price range.
        assertEquals(Arrays.asList("浦东新区\\1"), circles(screen));
    }

    @Test
    public void mapAndListRecreateTheirViews() {
        saveShanghai();
        HousListMapActivity screen = start(HousListMapActivity.class, browse(HousListMapActivity.class, 3, 0, null));
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // recreateView rebuilds each fragment's view; afterwards the map must redraw its
            // circles and the list still load its rows.
            recreateView(f);
        }
        assertEquals(Arrays.asList("浦东新区\\2"), circles(screen));
        ((CheckBox) screen.findViewById(R.id.check_housing_switch)).setChecked(false);
        settle();
        assertEquals(Arrays.asList("金桥园区办公楼", "陆家嘴甲级写字楼"), listed(screen));
    }

    @Test
    public void leavingTheMapBeforeItsCountsArriveIsQuiet() {
        prefs().edit().putString("city", "北京市").putInt("code", 110).commit();
        // The screen is destroyed without being resumed; the test has no assertion and passes only
        // if handling the late reply throws nothing.
        Robolectric.buildActivity(HousListMapActivity.class, browse(HousListMapActivity.class, 3, 0, null))
                .create().start().destroy();
        settle(); // the counts, none for this city, land after the screen has gone
    }

    // 2. 关键词搜索
    @Test
    public void keywordSearchListsOnlyTheLastWordsMatches() {
        SearchHouseActivity screen = start(SearchHouseActivity.class, new Intent());
        TextView word = (TextView) screen.findViewById(R.id.ed_search);
        ListView list = (ListView) screen.findViewById(R.id.lv_search_housing);
        // Each search replaces the list with the matches of the word just typed; an empty word
        // shows a toast instead.
        word.setText("浦东");
        click(screen, R.id.bt_search);
        assertEquals(Arrays.asList("金桥园区办公楼", "张江创新园", "陆家嘴甲级写字楼"), names(list));
        word.setText("宝山");
        click(screen, R.id.bt_search);
        assertEquals(Arrays.asList("宝山物流仓库"), names(list));
        word.setText("");
        click(screen, R.id.bt_search);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnTags() {
        // House 6 loses its labels, so its row, built by reusing a labelled row's view, must show
        // no tags.
        backend.find("houses", "Id", 6).addProperty("Labels", "");
        SearchHouseActivity screen = start(SearchHouseActivity.class, new Intent());
        ((TextView) screen.findViewById(R.id.ed_search)).setText("浦东");
        click(screen, R.id.bt_search);
        ListView list = (ListView) screen.findViewById(R.id.lv_search_housing);
        View row = row(list, 0);
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.fl_housing_label)).getChildCount());
        // Passing row 0's view as convertView makes the adapter reuse it for position 1; the tags
        // drop from 2 to 0 only if the reused row clears the old ones.
        row = rows(list).getView(1, row, list);
        assertEquals("张江创新园", text(row, R.id.tv_housing_name));
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.fl_housing_label)).getChildCount());
    }

    // 3. 最新发布（分页）与上市新盘
    @Test
    public void newestIsPagedNewestFirstAndNewSalesListed() {
        // The three added lands have the latest days, so 待售土地103 comes first; with 11 rows the
        // second page adds one, the oldest.
        for (int id = 101; id <= 103; id++) {
            addLand(id);
        }
        NewestHouseActivity newest = start(NewestHouseActivity.class, new Intent());
        ListView list = (ListView) newest.findViewById(R.id.lv_housing_list);
        assertEquals(10, count(list));
        assertEquals("待售土地103", names(list).get(0));
        loadMore(list).performClick();
        settle();
        assertEquals(11, count(list));
        assertEquals("莘庄独门独院厂房", names(list).get(10));

        // The new-sales list holds one office, whose row opens details for house 3.
        NewBuildingActivity sales = start(NewBuildingActivity.class, new Intent());
        ListView salesList = (ListView) sales.findViewById(R.id.lv_housing_list);
        assertEquals(Arrays.asList("陆家嘴甲级写字楼"), names(salesList));
        tapRow(salesList, 0);
        assertEquals(3, next(sales, HousingDetailsActivity.class).getIntExtra("HousingID", 0));
    }

    // 4. 附近
    @Test
    public void nearbyTypeButtonsOpenBrowseOrAskForACity() {
        HomeActivity home = start(HomeActivity.class, null);
        // Clearing drops whatever the home screen started on its own, so next(home) sees only what
        // the tap starts.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.radio_nearby);
        click(home, R.id.bt_house_factory);
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));

        saveShanghai();
        // The six buttons give HousingType 1 to 6 in this order, each with State 2; e.g. the
        // office button at index 2 passes type 3.
        int[] buttons = {R.id.bt_house_factory, R.id.bt_house_warehouse, R.id.bt_house_office,
                R.id.bt_house_shop, R.id.bt_house_land, R.id.bt_house_park};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            Intent sell = next(home, SellHousActivity.class);
            assertEquals(i + 1, sell.getIntExtra("HousingType", 0));
            assertEquals(2, sell.getIntExtra("State", 0));
        }
        // Type 1 with state 2 in the saved city lists only the one factory.
        SellHousActivity screen = start(SellHousActivity.class, browse(SellHousActivity.class, 1, 2, null));
        assertEquals(Arrays.asList("莘庄独门独院厂房"), listed(screen));
    }

    // 5. 房源详情：各类型、收藏、分享、经纪人、聊天、预约
    @Test
    public void detailsShowEachTypeWithItsBanner() {
        // Each row holds an id that is also the type, the name, the type label, the id name of a
        // type-specific field and that field's text; the park has no such field. getIdentifier
        // turns the id name into a resource id at run time.
        String[][] expect = {
                {"1", "莘庄独门独院厂房", "厂房", "tv_factory_floor", "层数： 2层"},
                {"2", "宝山物流仓库", "仓储", "tv_factory_max_power", "最大功率： 400kW"},
                {"3", "陆家嘴甲级写字楼", "办公", "tv_office_floor", "所在楼层： 12层"},
                {"4", "南京东路临街旺铺", "商铺", "tv_shop_industry_involved", "所属行业： 餐饮美食"},
                {"5", "松江工业用地", "土地", "tv_land_certificate", "土地证： 有"},
                {"6", "张江创新园", "园区", null, null}};
        for (String[] e : expect) {
            int id = Integer.parseInt(e[0]);
            HousingDetailsActivity d = start(HousingDetailsActivity.class, details(id, id));
            assertEquals(e[1], text(d, R.id.tv_housing_name));
            assertEquals(e[2], text(d, R.id.tv_house_type));
            if (e[3] != null) {
                int field = d.getResources().getIdentifier(e[3], "id", d.getPackageName());
                assertEquals(e[4], text(d, field));
            }
            // Each seeded house has one image, so the counter reads one and the point group holds
            // one dot.
            assertEquals("1张", text(d, R.id.tv_image_num));
            assertEquals("one dot per image", 1, ((ViewGroup) d.findViewById(R.id.point_group)).getChildCount());
        }
    }

    @Test
    public void detailsReloadedAfterAnEditKeepOneDotPerImage() {
        login(1);
        // User 1 opens house 11 with extra Type 2, which shows the edit button. The edit screen's
        // result 100017 makes the screen reload, and the dots must still number one rather than
        // grow with each reload.
        HousingDetailsActivity d = start(HousingDetailsActivity.class, details(1, 11).putExtra("Type", 2));
        click(d, R.id.tv_editor_houss);
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, 100017, null);
        settle();
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.point_group)).getChildCount());
    }

    @Test
    public void detailsPriceUnitCoversEveryType() {
        // PriceType 5 on house 3 must show the per-square-metre-per-year unit.
        backend.find("houses", "Id", 3).addProperty("PriceType", 5);
        HousingDetailsActivity d = start(HousingDetailsActivity.class, details(3, 3));
        assertEquals("元/㎡/年", text(d, R.id.tv_housing_price_unit));
    }

    @Test
    public void detailsFavouriteShareAgentChatAndBooking() {
        login(1);
        HousingDetailsActivity d = start(HousingDetailsActivity.class, details(2, 2));
        // 种子里用户 1 已收藏 2 号房源：点一下取消，再点一下收藏
        click(d, R.id.iv_housing_collection);
        // Unfavouriting removes the favorites row with Id 1; favouriting again appends a row at
        // the end with UserId 1 and FavoriteId 2.
        assertNull(backend.find("favorites", "Id", 1));
        int before = backend.table("favorites").size();
        click(d, R.id.iv_housing_collection);
        assertEquals(before + 1, backend.table("favorites").size());
        JsonObject fav = backend.table("favorites").get(before).getAsJsonObject();
        assertEquals(1, Backend.num(fav, "UserId"));
        assertEquals(2, Backend.num(fav, "FavoriteId"));

        click(d, R.id.iv_housing_share);
        Dialog share = latestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.dismiss();

        // House 2's agent is agent 2; the agent screen is started from the captured Intent to
        // check it shows that agent's values.
        click(d, R.id.rl_check_agent);
        Intent agent = next(d, AgentDetailsActivity.class);
        assertEquals(2, agent.getIntExtra("AgentId", 0));
        AgentDetailsActivity a = start(AgentDetailsActivity.class, agent);
        assertEquals("浦东新区", text(a, R.id.tv_manage_area));
        assertEquals("5", text(a, R.id.tv_time));

        // The chat Intent carries the agent's id and phone, and the booking Intent carries the
        // house and agent ids.
        click(d, R.id.rl_send_message);
        Intent chat = next(d, ChatActivity.class);
        assertEquals(2, chat.getIntExtra("Id", 0));
        assertEquals("13800000002", chat.getStringExtra("PhoneNum"));

        click(d, R.id.rl_make_appointment);
        Intent book = next(d, AppointmentActivity.class);
        assertEquals(2, book.getIntExtra("HouseId", 0));
        assertEquals(2, book.getIntExtra("AgentId", 0));
    }

    // 6. 预约看房
    private static void pickRow(View window, int wheelId, int position) {
        WheelView wheel = (WheelView) window.findViewById(wheelId);
        // Fires an item click with the row's view, passing position as both position and id.
        wheel.performItemClick(wheel.getAdapter().getView(position, null, wheel), position, position);
    }

    @Test
    public void bookingSendsTheChosenTime() {
        login(4);
        AppointmentActivity screen = start(AppointmentActivity.class, new Intent()
                .putExtra("HouseId", 2).putExtra("AgentId", 2));
        // Row 1 of newDays is taken as tomorrow, and rows 10 and 30 of hours and mins as 10:30, so
        // the field shows tomorrow's date at 10:30:00.
        click(screen, R.id.tv_appointment_time);
        View window = popup();
        pickRow(window, R.id.newDays, 1);
        pickRow(window, R.id.hours, 10);
        pickRow(window, R.id.mins, 30);
        window.findViewById(R.id.tv_ok).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String expected = String.format("%tY-%<tm-%<td 10:30:00", tomorrow);
        assertEquals(expected, text(screen, R.id.tv_appointment_time));
        int before = backend.table("sees").size();
        click(screen, R.id.bt_appointment);
        assertEquals(before + 1, backend.table("sees").size());
        JsonObject see = backend.table("sees").get(before).getAsJsonObject();
        assertEquals(2, Backend.num(see, "HouseId"));
        assertEquals(4, Backend.num(see, "UserId"));
        // SeeTime must match through the minute, the first 16 characters; after the booking the
        // screen must be finishing.
        assertTrue(Backend.str(see, "SeeTime"), Backend.str(see, "SeeTime").startsWith(expected.substring(0, 16)));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookingRefusesAPastTimeAndSendsNothing() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // The wait lasts 61 seconds minus the elapsed seconds and millis; e.g. at 00:00:20.500 it
        // sleeps 40.5 s.
        if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0) {
            // 00:00 has no earlier time on the same day: wait for 00:01
            Thread.sleep(61000 - now.get(Calendar.SECOND) * 1000 - now.get(Calendar.MILLISECOND));
            now = Calendar.getInstance();
        }
        login(4);
        AppointmentActivity screen = start(AppointmentActivity.class, new Intent()
                .putExtra("HouseId", 2).putExtra("AgentId", 2));
        click(screen, R.id.tv_appointment_time);
        View window = popup();
        // The hour before now is picked, or at hour 0 the minute before now; the wait above
        // ensures the minute is at least 1 there.
        if (now.get(Calendar.HOUR_OF_DAY) > 0) {
            pickRow(window, R.id.hours, now.get(Calendar.HOUR_OF_DAY) - 1);
        } else {
            pickRow(window, R.id.mins, now.get(Calendar.MINUTE) - 1);
        }
        window.findViewById(R.id.tv_ok).performClick();
        // The past time must be refused with a toast and leave the field empty, so booking adds no
        // row and prompts for a time.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不能选择过去的时间"));
        assertEquals("", text(screen, R.id.tv_appointment_time));
        int before = backend.table("sees").size();
        click(screen, R.id.bt_appointment);
        assertEquals("nothing sent", before, backend.table("sees").size());
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
    }
}

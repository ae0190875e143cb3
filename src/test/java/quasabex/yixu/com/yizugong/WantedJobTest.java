/*
 * Drives the wanted-post screens under Robolectric against AppTest's backend: browsing and
 * filtering posts, keyword search, publishing and editing, favourites, bids, and the user's own
 * posts split by audit state into fragment tabs. Tests either open an activity through an
 * ActivityController, so they can destroy or recreate it, or start it directly. They follow the
 * app by reading the next started intent and hand results such as a login back with receiveResult.
 * The static helpers find lists inside views or fragment tabs, and copies grows the wanted table
 * so that paging past a first page of ten rows can be checked.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.AllowTenderActivity;
import quasabex.yixu.com.yizugong.activity.ChooseLabelsActivity;
import quasabex.yixu.com.yizugong.activity.HomeActivity;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.MyCollectionActivity;
import quasabex.yixu.com.yizugong.activity.MySolicitingActivity;
import quasabex.yixu.com.yizugong.activity.MyTenderActivity;
import quasabex.yixu.com.yizugong.activity.PublishSolicitingActivity;
import quasabex.yixu.com.yizugong.activity.SearchSolicitingActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingAreaActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingTypeActivity;
import quasabex.yixu.com.yizugong.activity.TenderDetailsActivity;
import quasabex.yixu.com.yizugong.activity.TenderHousActivity;

/**
 * Issue 12: wanted posts, tenders and favourites.
 */
public class WantedJobTest extends AppTest {

    /** The first list view under v. */
    static AbsListView list(View v) {
        // Searches depth first in child order, so when there are several lists the first one met
        // wins. A leaf view that is not a list yields null.
        if (v instanceof AbsListView) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The list of tab i of a screen with fragment tabs. */
    static AbsListView tab(FragmentActivity a, int i, int listId) {
        // Takes the i-th fragment the manager returns as tab i. That fragment must be added and
        // its view created, otherwise get or getView().findViewById throws.
        return (AbsListView) a.getSupportFragmentManager().getFragments().get(i).getView().findViewById(listId);
    }

    /** Adds n copies of wanted post id (new ids), changed by field=value pairs. */
    void copies(int id, int n, Object... fields) {
        for (int i = 0; i < n; i++) {
            // Each copy is a deep copy, so setting its fields leaves the source row untouched. Its
            // Id comes from nextId, so copies get fresh ids.
            JsonObject w = backend.find("wanted", "Id", id).deepCopy();
            w.addProperty("Id", backend.nextId("wanted"));
            // fields alternates name and value. For example, copies(2, 1, "Intention", 3, "Title",
            // "…") sets Intention to 3 and replaces Title. An odd count throws at fields[f + 1].
            for (int f = 0; f < fields.length; f += 2) {
                // toJsonTree keeps numbers as JSON numbers and strings as strings.
                w.add((String) fields[f], Backend.GSON.toJsonTree(fields[f + 1]));
            }
            backend.table("wanted").add(w);
        }
    }

    static Intent details(int id, int type) {
        // In these tests TYPE picks the details action: 0 gives bidding, 1 viewing bids, and 2
        // editing. The my-posts tabs pass 1, 2 and 3 by audit state.
        return new Intent(RuntimeEnvironment.getApplication(), SolicitingDetailsActivity.class)
                .putExtra("SolicitingId", id).putExtra("Address", "上海市").putExtra("TYPE", type);
    }

    static String title(View row) {
        return text(row, R.id.tv_solicting_title);
    }

    @Test
    public void districtPickedBeforeAChangeOfCityIsNotReturned() {
        // City 310 is stored first, so the area screen lists that city's districts.
        prefs().edit().putInt("code", 310).putString("city", "上海市").commit();
        SolicitingAreaActivity area = start(SolicitingAreaActivity.class, new Intent().putExtra("TYPE", 2));
        // A district is picked, then the city is switched to 110 through the city screen's result.
        // Confirming must then ask for a district again and return no result, because the earlier
        // pick belongs to the old city.
        clickRow(list(area.findViewById(R.id.ll_region_linkage)), "浦东新区");
        click(area, R.id.tv_city);
        shadowOf(area).receiveResult(shadowOf(area).getNextStartedActivityForResult().intent, 1002,
                new Intent().putExtra("code", 110).putExtra("city", "北京市"));
        click(area, R.id.btn_right);
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(area).getResultIntent());
    }

    @Test
    public void publishAndEditWantedPost() {
        login(1);
        prefs().edit().putInt("code", 310).putString("city", "上海市").commit();
        ActivityController<SolicitingTypeActivity> t = open(SolicitingTypeActivity.class, new Intent(context(), SolicitingTypeActivity.class));
        click(t.get(), R.id.btn_publish_office);
        // The type screen is destroyed once its next intent is read, leaving only the publish
        // screen alive.
        ActivityController<PublishSolicitingActivity> c = open(PublishSolicitingActivity.class, next(t.get(), PublishSolicitingActivity.class));
        t.destroy();
        PublishSolicitingActivity a = c.get();
        type(a, R.id.ed_soliticting_name, "求租张江研发办公");
        // A form with only a title is refused first for the missing region.
        click(a, R.id.btn_publish_solliciting);
        assertEquals("请选择求租区域", ShadowToast.getTextOfLatestToast());
        // The area and labels screens are driven inside these lambdas, and the chosen district and
        // label must come back to the form.
        result(a, R.id.tv_region_switch, SolicitingAreaActivity.class, area -> {
            clickRow(list(area.findViewById(R.id.ll_region_linkage)), "浦东新区");
            area.findViewById(R.id.btn_right).performClick();
        });
        pick(a, R.id.tv_soliciting_intention, "租赁");
        pick(a, R.id.tv_price, "元/㎡/天");
        type(a, R.id.ed_housing_min_area, "100");
        type(a, R.id.ed_housing_max_area, "300");
        type(a, R.id.ed_housing_min_price, "3");
        type(a, R.id.ed_housing_max_price, "5");
        type(a, R.id.ed_soliciting_describe, "研发团队入驻，要求近地铁。");
        result(a, R.id.tv_soliciting_features, ChooseLabelsActivity.class, labels -> {
            clickRow(labels.findViewById(R.id.lv_multiple_choice), "地铁附近");
            labels.findViewById(R.id.btn_right).performClick();
        });
        click(a, R.id.btn_publish_solliciting);
        // A successful publish goes on to HomeActivity.
        next(a, HomeActivity.class);
        c.destroy();
        // The new post is found at Id 6, the next id in the table. Its AuditStatus of 1 is why it
        // opens below with TYPE 2 and an edit button.
        JsonObject w = backend.find("wanted", "Id", 6);
        assertEquals(1, Backend.num(w, "UserId"));
        assertEquals(1, Backend.num(w, "AuditStatus"));
        assertEquals(3, Backend.num(w, "HouseTypeId"));
        assertEquals(2, Backend.num(w, "Intention"));
        assertEquals("求租张江研发办公", Backend.str(w, "Title"));
        assertEquals(310011000, Backend.num(w, "CityId"));
        assertEquals(100, Backend.num(w, "MinSize"));
        assertEquals(300, Backend.num(w, "MaxSize"));
        assertEquals(4, Backend.num(w, "PriceType"));
        assertEquals(3, Backend.num(w, "MinPrice"));
        assertEquals(5, Backend.num(w, "MaxPrice"));
        // MaxOrderPrice is expected to equal the typed maximum price.
        assertEquals(5, Backend.num(w, "MaxOrderPrice"));
        assertEquals("地铁附近", Backend.str(w, "Labels"));
        assertEquals("研发团队入驻，要求近地铁。", Backend.str(w, "Describe"));

        // 审核中的求租从详情编辑
        ActivityController<SolicitingDetailsActivity> d = open(SolicitingDetailsActivity.class, details(6, 2));
        assertEquals("编辑", text(d.get(), R.id.bt_tender));
        click(d.get(), R.id.bt_tender);
        c = open(PublishSolicitingActivity.class, next(d.get(), PublishSolicitingActivity.class));
        d.destroy();
        a = c.get();
        // The edit form is prefilled from the stored post.
        assertEquals("求租张江研发办公", text(a, R.id.ed_soliticting_name));
        type(a, R.id.ed_soliticting_name, "求租张江研发办公楼");
        type(a, R.id.ed_housing_max_price, "6");
        click(a, R.id.btn_publish_solliciting);
        next(a, HomeActivity.class);
        c.destroy();
        // w is checked without a new find, so the save must update the stored row in place. Fields
        // not touched on the form (city, intention, price unit, labels) must survive unchanged.
        assertEquals("求租张江研发办公楼", Backend.str(w, "Title"));
        assertEquals(6, Backend.num(w, "MaxPrice"));
        assertEquals(310011000, Backend.num(w, "CityId"));
        assertEquals(2, Backend.num(w, "Intention"));
        assertEquals(4, Backend.num(w, "PriceType"));
        assertEquals("地铁附近", Backend.str(w, "Labels"));
    }

    @Test
    public void browseWantedPostsWithFilters() {
        // Ten plain copies plus one with Intention 3 and its own title are added.
        copies(2, 10);
        copies(2, 1, "Intention", 3, "Title", "求购闵行厂房");
        ActivityController<SolicitingActivity> c = open(SolicitingActivity.class, new Intent(context(), SolicitingActivity.class));
        SolicitingActivity a = c.get();
        AbsListView lv = (AbsListView) a.findViewById(R.id.lv_solicting);
        // The eleven rows are post 2 and its ten plain copies. The Intention 3 copy and post 1 do
        // not appear under the initial filters.
        assertEquals(10, count(lv));
        // onLoadMore fetches the next page and adds the eleventh row.
        a.onLoadMore();
        settle();
        assertEquals(11, count(lv));
        for (int i = 0; i < 11; i++) {
            assertEquals("求租闵行厂房", title(row(lv, i)));
        }

        // Office leaves only post 1. The area popup then narrows by district: Minhang gives none,
        // and Pudong brings post 1 back.
        pick(a, R.id.radio_soliciting_type, "办公");
        settle();
        assertEquals(1, count(lv));
        a.findViewById(R.id.radio_soliciting_area).performClick();
        clickRow(latestPopup().getContentView().findViewById(R.id.listView2), "闵行区");
        settle();
        assertEquals(0, count(lv));
        a.findViewById(R.id.radio_soliciting_area).performClick();
        clickRow(latestPopup().getContentView().findViewById(R.id.listView2), "浦东新区");
        settle();
        assertEquals(1, count(lv));
        row(lv, 0).findViewById(R.id.ll_solicting).performClick();
        // The row click starts details for a result, so the intent is read from the for-result
        // queue.
        Intent d = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(1, d.getIntExtra("SolicitingId", 0));

        // Intentions narrow further: sale gives none, and rent brings post 1 back. The "over 500"
        // choice under More then removes it.
        pick(a, R.id.radio_soliciting_intention, "买卖");
        settle();
        assertEquals(0, count(lv));
        pick(a, R.id.radio_soliciting_intention, "租赁");
        settle();
        assertEquals(1, count(lv));
        a.findViewById(R.id.radio_soliciting_more).performClick();
        View more = latestPopup().getContentView();
        clickText(more.findViewById(R.id.grid_area), "500以上");
        more.findViewById(R.id.btn_determine).performClick();
        settle();
        assertEquals(0, count(lv));
        c.destroy();
    }

    @Test
    public void leavingShopsForOfficesDropsTheShopIntention() {
        // The list opens with Type 4. Switching to office must reset the intention label to
        // renting and list post 1.
        ActivityController<SolicitingActivity> c = open(SolicitingActivity.class,
                new Intent(context(), SolicitingActivity.class).putExtra("Type", 4));
        SolicitingActivity a = c.get();
        pick(a, R.id.radio_soliciting_type, "办公");
        settle();
        assertEquals("租赁", text(a, R.id.radio_soliciting_intention));
        assertEquals(1, count((AbsListView) a.findViewById(R.id.lv_solicting)));
        c.destroy();
    }

    @Test
    public void keywordSearchShowsOnlyItsOwnResults() {
        ActivityController<SearchSolicitingActivity> c = open(SearchSolicitingActivity.class, new Intent(context(), SearchSolicitingActivity.class));
        SearchSolicitingActivity a = c.get();
        AbsListView lv = (AbsListView) a.findViewById(R.id.lv_search_housing);
        type(a, R.id.ed_search, "浦东");
        click(a, R.id.bt_search);
        assertEquals(1, count(lv));
        assertEquals("求租浦东办公室", title(row(lv, 0)));
        // The second search replaces the first list instead of adding to it, so each shows one
        // row.
        type(a, R.id.ed_search, "闵行");
        click(a, R.id.bt_search);
        assertEquals(1, count(lv));
        assertEquals("求租闵行厂房", title(row(lv, 0)));
        row(lv, 0).findViewById(R.id.ll_solicting).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("SolicitingId", 0));
        c.destroy();
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnTags() {
        // Post 2 has no labels, so its row must end with an empty tag container.
        backend.find("wanted", "Id", 2).addProperty("Labels", "");
        ActivityController<SearchSolicitingActivity> c = open(SearchSolicitingActivity.class, new Intent(context(), SearchSolicitingActivity.class));
        SearchSolicitingActivity a = c.get();
        AbsListView lv = (AbsListView) a.findViewById(R.id.lv_search_housing);
        type(a, R.id.ed_search, "求租");
        click(a, R.id.bt_search);
        // Row 1 carries one tag. Passing that view back for position 0 (post 2) makes the adapter
        // reuse it, and the old tag must be cleared.
        View row = row(lv, 1);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.fl_soliciting_tag)).getChildCount());
        row = rows(lv).getView(0, row, lv);
        assertEquals("求租闵行厂房", title(row));
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.fl_soliciting_tag)).getChildCount());
        c.destroy();
    }

    @Test
    public void wantedDetailsFavouriteAndActions() {
        login(2);
        ActivityController<SolicitingDetailsActivity> c = open(SolicitingDetailsActivity.class, details(1, 0));
        SolicitingDetailsActivity a = c.get();
        assertEquals("求租浦东办公室", text(a, R.id.tv_solicting_title));
        assertEquals("元/㎡/天", text(a, R.id.tv_price_unit));
        assertEquals("意向： 出租", text(a, R.id.tv_soliciting_intention));
        // The first click stores favourite 1 for user 2 with FavoriteType 2. The second click
        // removes it, leaving the table at two rows.
        click(a, R.id.iv_soliciting_collection);
        JsonObject f = backend.find("favorites", "FavoriteId", 1);
        assertEquals(2, Backend.num(f, "UserId"));
        assertEquals(2, Backend.num(f, "FavoriteType"));
        click(a, R.id.iv_soliciting_collection);
        assertEquals(2, backend.table("favorites").size());
        assertEquals("我要投标", text(a, R.id.bt_tender));
        // The bid screen is opened with WantedId 1 and type 3.
        click(a, R.id.bt_tender);
        Intent bid = next(a, AllowTenderActivity.class);
        assertEquals(1, bid.getIntExtra("WantedId", 0));
        assertEquals(3, bid.getIntExtra("type", 0));
        c.destroy();

        // As user 1 with TYPE 1, the button instead opens the bidding properties for post 1.
        login(1);
        c = open(SolicitingDetailsActivity.class, details(1, 1));
        assertEquals("查看投标房源", text(c.get(), R.id.bt_tender));
        click(c.get(), R.id.bt_tender);
        assertEquals(1, next(c.get(), TenderHousActivity.class).getIntExtra("ID", 0));
        c.destroy();
    }

    @Test
    public void myWantedPostsByAuditState() {
        login(1);
        // Ten copies of post 5 make the refused tab one full page of ten plus one more.
        copies(5, 10);
        ActivityController<MySolicitingActivity> c = open(MySolicitingActivity.class, new Intent(context(), MySolicitingActivity.class));
        MySolicitingActivity a = c.get();
        // Tab 0 holds two posts, and its first row opens post 2 with TYPE 1.
        AbsListView lv = tab(a, 0, R.id.lv_my_solicting);
        assertEquals(2, count(lv));
        row(lv, 0).findViewById(R.id.ll_solicting).performClick();
        Intent d = next(a, SolicitingDetailsActivity.class);
        assertEquals(2, d.getIntExtra("SolicitingId", 0));
        assertEquals(1, d.getIntExtra("TYPE", 0));

        // Each radio button shows its tab. The auditing tab holds one post and opens details with
        // TYPE 2.
        click(a, R.id.radio_soliciting_auditing);
        lv = tab(a, 1, R.id.lv_my_solicting);
        assertEquals(1, count(lv));
        row(lv, 0).findViewById(R.id.ll_solicting).performClick();
        assertEquals(2, next(a, SolicitingDetailsActivity.class).getIntExtra("TYPE", 0));

        click(a, R.id.radio_soliciting_refuse);
        lv = tab(a, 2, R.id.lv_my_solicting);
        assertEquals(10, count(lv));
        ((quasabex.yixu.com.yizugong.view.XListView.IXListViewListener) a.getSupportFragmentManager().getFragments().get(2)).onLoadMore();
        settle();
        assertEquals(11, count(lv));
        ((quasabex.yixu.com.yizugong.view.XListView.IXListViewListener) a.getSupportFragmentManager().getFragments().get(2)).onRefresh();
        settle();
        assertEquals(10, count(lv));
        row(lv, 0).findViewById(R.id.ll_solicting).performClick();
        assertEquals(3, next(a, SolicitingDetailsActivity.class).getIntExtra("TYPE", 0));
        c.destroy();
    }

    @Test
    public void auditingTabLoadsAfterLogin() {
        ActivityController<MySolicitingActivity> c = open(MySolicitingActivity.class, new Intent(context(), MySolicitingActivity.class));
        MySolicitingActivity a = c.get();
        // Discards the first for-result start, so the next read sees the login that the auditing
        // tab starts.
        shadowOf(a).getNextStartedActivityForResult();
        click(a, R.id.radio_soliciting_auditing);
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login(1);
        // Delivering 1001 after logging in makes the tab load user 1's one auditing post.
        shadowOf(a).receiveResult(login, 1001, new Intent());
        settle();
        assertEquals(1, count(tab(a, 1, R.id.lv_my_solicting)));
        c.destroy();
    }

    @Test
    public void wantedScreensAfterLogin() {
        // Post 99 does not exist. Favouriting while logged out starts the login screen, and after
        // the login result the shelter stays visible because no post is found.
        ActivityController<SolicitingDetailsActivity> d = open(SolicitingDetailsActivity.class, details(99, 0));
        click(d.get(), R.id.iv_soliciting_collection);
        Intent login = shadowOf(d.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login(1);
        shadowOf(d.get()).receiveResult(login, 1001, new Intent());
        settle();
        assertEquals(View.VISIBLE, d.get().findViewById(R.id.rl_soliciting_shelter).getVisibility());
        d.destroy();

        // Clearing prefs logs out again, so the bids screen asks for login as soon as it opens.
        prefs().edit().clear().commit();
        ActivityController<TenderHousActivity> h = open(TenderHousActivity.class,
                new Intent(context(), TenderHousActivity.class).putExtra("ID", 1));
        login = shadowOf(h.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login(1);
        shadowOf(h.get()).receiveResult(login, 1001, new Intent());
        settle();
        assertEquals(1, count((AbsListView) h.get().findViewById(R.id.lv_tender_housing)));
        h.destroy();
    }

    @Test
    public void myWantedTabsRecreatedAfterTheirPostsAreGone() {
        login(1);
        MySolicitingActivity a = start(MySolicitingActivity.class);
        click(a, R.id.radio_soliciting_auditing);
        click(a, R.id.radio_soliciting_refuse);
        // After both extra tabs are opened, every wanted row moves to user 2, so each recreated
        // tab must load an empty list.
        for (JsonElement w : backend.table("wanted")) {
            w.getAsJsonObject().addProperty("UserId", 2);
        }
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            recreateView(f);
            AbsListView list = (AbsListView) f.getView().findViewById(R.id.lv_my_solicting);
            list.layout(0, 0, 360, 640); // the next layout pass, as a touch or a scroll brings
            assertEquals(0, count(list));
        }
    }

    @Test
    public void bidMyBidsAndBidsOnMyPost() {
        login(2);
        ActivityController<SolicitingDetailsActivity> d = open(SolicitingDetailsActivity.class, details(2, 0));
        click(d.get(), R.id.bt_tender);
        ActivityController<AllowTenderActivity> c = open(AllowTenderActivity.class, next(d.get(), AllowTenderActivity.class));
        d.destroy();
        AbsListView lv = (AbsListView) c.get().findViewById(R.id.lv_allow_tender);
        assertEquals(1, count(lv));
        // Selecting the only offered property and confirming creates tender 3 with Houses [1],
        // shows a success toast and finishes.
        row(lv, 0).findViewById(R.id.ll_housing).performClick();
        click(c.get(), R.id.btn_delete_allow);
        assertEquals("投标成功", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        c.destroy();
        JsonObject t = backend.find("tenders", "Id", 3);
        assertEquals(2, Backend.num(t, "WantedId"));
        assertEquals(2, Backend.num(t, "UserId"));
        assertEquals("[1]", t.get("Houses").toString());

        // The new bid appears in my bids. Its details show post 2's title, price range and status.
        ActivityController<MyTenderActivity> m = open(MyTenderActivity.class, new Intent(context(), MyTenderActivity.class));
        lv = (AbsListView) m.get().findViewById(R.id.lv_tender);
        assertEquals(1, count(lv));
        row(lv, 0).findViewById(R.id.ll_tender).performClick();
        ActivityController<TenderDetailsActivity> td = open(TenderDetailsActivity.class, next(m.get(), TenderDetailsActivity.class));
        m.destroy();
        assertEquals("求租闵行厂房", text(td.get(), R.id.tv_tender_name));
        assertEquals("￥0.8—1.5", text(td.get(), R.id.tv_tender_price));
        assertEquals("投标中", text(td.get(), R.id.tv_tender_state));
        td.destroy();

        // User 1 owns post 2 and sees one bid house, whose arrow opens housing 1.
        login(1);
        ActivityController<TenderHousActivity> h = open(TenderHousActivity.class,
                new Intent(context(), TenderHousActivity.class).putExtra("ID", 2));
        lv = (AbsListView) h.get().findViewById(R.id.lv_tender_housing);
        assertEquals(1, count(lv));
        assertEquals("莘庄独门独院厂房", text(row(lv, 0), R.id.tv_tender_house_name));
        row(lv, 0).findViewById(R.id.iv_content_right).performClick();
        assertEquals(1, next(h.get(), HousingDetailsActivity.class).getIntExtra("HousingID", 0));
        h.destroy();
    }

    @Test
    public void myBidsSelectAllThenDelete() {
        login(1);
        MyTenderActivity m = start(MyTenderActivity.class);
        AbsListView lv = (AbsListView) m.findViewById(R.id.lv_tender);
        assertEquals(1, count(lv));
        // The right button is pressed before select-all, as in the favourites test, and deleting
        // then empties the list.
        click(m, R.id.btn_right);
        click(m, R.id.check_all_tender);
        click(m, R.id.btn_delete_tender);
        assertEquals(0, count(lv));
    }

    @Test
    public void favouritesListAndDelete() {
        login(1);
        ActivityController<MyCollectionActivity> c = open(MyCollectionActivity.class, new Intent(context(), MyCollectionActivity.class));
        MyCollectionActivity a = c.get();
        AbsListView lv = tab(a, 0, R.id.lv_collection_housing);
        assertEquals(1, count(lv));
        row(lv, 0).findViewById(R.id.ll_housing).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("HousingID", 0));
        // After the right button, a row click selects instead of opening. Deleting removes
        // favourite 1 and empties the tab.
        click(a, R.id.btn_right);
        row(lv, 0).findViewById(R.id.ll_housing).performClick();
        click(a, R.id.btn_delete_housing);
        assertNull(backend.find("favorites", "Id", 1));
        assertEquals(0, count(lv));
        click(a, R.id.btn_right);

        // The wanted tab repeats the same steps, removing favourite 2.
        click(a, R.id.radio_soliciting);
        lv = tab(a, 1, R.id.lv_collection_solicting);
        assertEquals(1, count(lv));
        row(lv, 0).findViewById(R.id.ll_solicting).performClick();
        assertEquals(3, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("SolicitingId", 0));
        click(a, R.id.btn_right);
        row(lv, 0).findViewById(R.id.ll_solicting).performClick();
        click(a, R.id.btn_delete_solliciting);
        assertNull(backend.find("favorites", "Id", 2));
        c.destroy();
    }

    @Test
    public void rotatedFavouritesKeepOneTabShown() {
        login(1);
        ActivityController<MyCollectionActivity> c = open(MyCollectionActivity.class, new Intent(context(), MyCollectionActivity.class));
        click(c.get(), R.id.radio_soliciting);
        // After recreation the manager must hold exactly two fragments with the house tab hidden,
        // so the restored fragments are not duplicated.
        c.recreate();
        settle();
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(c.get().getSupportFragmentManager().getFragments().get(0).isHidden());
        assertEquals(1, count(tab(c.get(), 1, R.id.lv_collection_solicting)));
        c.destroy();
    }

    @Test
    public void rotatedWantedPostsKeepOneTabShown() {
        login(1);
        ActivityController<MySolicitingActivity> c = open(MySolicitingActivity.class, new Intent(context(), MySolicitingActivity.class));
        click(c.get(), R.id.radio_soliciting_refuse);
        // The same check for the posts screen: two fragments after recreation, with tab 0 hidden.
        c.recreate();
        settle();
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(c.get().getSupportFragmentManager().getFragments().get(0).isHidden());
        c.destroy();
    }

    @Test
    public void favouritesTabsRecreatedWhileTheServerFailsWithoutAnErrorCode() {
        login(1);
        MyCollectionActivity a = start(MyCollectionActivity.class);
        click(a, R.id.radio_soliciting);
        // Both list requests fail without an error code. The test passes if each recreated tab
        // handles that failure without throwing.
        failWithoutErrorCode("api/UserFavorite/GetHouseList", "api/UserFavorite/GetWantedList");
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            recreateView(f); // each reloads its list and gets the failure
        }
    }

    @Test
    public void wantedDetailsAndBidReloadFromTheirRefreshLink() {
        login(1);
        // Post 99 is missing, so the shelter shows. A copy of post 1 is then added as 99, and the
        // refresh link reloads and hides the shelter.
        ActivityController<SolicitingDetailsActivity> d = open(SolicitingDetailsActivity.class, details(99, 0));
        assertEquals(View.VISIBLE, d.get().findViewById(R.id.rl_soliciting_shelter).getVisibility());
        JsonObject w = backend.find("wanted", "Id", 1).deepCopy();
        w.addProperty("Id", 99);
        backend.table("wanted").add(w);
        click(d.get(), R.id.tv_soliciting_refresh);
        assertEquals(View.GONE, d.get().findViewById(R.id.rl_soliciting_shelter).getVisibility());
        d.destroy();

        // Tender 2 is given to user 2, so user 1 sees the shelter. Returning it to user 1 lets the
        // refresh link load it.
        backend.find("tenders", "Id", 2).addProperty("UserId", 2);
        ActivityController<TenderDetailsActivity> t = open(TenderDetailsActivity.class,
                new Intent(context(), TenderDetailsActivity.class).putExtra("Id", 2));
        assertEquals(View.VISIBLE, t.get().findViewById(R.id.rl_tender_shelter).getVisibility());
        backend.find("tenders", "Id", 2).addProperty("UserId", 1);
        click(t.get(), R.id.tv_tender_refresh);
        assertEquals(View.GONE, t.get().findViewById(R.id.rl_tender_shelter).getVisibility());
        t.destroy();
    }
}

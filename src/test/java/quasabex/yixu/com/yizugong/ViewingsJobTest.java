/*
 * Robolectric tests that drive the viewing-appointment screens against the in-process backend and
 * then check both what the screens show and the rows left in the backend tables "sees", "orders"
 * and "houses". Each test signs in as a user with login, starts a screen, acts on its views, calls
 * settle() and then asserts. The static helpers find the fragment and list currently shown in
 * MyAppointActivity, open a list row, and fake the device position. at() sets the
 * "yizugong.location" property, and the @After method clears it, so a test can't inherit another
 * test's position. Lists refresh only when a details screen's result is fed back to the list
 * activity with receiveResult.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.HomeActivity;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.LookAppointActivity;
import quasabex.yixu.com.yizugong.activity.LookPassiveAppointActivity;
import quasabex.yixu.com.yizugong.activity.MyAppointActivity;
import quasabex.yixu.com.yizugong.fragment.LookPassiveFragment;
import quasabex.yixu.com.yizugong.fragment.LookedFragment;
import quasabex.yixu.com.yizugong.fragment.NoLookFragment;
import quasabex.yixu.com.yizugong.fragment.NoLookPassiveFragment;
import quasabex.yixu.com.yizugong.view.XListView;

/** Issue 13: viewings, through their screens. */
public class ViewingsJobTest extends AppTest {

    @After
    public void noPosition() {
        // at() sets this property, and it stays set across tests unless it is cleared here after
        // each one.
        System.clearProperty("yizugong.location");
    }

    /** The list of the fragment of that type now in the viewings screen. */
    static ListView list(MyAppointActivity a, Class<? extends Fragment> type) {
        // Any failure to find the fragment surfaces as the AssertionError from fragment(). The
        // list is looked up by the shared id lv_appoint inside that fragment's own view, so each
        // of the four viewing fragments is expected to use the same id.
        return (ListView) fragment(a, type).getView().findViewById(R.id.lv_appoint);
    }

    /** The fragment of that type now in the viewings screen. */
    static Fragment fragment(MyAppointActivity a, Class<? extends Fragment> type) {
        // The first fragment that is an instance of the type wins. Because isInstance also matches
        // subclasses, asking for a base type could return a different screen's fragment.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Opens row i of a viewings list: its details screen is started for a result. */
    static Intent open(MyAppointActivity a, ListView list, int i) {
        // The click goes to the ll_appintment view inside the row rather than to the row itself.
        // next(a) then returns the intent that the click started.
        row(list, i).findViewById(R.id.ll_appintment).performClick();
        return next(a);
    }

    /** The device is at (lat, lng), with location on and the permissions the sign-in asks. */
    static void at(double lat, double lng) {
        // The property holds "lat,lng". For example, at(31.407, 121.489) stores "31.407,121.489".
        System.setProperty("yizugong.location", lat + "," + lng);
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Granting the permissions alone is not enough: location must also be switched on and the
        // GPS provider enabled on the shadow LocationManager.
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Joins the texts of the intention labels, each followed by '|'. Two labels, shop and
     * transfer, give "商铺|转让|", with a trailing bar. Every child of fl_housing_label is cast to
     * TextView.
     */
    static String tags(Activity a) {
        ViewGroup flow = (ViewGroup) a.findViewById(R.id.fl_housing_label);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < flow.getChildCount(); i++) {
            out.append(((TextView) flow.getChildAt(i)).getText()).append('|');
        }
        return out.toString();
    }

    /**
     * The "sees" row whose Id equals id, read fresh from the backend each time so the asserts see
     * the latest writes.
     */
    JsonObject see(int id) {
        return backend.find("sees", "Id", id);
    }

    /**
     * The radio buttons pick seen or not seen, and the switch picks the passive lists, where the
     * user is host or agent rather than booker. The four combinations map as follows: (false,
     * false) is NoLookFragment, (true, false) is LookedFragment, (false, true) is
     * NoLookPassiveFragment and (true, true) is LookPassiveFragment.
     */
    void show(MyAppointActivity a, boolean seen, boolean passive) {
        ((RadioButton) a.findViewById(seen ? R.id.radio_has_look : R.id.radio_no_look)).setChecked(true);
        ((android.widget.CompoundButton) a.findViewById(R.id.switch_appointment)).setChecked(passive);
        settle();
    }

    @Test
    public void fourViewingLists() {
        login(1);
        MyAppointActivity a = start(MyAppointActivity.class);
        assertEquals(2, count(list(a, NoLookFragment.class))); // 未看房与已取消
        show(a, true, false);
        assertEquals(6, count(list(a, LookedFragment.class)));
        show(a, false, true);
        ListView booked = list(a, NoLookPassiveFragment.class);
        assertEquals(1, count(booked));
        assertTrue(rowText(booked, 0), rowText(booked, 0).contains("厂房"));
        show(a, true, true);
        assertEquals(1, count(list(a, LookPassiveFragment.class)));
    }

    @Test
    public void homeTabShowsMyViewings() {
        login(1);
        HomeActivity home = start(HomeActivity.class);
        ((RadioButton) home.findViewById(R.id.radio_checking)).setChecked(true);
        settle();
        // The home tabs host the viewings fragments in their child managers, so the search goes
        // one level down. It stops at the first NoLookFragment it finds.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof NoLookFragment) {
                    assertEquals(2, count((ListView) f.getView().findViewById(R.id.lv_appoint)));
                    return;
                }
            }
        }
        throw new AssertionError("no viewings list on the tab");
    }

    @Test
    public void seenListsBearAFailureWithoutAnErrorCode() {
        login(1);
        // Both seen-list endpoints are made to fail, so the two seen lists opened below must come
        // out empty rather than show stale rows.
        failWithoutErrorCode("api/HouseSee/GetMySeeList", "api/HouseSee/GetCallMeList");
        MyAppointActivity a = start(MyAppointActivity.class);
        show(a, true, false);
        show(a, true, true);
        assertEquals(0, count(list(a, LookedFragment.class)));
        assertEquals(0, count(list(a, LookPassiveFragment.class)));
    }

    /**
     * Appends n viewings to "sees", each with a fresh Id from nextId. Every row gets AgentId 2,
     * the same SeeTime and CreateTime, and Result 0, so rows differ only in Id and in the given
     * user, house, host and state.
     */
    void addSees(int n, int userId, int houseId, int hostId, int state) {
        for (int i = 0; i < n; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("Id", backend.nextId("sees"));
            s.addProperty("HouseId", houseId);
            s.addProperty("UserId", userId);
            s.addProperty("HostId", hostId);
            s.addProperty("AgentId", 2);
            s.addProperty("SeeTime", "2027-07-01 10:00:00");
            s.addProperty("CreateTime", "2025-06-01 10:00:00");
            s.addProperty("ProcessState", state);
            s.addProperty("Result", 0);
            backend.table("sees").add(s);
        }
    }

    @Test
    public void loadMoreBringsTheNextPage() {
        // Adds 40 viewings. User 1 books 20 of them, 10 not yet seen (state 1) and 10 seen (state
        // 2). User 4 books the other 20 on house 1 with host 1, so those show in user 1's passive
        // lists.
        addSees(10, 1, 2, 3, 1);
        addSees(10, 1, 2, 3, 2);
        addSees(10, 4, 1, 1, 1);
        addSees(10, 4, 1, 1, 2);
        login(1);
        MyAppointActivity a = start(MyAppointActivity.class);
        // The expected totals are the seeded rows plus the 10 added per list. For the not-seen
        // list, 2 seeded + 10 = 12, and for the seen list, 6 + 10 = 16. The first page shows only
        // 10 rows.
        Object[][] lists = {{false, false, NoLookFragment.class, 12}, {true, false, LookedFragment.class, 16},
                {false, true, NoLookPassiveFragment.class, 11}, {true, true, LookPassiveFragment.class, 11}};
        for (Object[] l : lists) {
            show(a, (Boolean) l[0], (Boolean) l[1]);
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> type = (Class<? extends Fragment>) l[2];
            assertEquals(10, count(list(a, type)));
            ((XListView.IXListViewListener) fragment(a, type)).onLoadMore();
            settle();
            assertEquals(type.getSimpleName(), l[3], count(list(a, type)));
        }
    }

    @Test
    public void bookerSignsInThenOrders() {
        login(1);
        at(31.407, 121.489); // 宝山物流仓库旁约 220 米
        MyAppointActivity a = start(MyAppointActivity.class);
        ListView list = list(a, NoLookFragment.class);
        // Row 1 is viewing 1, the one not yet seen. Row 0 is viewing 2, which is cancelled, as the
        // cancel test below confirms.
        Intent toDetails = open(a, list, 1);
        assertEquals(1, toDetails.getIntExtra("ID", 0));
        LookAppointActivity details = start(toDetails);
        assertEquals("宝山物流仓库", text(details, R.id.tv_housing_name));
        assertEquals("状态： 未看房", text(details, R.id.tv_appiont_state));
        assertEquals("看房时间： 2027-06-01 10:00:00", text(details, R.id.tv_appiont_look_time));

        // The first left-button press is the sign-in. It moves the viewing from state 1 to state 2
        // and records UserSignTime.
        click(details, R.id.bt_appoint_left);
        assertEquals("状态： 已看房", text(details, R.id.tv_appiont_state));
        assertEquals(2, Backend.num(see(1), "ProcessState"));
        assertTrue(see(1).has("UserSignTime"));

        // Once the viewing is signed, the same button places the order. The screen finishes with
        // result code 100013, and the viewing's Result becomes 1.
        click(details, R.id.bt_appoint_left);
        assertEquals(100013, shadowOf(details).getResultCode());
        JsonObject order = backend.find("orders", "SeeId", 1);
        assertEquals(1, Backend.num(order, "OrderState"));
        assertEquals(1, Backend.num(see(1), "Result"));
        // Delivering the result to the list activity is what makes it reload. Without this step,
        // count(list) would still include viewing 1.
        shadowOf(a).receiveResult(toDetails, 100013, shadowOf(details).getResultIntent());
        settle();
        assertEquals(1, count(list)); // 只剩已取消的那次
    }

    @Test
    public void leavingBeforeTheFixSignsNothing() {
        login(1);
        at(31.407, 121.489);
        // Both presses and the teardown happen before settle() runs any pending work. The assert
        // then checks that no sign-in lands after the screen is gone.
        ActivityController<LookAppointActivity> c = AppTest.open(LookAppointActivity.class,
                new Intent(context(), LookAppointActivity.class).putExtra("ID", 1).putExtra("Type", 1));
        c.get().findViewById(R.id.bt_appoint_left).performClick();
        c.get().findViewById(R.id.bt_appoint_left).performClick();
        c.pause().stop().destroy();
        settle();
        assertEquals(1, Backend.num(see(1), "ProcessState"));

        // The same check is repeated for the agent, user 2, on the passive details screen.
        login(2);
        ActivityController<LookPassiveAppointActivity> p = AppTest.open(LookPassiveAppointActivity.class,
                new Intent(context(), LookPassiveAppointActivity.class).putExtra("ID", 1).putExtra("Type", 1));
        p.get().findViewById(R.id.bt_appoint_left).performClick();
        p.get().findViewById(R.id.bt_appoint_left).performClick();
        p.pause().stop().destroy();
        settle();
        assertEquals(1, Backend.num(see(1), "ProcessState"));
    }

    @Test
    public void bookerCancelsDeletesAndIgnores() {
        login(1);
        MyAppointActivity a = start(MyAppointActivity.class);
        ListView list = list(a, NoLookFragment.class);
        Intent toFirst = open(a, list, 1);
        LookAppointActivity first = start(toFirst);
        // On a viewing not yet seen, the right button cancels it, which sets ProcessState to 4.
        click(first, R.id.bt_appoint_right);
        assertEquals(4, Backend.num(see(1), "ProcessState"));
        shadowOf(a).receiveResult(toFirst, 100013, shadowOf(first).getResultIntent());
        settle();

        Intent toCancelled = open(a, list, 0);
        assertEquals(2, toCancelled.getIntExtra("ID", 0));
        LookAppointActivity cancelled = start(toCancelled);
        assertEquals("状态： 已取消", text(cancelled, R.id.tv_appiont_state));
        // On a cancelled viewing, tv_cancel_appoint removes it for the booker by setting
        // UserDeleted. After the refresh, only one row is left.
        click(cancelled, R.id.tv_cancel_appoint);
        assertTrue(see(2).get("UserDeleted").getAsBoolean());
        shadowOf(a).receiveResult(toCancelled, 100013, shadowOf(cancelled).getResultIntent());
        settle();
        assertEquals(1, count(list));

        show(a, true, false);
        ListView seen = list(a, LookedFragment.class);
        Intent toSeen = open(a, seen, 5); // 奉贤单层厂房，已看房未反馈
        assertEquals(3, toSeen.getIntExtra("ID", 0));
        LookAppointActivity unrated = start(toSeen);
        // On a seen viewing with no feedback yet, the right button records Result 2.
        click(unrated, R.id.bt_appoint_right);
        assertEquals(2, Backend.num(see(3), "Result"));
    }

    @Test
    public void agentChangesTheTimeAndSigns() {
        login(2);
        at(31.406, 121.489);
        MyAppointActivity a = start(MyAppointActivity.class);
        show(a, false, true);
        ListView list = list(a, NoLookPassiveFragment.class);
        // For the agent, viewing 1 is the last row of the passive not-seen list.
        Intent toDetails = open(a, list, count(list) - 1);
        assertEquals(LookPassiveAppointActivity.class.getName(), toDetails.getComponent().getClassName());
        assertEquals(1, toDetails.getIntExtra("ID", 0));
        LookPassiveAppointActivity details = start(toDetails);
        assertEquals("房东", text(details, R.id.tv_host));
        assertEquals("王强", text(details, R.id.tv_host_name));
        assertEquals("张伟", text(details, R.id.tv_client_name));

        // The right button opens a time picker in a popup, and tv_ok confirms it. The new SeeTime
        // must no longer be the seeded 2027 time, and the screen must show it.
        details.findViewById(R.id.bt_appoint_right).performClick();
        PopupWindow pop = latestPopup();
        pop.getContentView().findViewById(R.id.tv_ok).performClick();
        settle();
        String seeTime = Backend.str(see(1), "SeeTime");
        assertTrue(seeTime, !seeTime.startsWith("2027"));
        assertEquals("看房时间： " + seeTime, text(details, R.id.tv_appiont_look_time));

        click(details, R.id.bt_appoint_left);
        assertEquals("状态： 已看房", text(details, R.id.tv_appiont_state));
        assertTrue(see(1).has("AgentSignTime"));
        assertEquals(2, Backend.num(see(1), "ProcessState"));
    }

    @Test
    public void detailsTagTheIntentionOfEveryType() {
        login(1);
        // The same viewing, 5 with Type 2, is checked from both sides: as booker (user 1) on the
        // booker screen and as host (user 3) on the passive screen. Both must show the same
        // labels.
        LookAppointActivity mine = start(new Intent(context(), LookAppointActivity.class).putExtra("ID", 5).putExtra("Type", 2));
        assertEquals("商铺|转让|", tags(mine));
        login(3);
        LookPassiveAppointActivity hosted = start(new Intent(context(), LookPassiveAppointActivity.class).putExtra("ID", 5).putExtra("Type", 2));
        assertEquals("商铺|转让|", tags(hosted));
    }

    /** 13.3: the agent confirms a listing from their listings, then its host puts it on line. */
    @Test
    public void agentThenHostConfirmPutTheListingOnLine() {
        login(2);
        // Type 3 together with roleType 1 opens the listing as the agent's own, which offers
        // tv_agent_confirm. Confirming sets ConfirmStatus to 1.
        HousingDetailsActivity asAgent = start(new Intent(context(), HousingDetailsActivity.class)
                .putExtra("HousingType", 1).putExtra("HousingID", 9).putExtra("Type", 3).putExtra("roleType", 1));
        click(asAgent, R.id.tv_agent_confirm);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.num(backend.find("houses", "Id", 9), "ConfirmStatus"));

        login(1);
        // Once the agent has confirmed, the host's button reads "确认上架". Pressing it puts the
        // listing on line, which sets ConfirmStatus to 2.
        HousingDetailsActivity asHost = start(new Intent(context(), HousingDetailsActivity.class)
                .putExtra("HousingType", 1).putExtra("HousingID", 9).putExtra("Type", 1));
        assertEquals("确认上架", text(asHost, R.id.tv_editor_houss));
        click(asHost, R.id.tv_editor_houss);
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.num(backend.find("houses", "Id", 9), "ConfirmStatus"));
    }

    @Test
    public void rotatedViewingsKeepOneListShown() {
        login(1);
        // After recreation, the fragment manager must hold exactly the two restored fragments,
        // with the first one hidden. Restoring must not add duplicates or show both lists.
        ActivityController<MyAppointActivity> c = AppTest.open(MyAppointActivity.class, new Intent(context(), MyAppointActivity.class));
        show(c.get(), true, false);
        c.recreate();
        settle();
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(c.get().getSupportFragmentManager().getFragments().get(0).isHidden());
        c.destroy();
    }
}

/*
 * Drives the order screens end to end under Robolectric. Each test logs in as a backend user,
 * starts a screen, clicks its views, and takes the next started intent with next(...), starting it
 * as the following screen when the flow needs one. Results go back through receiveResult so each
 * screen's result handling runs. Assertions check what the views show and what the backend's
 * "orders" and "users" JSON rows hold afterwards. Some tests edit a user's Token or the
 * "yizugong.api" property to force the login redirect or the network-failure path.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.AgentScoreActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.MyOrderActivity;
import quasabex.yixu.com.yizugong.activity.MyOrderDetailsActivity;
import quasabex.yixu.com.yizugong.activity.PayActivity;
import quasabex.yixu.com.yizugong.activity.PayRechargeActivity;
import quasabex.yixu.com.yizugong.activity.PaySuccedActivity;
import quasabex.yixu.com.yizugong.activity.PayVerificCodeActivity;
import quasabex.yixu.com.yizugong.activity.UploadAgreementActivity;

/** Issue 14: orders, through their screens. */
public class OrdersJobTest extends AppTest {

    /** The gallery's part: answers a picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Robolectric builds the provider instance itself, so the file path reaches it through
         * this static; pickImage sets it before any query.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri, projection or selection, answers one row with one
            // "_data" column holding the path.
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Insert, delete and update change nothing: they return null or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * login must come before start so the screen loads the order with that user's session; the
     * order id travels in the "Id" extra.
     */
    MyOrderDetailsActivity details(int userId, int orderId) {
        login(userId);
        return start(new Intent(context(), MyOrderDetailsActivity.class).putExtra("Id", orderId));
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both give false.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the backend's current row, so calls after an action see the state that action left.
     */
    JsonObject order(int id) {
        return backend.find("orders", "Id", id);
    }

    /** Picks an image from the gallery on the contract screen: it uploads at once. */
    void pickImage(UploadAgreementActivity upload) throws Exception {
        // The provider answers with this file's path once the screen queries the picked uri at the
        // receiveResult step below.
        Gallery.path = jpeg("contract").getPath();
        // The authority "test.gallery" matches the content uri handed back below, so the screen's
        // lookup reaches Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        // Both storage permissions are granted before the click, so any permission check on the
        // way finds them held.
        shadowOf(upload.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = (GridView) upload.findViewById(R.id.grid_photo_upload);
        // The last grid cell is the add tile; with no photos the count is 1, so add is 0.
        int add = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(add, null, grid).findViewById(R.id.item_grida_image).performClick();
        // The tile's click opens a popup whose Photo entry starts the chooser intent checked
        // below.
        PopupWindow pop = latestPopup();
        pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent chooser = next(upload);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));
        // The upload starts as soon as the result arrives; waiting for its dialog to close lets
        // callers see the finished upload or its toast.
        awaitDialogClosed();
    }

    @Test
    public void myOrdersListAndOpenDetails() {
        login(1);
        MyOrderActivity orders = start(MyOrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        // User 1 has 5 orders, and the first row's text starts with the cancelled state; the pay
        // button on row 1 opens the details of order 4.
        assertEquals(5, count(list));
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("已取消|"));
        row(list, 1).findViewById(R.id.bt_order_pay).performClick();
        Intent open = next(orders, MyOrderDetailsActivity.class);
        assertEquals(4, open.getIntExtra("Id", 0));
    }

    @Test
    public void myOrdersReloadAfterLogin() {
        // No login comes first, so the screen sends the user to LoginActivity; the 1001 result
        // after login(1) must make it load the 5 orders.
        MyOrderActivity orders = start(MyOrderActivity.class);
        Intent toLogin = next(orders, LoginActivity.class);
        login(1);
        shadowOf(orders).receiveResult(toLogin, 1001, new Intent());
        settle();
        assertEquals(5, count((ListView) orders.findViewById(R.id.lv_order)));
    }

    @Test
    public void detailsReloadAfterAnExpiredLogin() {
        // The screen opens with user 3's backend token replaced and no fresh login, and it is
        // expected to redirect to LoginActivity; after login(3) and the 1001 result it must reload
        // order 2 and show its 45000 price.
        backend.find("users", "Id", 3).addProperty("Token", "renewed");
        MyOrderDetailsActivity host = start(new Intent(context(), MyOrderDetailsActivity.class).putExtra("Id", 2));
        Intent toLogin = next(host, LoginActivity.class);
        login(3);
        shadowOf(host).receiveResult(toLogin, 1001, new Intent());
        settle();
        assertEquals("45000", text(host, R.id.tv_house_price));
    }

    @Test
    public void myOrdersRefreshedWithAnExpiredLoginShowNoStaleRows() {
        login(1);
        MyOrderActivity orders = start(MyOrderActivity.class);
        // The token changes after the first load, so the refresh is refused and redirects; the
        // list must then hold only header and footer children, with the earlier rows cleared.
        backend.find("users", "Id", 1).addProperty("Token", "expired");
        orders.onRefresh();
        settle();
        next(orders, LoginActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        assertEquals("header and footer only", list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getChildCount());
    }

    @Test
    public void detailsPanelsByRoleAndAgentChangesPrice() {
        // Host 3 on order 2 gets the pay panel and no agent controls; agent 2 on order 1 gets the
        // upload and commission controls but neither the pay panel nor the retry overlay.
        MyOrderDetailsActivity host = details(3, 2);
        assertEquals("45000", text(host, R.id.tv_house_price));
        assertTrue(shown(host, R.id.rl_pay));
        assertTrue(!shown(host, R.id.rl_agent_updata) && !shown(host, R.id.iv_change_commission));

        MyOrderDetailsActivity agent = details(2, 1);
        assertEquals("未上传", text(agent, R.id.tv_updata_image));
        assertTrue(shown(agent, R.id.rl_agent_updata) && shown(agent, R.id.iv_change_commission));
        assertTrue(!shown(agent, R.id.rl_pay) && !shown(agent, R.id.rl_order_shelter));
        agent.findViewById(R.id.iv_change_commission).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.ed_change_price)).setText("1.5");
        // btn_left confirms the new price, which must reach both the view and the order's backend
        // Price.
        dialog.findViewById(R.id.btn_left).performClick();
        settle();
        assertEquals("1.5", text(agent, R.id.tv_house_price));
        assertEquals("1.5", Backend.str(order(1), "Price"));
        // 1.5 × 3000 × 30 = 135000, the amount the assertion message spells out.
        assertEquals("to pay: 1.5 ￥/㎡/day × 3000 ㎡ × 30 days", "￥135000.0", text(agent, R.id.tv_price));
    }

    @Test
    public void detailsShowTheRetryOverlayWhenUnreachable() {
        // The old value is kept so it can be put back; port 1 on the loopback address refuses the
        // connection, so the first load fails and shows the overlay.
        String api = System.getProperty("yizugong.api");
        System.setProperty("yizugong.api", "http://127.0.0.1:1/");
        MyOrderDetailsActivity page = details(1, 1);
        assertTrue(shown(page, R.id.rl_order_shelter) && shown(page, R.id.bt_order_refresh));
        // With the address restored before the refresh click, the retry succeeds, hides the
        // overlay and shows order number 1.
        System.setProperty("yizugong.api", api);
        click(page, R.id.bt_order_refresh);
        assertTrue(!shown(page, R.id.rl_order_shelter));
        assertEquals("1", text(page, R.id.tv_order_num));
    }

    @Test
    public void agentUploadsContractPhotos() throws Exception {
        // Agent 2 opens the contract upload screen from order 1; confirming returns 100018, moves
        // the order to state 2 and stores an image named with the "Contract_" prefix.
        MyOrderDetailsActivity page = details(2, 1);
        page.findViewById(R.id.tv_updata_image).performClick();
        Intent toUpload = next(page);
        UploadAgreementActivity upload = start(toUpload);
        pickImage(upload);
        GridView grid = (GridView) upload.findViewById(R.id.grid_photo_upload);
        assertEquals(2, grid.getAdapter().getCount()); // 一张图与“添加”格
        click(upload, R.id.bt_photo_confirm);
        assertEquals(100018, shadowOf(upload).getResultCode());
        assertEquals(2, Backend.num(order(1), "OrderState"));
        String name = order(1).getAsJsonArray("ContractImages").get(0).getAsString();
        assertTrue(name, name.startsWith("Contract_"));

        // Once 100018 comes back to the details screen, the same click opens the upload screen
        // with Type true, and the reopened grid shows 2 cells: the stored image and the add tile.
        shadowOf(page).receiveResult(toUpload, 100018, shadowOf(upload).getResultIntent());
        page.findViewById(R.id.tv_updata_image).performClick();
        Intent again = next(page);
        assertTrue(again.getBooleanExtra("Type", false));
        UploadAgreementActivity reopened = start(again);
        assertEquals(2, ((GridView) reopened.findViewById(R.id.grid_photo_upload)).getAdapter().getCount());
    }

    @Test
    public void contractUploadFailureIsReported() throws Exception {
        login(2);
        UploadAgreementActivity upload = start(new Intent(context(), UploadAgreementActivity.class).putExtra("Id", 1));
        // The bad address is set after the screen has started, so only the upload inside pickImage
        // fails and the toast reports the network.
        System.setProperty("yizugong.api", "http://127.0.0.1:1/");
        pickImage(upload);
        assertEquals("亲，网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    /** Host 3 of order 2 (contract uploaded, commission ￥45000), with a PIN and the balance given. */
    MyOrderDetailsActivity hostOfOrder2(double balance, boolean pin) {
        // With pin the stored PayPassword is the md5 of "123456", which keys(0, 1, 2, 3, 4, 5) is
        // accepted as; without it the field is empty, and payRefusals shows that this leads to
        // PayVerificCodeActivity.
        JsonObject host = backend.find("users", "Id", 3);
        host.addProperty("Balance", balance);
        host.addProperty("PayPassword", pin ? Backend.md5("123456") : "");
        return details(3, 2);
    }

    /**
     * The rl_pay click is the step that checks the balance and asks for the PIN, as payRefusals
     * shows.
     */
    PayActivity toPay(MyOrderDetailsActivity page) {
        page.findViewById(R.id.bt_pay).performClick();
        PayActivity pay = start(next(page));
        pay.findViewById(R.id.rl_pay).performClick();
        return pay;
    }

    @Test
    public void hostPaysFromTheWallet() {
        MyOrderDetailsActivity page = hostOfOrder2(50000, true);
        page.findViewById(R.id.bt_pay).performClick();
        Intent toPay = next(page);
        PayActivity pay = start(toPay);
        assertEquals("￥45000.0", text(pay, R.id.tv_pay_amount));
        pay.findViewById(R.id.rl_pay).performClick();
        keys(0, 1, 2, 3, 4, 5);
        assertEquals(3, Backend.num(order(2), "OrderState"));
        // 50000 − 45000 leaves a balance of 5000.
        assertEquals(5000, Backend.dbl(backend.find("users", "Id", 3), "Balance"), 0);

        // The success screen is started for a result; 100021 then passes from it to PayActivity
        // and from there to the details screen, which ends with result 123 and swaps the pay panel
        // for the rating link.
        Intent toDone = shadowOf(pay).getNextStartedActivityForResult().intent;
        PaySuccedActivity done = start(toDone);
        assertEquals("￥45000.0", text(done, R.id.tv_pay_num));
        done.findViewById(R.id.bt_pay_complete).performClick();
        shadowOf(pay).receiveResult(toDone, 100021, shadowOf(done).getResultIntent());
        assertEquals(100021, shadowOf(pay).getResultCode());
        shadowOf(page).receiveResult(toPay, 100021, shadowOf(pay).getResultIntent());
        settle();
        assertTrue(!shown(page, R.id.rl_pay) && shown(page, R.id.tv_agent_score));
        assertEquals("the order list reloads on 123", 123, shadowOf(page).getResultCode());
    }

    @Test
    public void payRefusals() {
        // A balance of 100 is below the 45000 commission, so paying is refused with a toast and a
        // link to recharge.
        PayActivity pay = toPay(hostOfOrder2(100, true));
        assertEquals("余额不足无法支付", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.tv_to_recharge).performClick();
        next(pay, PayRechargeActivity.class);

        pay = toPay(hostOfOrder2(50000, true));
        // A wrong PIN is refused, and the order stays in state 2, unpaid.
        keys(5, 5, 5, 5, 5, 5);
        assertEquals("支付密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.num(order(2), "OrderState"));

        pay = toPay(hostOfOrder2(50000, false));
        next(pay, PayVerificCodeActivity.class);
    }

    @Test
    public void tenantRatesThePaidOrder() {
        // Tenant 1 on paid order 4 may rate; the three ratings are stored in house, attitude,
        // language order, and the order moves to state 4.
        MyOrderDetailsActivity page = details(1, 4);
        assertTrue(shown(page, R.id.tv_agent_score));
        page.findViewById(R.id.tv_agent_score).performClick();
        Intent toScore = next(page);
        assertEquals(1, toScore.getIntExtra("Type", 0));
        AgentScoreActivity score = start(toScore);
        ((RatingBar) score.findViewById(R.id.ratingBar_house)).setRating(4);
        ((RatingBar) score.findViewById(R.id.ratingBar_attitude)).setRating(5);
        ((RatingBar) score.findViewById(R.id.ratingBar_language)).setRating(3);
        click(score, R.id.bt_score_submit);
        assertEquals(100021, shadowOf(score).getResultCode());
        assertEquals("[4.0,5.0,3.0]", order(4).get("UserMarks").toString());
        assertEquals(4, Backend.num(order(4), "OrderState"));
        shadowOf(page).receiveResult(toScore, 100021, shadowOf(score).getResultIntent());
        settle();
        assertTrue(!shown(page, R.id.tv_agent_score));
    }
}

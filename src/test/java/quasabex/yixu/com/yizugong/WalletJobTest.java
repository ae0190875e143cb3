/*
 * Drives the wallet screens under Robolectric against the backend object AppTest provides,
 * starting from the balance screen and following each click into the screen it opens. Each test
 * checks both what the screens show and what the backend tables hold afterwards. The tests rely on
 * the seeded data: user 1 has a balance of 1000, two payment records and one bound payout account,
 * and user 2 has no pay PIN yet. Result codes travel back up the screen chain only when a test
 * delivers them with receiveResult, so each hop is delivered by hand.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.BindingAccountActivity;
import quasabex.yixu.com.yizugong.activity.MyBalanceActivity;
import quasabex.yixu.com.yizugong.activity.PayAccountDetailsActivity;
import quasabex.yixu.com.yizugong.activity.PayAccountactivity;
import quasabex.yixu.com.yizugong.activity.PayPasswordActivity;
import quasabex.yixu.com.yizugong.activity.PayRechargeActivity;
import quasabex.yixu.com.yizugong.activity.PayRecordActivity;
import quasabex.yixu.com.yizugong.activity.PaySetPasswordActivity;
import quasabex.yixu.com.yizugong.activity.PayVerificCodeActivity;
import quasabex.yixu.com.yizugong.activity.PayVerificPasswordActivity;
import quasabex.yixu.com.yizugong.activity.PayWithdrawalActivity;
import quasabex.yixu.com.yizugong.activity.PayWithdrawalSuccedActivity;

/** Issue 15: the wallet, through its screens. */
public class WalletJobTest extends AppTest {

    @Test
    public void balanceAndRecords() {
        login(1);
        MyBalanceActivity balance = start(MyBalanceActivity.class);
        // The balance shows the yuan sign and one decimal place, so the seeded 1000 reads as
        // 1000.0.
        assertEquals("￥1000.0", text(balance, R.id.tv_balance_num));
        balance.findViewById(R.id.rl_trading_record).performClick();
        PayRecordActivity records = start(next(balance));
        ListView list = (ListView) records.findViewById(R.id.lv_pay_record);
        // 充值与提现两条，新的在前
        assertEquals(2, count(list));
        // startsWith leaves the rest of the row's text unchecked, such as anything after the date.
        // The withdrawal row names its target account and shows a negative amount with two
        // decimals.
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("提现到 13800000001  ￥-200.00|2025-04-02"));
        // The recharge row is matched only up to the separator, so its date is not pinned.
        assertTrue(rowText(list, 1), rowText(list, 1).startsWith("充值  ￥1200.00|"));
    }

    @Test
    public void rechargeIsRefusedWhenEmptyAndUnpaidByWechat() {
        login(1);
        MyBalanceActivity balance = start(MyBalanceActivity.class);
        balance.findViewById(R.id.rl_top_up).performClick();
        PayRechargeActivity recharge = start(next(balance));
        // With the amount field empty, the click must show a toast and write no order to the
        // recharges table.
        click(recharge, R.id.bt_recharge);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.table("recharges").size());

        // An amount of 50 writes an order with State 0. No payment completes here, so the screen
        // stays open, reports the payment as unfinished, and the balance stays at 1000.
        type(recharge, R.id.ed_recharge_amount, "50");
        click(recharge, R.id.bt_recharge);
        JsonObject order = backend.table("recharges").get(0).getAsJsonObject();
        assertEquals(50, Backend.dbl(order, "Amount"), 0);
        assertEquals(0, Backend.num(order, "State"));
        assertEquals("支付未完成，余额未变", text(recharge, R.id.tv_recharge_state));
        assertFalse(recharge.isFinishing());
        assertEquals(1000, balance(1), 0);
    }

    @Test
    public void payoutAccountsAddListUnbind() {
        login(1);
        MyBalanceActivity balance = start(MyBalanceActivity.class);
        balance.findViewById(R.id.rl_bank_card).performClick();
        PayAccountactivity accounts = start(next(balance));
        ListView list = (ListView) accounts.findViewById(R.id.lv_alipay_account);
        assertEquals(2, list.getAdapter().getCount()); // 已绑定的一个和“添加”一行
        // Row 1 is the add row. toBind is kept so that the binding result can be delivered to the
        // list screen later.
        list.getAdapter().getView(1, null, list).performClick();
        Intent toBind = next(accounts);
        BindingAccountActivity binding = start(toBind);
        type(binding, R.id.ed_account_name, "张伟");
        type(binding, R.id.ed_account_num, "zw@example.com");
        click(binding, R.id.bt_binding);
        // Binding sets result code 100022 and adds a second payAccounts entry. The list screen
        // does not show it until that result reaches it.
        assertEquals(100022, shadowOf(binding).getResultCode());
        assertEquals(2, backend.table("payAccounts").size());

        // Delivering the result makes the list reload to three rows, with the new account in row
        // 0.
        shadowOf(accounts).receiveResult(toBind, 100022, shadowOf(binding).getResultIntent());
        settle();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).contains("zw@example.com"));
        list.getAdapter().getView(0, null, list).performClick();
        PayAccountDetailsActivity details = start(next(accounts));
        assertEquals("zw@example.com", text(details, R.id.tv_pay_account));
        // Removing from the details screen sets the same code. Only the seeded account remains,
        // and the PayAccount check confirms that the new account was the one deleted.
        click(details, R.id.bt_remove);
        assertEquals(100022, shadowOf(details).getResultCode());
        assertEquals(1, backend.table("payAccounts").size());
        assertEquals("13800000001", Backend.str(backend.table("payAccounts").get(0).getAsJsonObject(), "PayAccount"));
    }

    @Test
    public void withdrawToTheBoundAccount() {
        login(1);
        MyBalanceActivity balance = start(MyBalanceActivity.class);
        balance.findViewById(R.id.rl_withdrawal).performClick();
        PayWithdrawalActivity withdrawal = start(next(balance));
        assertEquals("13800000001", text(withdrawal, R.id.tv_alipay_num));
        // 1000.5 is just over the balance of 1000, so the withdrawal is refused with a toast.
        type(withdrawal, R.id.ed_withdrawal_amount, "1000.5");
        withdrawal.findViewById(R.id.bt_withdraw).performClick();
        assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());

        type(withdrawal, R.id.ed_withdrawal_amount, "100");
        withdrawal.findViewById(R.id.bt_withdraw).performClick();
        // These six key presses store the PIN 123456 in payPinSetThroughSms, so this is user 1's
        // PIN. The success screen receives the amount exactly as typed, "100".
        keys(0, 1, 2, 3, 4, 5);
        Intent done = next(withdrawal, PayWithdrawalSuccedActivity.class);
        assertEquals("100", done.getStringExtra("Withdrawal"));
        // The balance drops from 1000 to 900. The fourth records row, at index 3, holds "-100.00"
        // with PayType 2.
        assertEquals(900, balance(1), 0);
        JsonObject record = backend.table("records").get(3).getAsJsonObject();
        assertEquals("-100.00", Backend.str(record, "Payments"));
        assertEquals(2, Backend.num(record, "PayType"));
    }

    @Test
    public void payPinSetThroughSms() {
        loginAs(2);
        MyBalanceActivity balance = start(MyBalanceActivity.class);
        balance.findViewById(R.id.rl_pay_password).performClick();
        Intent toPin = next(balance);
        // getBooleanExtra defaults to true here, so the check passes only if State was explicitly
        // put as false.
        assertFalse(toPin.getBooleanExtra("State", true));
        PayPasswordActivity pin = start(toPin);
        pin.findViewById(R.id.tv_pay_password_2).performClick();
        PayVerificCodeActivity sms = start(next(pin));
        // Requesting a code writes an smsCodes row with CodeType 4. The test reads the code from
        // that row and types it back.
        click(sms, R.id.bt_obtain_code);
        JsonObject code = backend.table("smsCodes").get(0).getAsJsonObject();
        assertEquals(4, Backend.num(code, "CodeType"));
        type(sms, R.id.ed_pay_code, Backend.str(code, "Code"));
        click(sms, R.id.bt_verific_code);
        Intent toSet = next(sms);
        // The sign-up flow passes State 0 to the set screen; the change flow in the next test
        // passes 1.
        assertEquals(0, toSet.getIntExtra("State", -1));
        PaySetPasswordActivity set = start(toSet);
        set.findViewById(R.id.ll_pay_password).performClick();
        keys(0, 1, 2, 3, 4, 5);
        assertEquals(100019, shadowOf(set).getResultCode());
        // The backend stores the MD5 of the PIN, and the key indexes 0 to 5 enter the digits 1 to
        // 6.
        assertEquals(Backend.md5("123456"), Backend.str(backend.find("users", "Id", 2), "PayPassword"));

        // 100019 一路回到余额页
        shadowOf(sms).receiveResult(toSet, 100019, shadowOf(set).getResultIntent());
        assertEquals(100019, shadowOf(sms).getResultCode());
        // Each screen in the chain passes 100019 up to its caller, so the code reaches the balance
        // screen in three deliveries.
        shadowOf(pin).receiveResult(new Intent(pin, PayVerificCodeActivity.class), 100019, shadowOf(sms).getResultIntent());
        assertEquals(100019, shadowOf(pin).getResultCode());
        shadowOf(balance).receiveResult(toPin, 100019, shadowOf(pin).getResultIntent());
        balance.findViewById(R.id.rl_pay_password).performClick();
        // The default is false here, so true proves that the balance screen now knows a PIN
        // exists.
        assertTrue(next(balance).getBooleanExtra("State", false));
    }

    @Test
    public void payPinChangeRefusesAWrongCurrentPin() {
        loginAs(1);
        // User 1 already has a PIN, so the PIN screen is started directly with State true.
        PayPasswordActivity pin = start(new Intent(context(), PayPasswordActivity.class).putExtra("State", true));
        pin.findViewById(R.id.tv_pay_password_1).performClick();
        PayVerificPasswordActivity verify = start(next(pin));
        verify.findViewById(R.id.ll_pay_password).performClick();
        // Six presses of key 0 do not match user 1's PIN. The screen shows a toast, starts
        // nothing, and hides the sixth dot again.
        keys(0, 0, 0, 0, 0, 0);
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(verify));
        assertEquals("the refused entry is cleared", View.GONE, verify.findViewById(R.id.iv_passeord_6).getVisibility());

        verify.findViewById(R.id.ll_pay_password).performClick();
        // The matching PIN opens the set screen with State 1.
        keys(0, 1, 2, 3, 4, 5);
        Intent toSet = next(verify);
        assertEquals(1, toSet.getIntExtra("State", -1));
        PaySetPasswordActivity set = start(toSet);
        set.findViewById(R.id.ll_pay_password).performClick();
        // Reversed keys store 654321, and its MD5 replaces the old value. The verify screen then
        // passes 100019 on, as the SMS screen does in the sign-up flow.
        keys(5, 4, 3, 2, 1, 0);
        assertEquals(100019, shadowOf(set).getResultCode());
        assertEquals(Backend.md5("654321"), Backend.str(backend.find("users", "Id", 1), "PayPassword"));
        shadowOf(verify).receiveResult(toSet, 100019, shadowOf(set).getResultIntent());
        assertEquals(100019, shadowOf(verify).getResultCode());
    }

    /** Signs in as login() does, plus the "Username" (phone) that LoginActivity also stores. */
    private void loginAs(int userId) {
        login(userId);
        // The phone is read from the users row, so it matches whatever the backend seeded.
        prefs().edit().putString("Username", Backend.str(backend.find("users", "Id", userId), "Phone")).commit();
    }

    /** The user's wallet balance in the backend. */
    private double balance(int userId) {
        return Backend.dbl(backend.find("users", "Id", userId), "Balance");
    }
}

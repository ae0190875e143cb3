/*
 * Robolectric tests of the certification flow that starts from the home screen's Mine tab, plus
 * one test of the agent details screen. Most tests sign in a seeded user and tap the apply button.
 * The screen the started Intent targets depends on that user's application in the backend: the
 * agent form, the enterprise form or the waiting screen. Submission tests fill the form, hand each
 * photo view a gallery result and submit. They then check the activity's result code and the
 * backend row, and a second tap on the same tab leads to the waiting screen. The home controller
 * is kept in a field so tapApply reads Intents from the screen mineTab built, so mineTab must run
 * first in those tests.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.AgentCertificationActivity;
import quasabex.yixu.com.yizugong.activity.AgentDetailsActivity;
import quasabex.yixu.com.yizugong.activity.ApplyWaitingActivity;
import quasabex.yixu.com.yizugong.activity.EnterpriseCertificaActivity;
import quasabex.yixu.com.yizugong.activity.HomeActivity;

/**
 * Issue 17: agent and enterprise certification, agent details.
 */
public class CertificationJobTest extends AppTest {

    /**
     * Set by mineTab and read by tapApply; each test that builds it destroys it at its end.
     */
    private ActivityController<HomeActivity> home;

    /** Opens HomeActivity on its Mine tab signed in as userId; returns the tab's view. */
    private View mineTab(int userId) {
        // Signing in comes before the activity is built, so the screen starts with that user
        // already set.
        login(userId);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return mineTab(home.get());
    }

    /** Taps the Mine tab's apply button; returns the Intent it starts. */
    private Intent tapApply(View mine) {
        mine.findViewById(R.id.bt_apply).performClick();
        // settle lets pending work finish before the started Intent is read; the target depends on
        // the user's application, e.g. for user 1 it is the agent form first and the waiting
        // screen after submitting.
        settle();
        return next(home.get());
    }

    /** Taps a photo view, picks a picture from the gallery and waits for its upload. */
    private static void pickPicture(Activity a, int viewId) throws Exception {
        a.findViewById(viewId).performClick();
        // The photo view is expected to start a picker for a result; that Intent is answered with
        // RESULT_OK and a file Uri for a JPEG, as a gallery pick would be.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("card"))));
        // Waiting for the dialog to close lets the upload finish before the next pick or the
        // submit.
        awaitDialogClosed();
    }

    @Test
    public void applyAsAgentThenPending() throws Exception {
        View mine = mineTab(1);
        Intent toApply = tapApply(mine);
        assertEquals(AgentCertificationActivity.class.getName(), toApply.getComponent().getClassName());
        ActivityController<AgentCertificationActivity> apply = Robolectric.buildActivity(AgentCertificationActivity.class, toApply).setup();
        AgentCertificationActivity a = apply.get();
        // The name field is already filled before anything is typed.
        assertEquals("张伟", text(a, R.id.ed_agent_name));
        type(a, R.id.ed_agent_card, "310101198805120011");
        type(a, R.id.ed_agent_years, "3");
        type(a, R.id.ed_agent_profiles, "厂房");
        pickPicture(a, R.id.iv_card_front);
        pickPicture(a, R.id.iv_card_back);
        click(a, R.id.bt_agent_submit);
        // A successful submit sets result code 1001; the row must then hold the typed values, and
        // the uploaded back-card name must begin with Agent_.
        assertEquals(1001, shadowOf(a).getResultCode());
        JsonObject row = backend.find("agentApplies", "UserId", 1);
        assertEquals("张伟", Backend.str(row, "RealName"));
        assertEquals(1, Backend.num(row, "AuditResults"));
        assertEquals(3, Backend.num(row, "WorkingYears"));
        assertTrue(Backend.str(row, "IDCardBack").startsWith("Agent_"));
        apply.destroy();

        // The same Mine tab view is reused, so this second tap reflects the application just
        // stored.
        Intent toWait = tapApply(mine);
        assertEquals(ApplyWaitingActivity.class.getName(), toWait.getComponent().getClassName());
        ActivityController<ApplyWaitingActivity> wait = Robolectric.buildActivity(ApplyWaitingActivity.class, toWait).setup();
        assertEquals("经纪人认证中···", text(wait.get(), R.id.tv_applay_state));
        assertEquals("张伟", text(wait.get(), R.id.tv_applay_name));
        wait.destroy();
        home.destroy();
    }

    @Test
    public void refusedAgentResubmits() throws Exception {
        // User 4's seeded application is a refused one, so the waiting screen shows the failure
        // title and the stored reason.
        View mine = mineTab(4);
        Intent toWait = tapApply(mine);
        ActivityController<ApplyWaitingActivity> wait = Robolectric.buildActivity(ApplyWaitingActivity.class, toWait).setup();
        assertEquals("认证失败", text(wait.get(), R.id.tv_title));
        assertEquals("身份证照片不清晰", text(wait.get(), R.id.tv_hint_content));
        wait.get().findViewById(R.id.bt_apply_jump).performClick();
        // The waiting screen's button starts the form for a result; building the form from that
        // Intent gives it the same extras.
        Intent toApply = shadowOf(wait.get()).getNextStartedActivityForResult().intent;
        ActivityController<AgentCertificationActivity> apply = Robolectric.buildActivity(AgentCertificationActivity.class, toApply).setup();
        AgentCertificationActivity a = apply.get();
        // settle lets the form load the existing application, which fills the ID card field.
        settle();
        assertEquals("310101199501010011", text(a, R.id.ed_agent_card));
        // Only the photos are picked again; the resubmit must update user 4's row, setting
        // AuditResults to 1 and clearing RejectReason to an empty string.
        pickPicture(a, R.id.iv_card_front);
        pickPicture(a, R.id.iv_card_back);
        click(a, R.id.bt_agent_submit);
        assertEquals(1001, shadowOf(a).getResultCode());
        JsonObject row = backend.find("agentApplies", "UserId", 4);
        assertEquals(1, Backend.num(row, "AuditResults"));
        assertEquals("", Backend.str(row, "RejectReason"));
        assertTrue(Backend.str(row, "IDCardFront").startsWith("Agent_"));
        apply.destroy();
        wait.destroy();
        home.destroy();
    }

    @Test
    public void applyAsEnterpriseAdmin() throws Exception {
        // For user 2 the apply button opens the enterprise form instead of the agent form.
        View mine = mineTab(2);
        Intent toApply = tapApply(mine);
        assertEquals(EnterpriseCertificaActivity.class.getName(), toApply.getComponent().getClassName());
        ActivityController<EnterpriseCertificaActivity> apply = Robolectric.buildActivity(EnterpriseCertificaActivity.class, toApply).setup();
        EnterpriseCertificaActivity e = apply.get();
        type(e, R.id.ed_enterprise_name, "上海李氏物业有限公司");
        type(e, R.id.ed_corporation, "李娜");
        type(e, R.id.ed_card_id, "310101199003010022");
        type(e, R.id.ed_license_code, "913101150000000009");
        pickPicture(e, R.id.iv_card_front);
        pickPicture(e, R.id.iv_card_back);
        // The enterprise form takes a third picture, the licence, besides both card sides.
        pickPicture(e, R.id.iv_license);
        click(e, R.id.bt_enterprise_submit);
        assertEquals(1001, shadowOf(e).getResultCode());
        JsonObject row = backend.find("adminApplies", "UserId", 2);
        assertEquals("上海李氏物业有限公司", Backend.str(row, "Name"));
        assertEquals(1, Backend.num(row, "AuditResults"));
        assertTrue(Backend.str(row, "LicenseImg").startsWith("Enterprise_"));
        apply.destroy();

        Intent toWait = tapApply(mine);
        ActivityController<ApplyWaitingActivity> wait = Robolectric.buildActivity(ApplyWaitingActivity.class, toWait).setup();
        assertEquals("企业认证中···", text(wait.get(), R.id.tv_applay_state));
        wait.destroy();
        home.destroy();
    }

    @Test
    public void pendingEnterpriseAdminUpdates() throws Exception {
        // User 5 already has a pending enterprise application, so the first tap lands on the
        // waiting screen and its button opens the form for an update.
        View mine = mineTab(5);
        Intent toWait = tapApply(mine);
        ActivityController<ApplyWaitingActivity> wait = Robolectric.buildActivity(ApplyWaitingActivity.class, toWait).setup();
        assertEquals("企业认证中···", text(wait.get(), R.id.tv_applay_state));
        wait.get().findViewById(R.id.bt_apply_jump).performClick();
        Intent toApply = shadowOf(wait.get()).getNextStartedActivityForResult().intent;
        ActivityController<EnterpriseCertificaActivity> apply = Robolectric.buildActivity(EnterpriseCertificaActivity.class, toApply).setup();
        EnterpriseCertificaActivity e = apply.get();
        settle();
        // The form is filled from the pending application before the name is changed.
        assertEquals("上海孙氏置业有限公司", text(e, R.id.ed_enterprise_name));
        type(e, R.id.ed_enterprise_name, "上海孙氏置业集团有限公司");
        pickPicture(e, R.id.iv_card_front);
        pickPicture(e, R.id.iv_card_back);
        pickPicture(e, R.id.iv_license);
        click(e, R.id.bt_enterprise_submit);
        assertEquals(1001, shadowOf(e).getResultCode());
        JsonObject row = backend.find("adminApplies", "UserId", 5);
        assertEquals("上海孙氏置业集团有限公司", Backend.str(row, "Name"));
        // adminApplies must still hold 2 rows after the submit, so the update edits user 5's row
        // instead of adding one.
        assertEquals(2, backend.table("adminApplies").size());
        apply.destroy();
        wait.destroy();
        home.destroy();
    }

    @Test
    public void agentDetailsAndDial() {
        // The agent id is read from house 1's row rather than fixed, and passed as the AgentId
        // extra.
        int agentId = Backend.num(backend.find("houses", "Id", 1), "AgentId");
        ActivityController<AgentDetailsActivity> details = Robolectric.buildActivity(AgentDetailsActivity.class,
                new Intent(context(), AgentDetailsActivity.class).putExtra("AgentId", agentId)).setup();
        settle();
        AgentDetailsActivity d = details.get();
        // Once the agent has loaded, rl_agent_shelter is hidden and the other fields show that
        // agent's values.
        assertEquals(View.GONE, d.findViewById(R.id.rl_agent_shelter).getVisibility());
        assertEquals("浦东新区", text(d, R.id.tv_manage_area));
        assertEquals("5", text(d, R.id.tv_time));
        assertEquals("3", text(d, R.id.tv_level));
        // Tapping the consult row must start a dial Intent with a tel: Uri, leaving the call to
        // the user.
        d.findViewById(R.id.rl_consult).performClick();
        Intent dial = next(d);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        details.destroy();
    }
}

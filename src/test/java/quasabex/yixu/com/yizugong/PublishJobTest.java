/*
 * Drives the publishing screens under Robolectric against the backend's JSON tables. Helpers fill
 * one part of a form each: photo, region, mark and labels. publishBasic chains them into the
 * shared basic-info step and returns the intent for the type-specific step. newest then checks the
 * fields that step 1 wrote into the latest "houses" row. Other tests cover routing from the home
 * tab, logins on the way, editing existing listings through HouseEditorOptionsActivity, failed
 * loads that show the retry overlay, and the paged lists of my listings, agent listings and the
 * park chooser. Child screens run through the inherited result helper with a lambda that acts on
 * the opened screen.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.ChooseEnterpriseActivity;
import quasabex.yixu.com.yizugong.activity.ChooseIndustryActivity;
import quasabex.yixu.com.yizugong.activity.ChooseLabelsActivity;
import quasabex.yixu.com.yizugong.activity.PublishLandActivity;
import quasabex.yixu.com.yizugong.activity.PublishOfficeActivity;
import quasabex.yixu.com.yizugong.activity.PublishShopActivity;
import quasabex.yixu.com.yizugong.activity.ChoosePrakActivity;
import quasabex.yixu.com.yizugong.activity.HousingAreaActivity;
import quasabex.yixu.com.yizugong.activity.MapGeoCoderActivity;
import quasabex.yixu.com.yizugong.activity.MultipleChoiceActivity;
import quasabex.yixu.com.yizugong.activity.PhotoUploadActivity;
import quasabex.yixu.com.yizugong.activity.PublishFactoryActivity;
import quasabex.yixu.com.yizugong.activity.AgentManageActivity;
import quasabex.yixu.com.yizugong.activity.HomeActivity;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.fragment.HouseThroughFragment;
import quasabex.yixu.com.yizugong.activity.MyHousingActivity;
import quasabex.yixu.com.yizugong.activity.HouseEditorOptionsActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.PublishEnterpriseInfoActivity;
import quasabex.yixu.com.yizugong.activity.PublishHoseBasicActivity;
import quasabex.yixu.com.yizugong.activity.PublishParkActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingTypeActivity;

/**
 * Issue 11: publishing listings and parks, my listings, editing, the agent's listings.
 */
public class PublishJobTest extends AppTest {

    /** The option that the switch window opened by a click on id shows as chosen (the window is then closed). */
    static String chosen(Activity a, int id) {
        // The click opens the option popup; the checked button of its radio_switch group is the
        // current choice.
        a.findViewById(id).performClick();
        PopupWindow w = latestPopup();
        RadioGroup g = (RadioGroup) w.getContentView().findViewById(R.id.radio_switch);
        View b = g.findViewById(g.getCheckedRadioButtonId());
        // The popup is dismissed before returning, so the screen is left as it was before the
        // click.
        w.dismiss();
        // With nothing checked the id is -1, findViewById finds no view, and null comes back.
        return b == null ? null : ((RadioButton) b).getText().toString();
    }

    @Test
    public void publishTabAsksLoginThenRoutesEachRow() {
        // Row 1 is clicked before any login, so the first start is LoginActivity; after the 1001
        // result the rows route: 0 to SolicitingTypeActivity; 3 and 6 through the dialog's left
        // button to basic info (HousingType 3, PublishType 1) and to the park form; and 2 through
        // the right button to the enterprise chooser.
        ActivityController<HomeActivity> c = open(HomeActivity.class, null);
        HomeActivity home = c.get();
        click(home, R.id.radio_release);
        ListView lv = (ListView) home.findViewById(R.id.lv_release);
        lv.performItemClick(null, 1, 1);
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login(1);
        shadowOf(home).receiveResult(login, 1001, new Intent());

        lv.performItemClick(null, 0, 0);
        next(home, SolicitingTypeActivity.class);
        lv.performItemClick(null, 3, 3);
        latestDialog().findViewById(R.id.btn_left).performClick();
        Intent basic = next(home, PublishHoseBasicActivity.class);
        assertEquals(3, basic.getIntExtra("HousingType", 0));
        assertEquals(1, basic.getIntExtra("PublishType", 0));
        lv.performItemClick(null, 6, 6);
        latestDialog().findViewById(R.id.btn_left).performClick();
        next(home, PublishParkActivity.class);
        lv.performItemClick(null, 2, 2);
        latestDialog().findViewById(R.id.btn_right).performClick();
        Intent choose = next(home, ChooseEnterpriseActivity.class);
        assertEquals(2, choose.getIntExtra("HousingType", 0));
        c.destroy();

        // 公司发布：只列出自己已通过的企业
        ActivityController<ChooseEnterpriseActivity> ce = open(ChooseEnterpriseActivity.class, choose);
        ListView enterprises = (ListView) ce.get().findViewById(R.id.lv_enterprise);
        assertEquals(1, count(enterprises));
        // Choosing a listed enterprise carries its id and PublishType 0 into basic info, while
        // iv_right opens the form for a new enterprise.
        row(enterprises, 0).findViewById(R.id.rl_enterprise).performClick();
        basic = next(ce.get(), PublishHoseBasicActivity.class);
        assertEquals(2, basic.getIntExtra("EnterpriseId", 0));
        assertEquals(0, basic.getIntExtra("PublishType", -1));
        click(ce.get(), R.id.iv_right);
        Intent add = next(ce.get(), PublishEnterpriseInfoActivity.class);
        ce.destroy();

        // 新增企业后继续发布
        ActivityController<PublishEnterpriseInfoActivity> pe = open(PublishEnterpriseInfoActivity.class, add);
        // Only the name is typed; the next step must create an enterprise row owned by user 1 and
        // pass its id and HousingType 2 on to basic info.
        type(pe.get(), R.id.ed_enterprise_name, "上海新开实业有限公司");
        click(pe.get(), R.id.bt_enterprise_next);
        basic = next(pe.get(), PublishHoseBasicActivity.class);
        JsonObject e = backend.find("enterprises", "Id", basic.getIntExtra("EnterpriseId", 0));
        assertEquals("上海新开实业有限公司", Backend.str(e, "Name"));
        assertEquals(1, Backend.num(e, "UserId"));
        assertEquals(2, basic.getIntExtra("HousingType", 0));
        pe.destroy();
    }

    /** 图片：相册选一张，上传，确定后以 ImageEvent 交回 */
    static void photo(Activity a) throws Exception {
        click(a, R.id.iv_photo);
        ActivityController<PhotoUploadActivity> photo = open(PhotoUploadActivity.class, next(a, PhotoUploadActivity.class));
        GridView grid = (GridView) photo.get().findViewById(R.id.grid_photo_upload);
        // With no photos yet, cell 0 is the add tile.
        row(grid, 0).findViewById(R.id.item_grida_image).performClick();
        Intent pickPhoto = shadowOf(photo.get()).getNextStartedActivityForResult().intent;
        shadowOf(photo.get()).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("house"))));
        // settle lets the upload of the picked file finish before the confirm click.
        settle();
        click(photo.get(), R.id.bt_photo_confirm);
        photo.destroy();

    }

    /** 区域：上海市 闵行区 莘庄 */
    static void region(Activity a) {
        // City code 310 and its name are saved before the area screen opens, so it works from that
        // city; picking 闵行区 and 莘庄 yields CityId 310008001, which newest checks.
        prefs().edit().putInt("code", 310).putString("city", "上海市").commit();
        result(a, R.id.tv_region_switch, HousingAreaActivity.class, area -> {
            clickRow(area.findViewById(R.id.listView), "闵行区");
            clickRow(area.findViewById(R.id.listView2), "莘庄");
            area.findViewById(R.id.btn_right).performClick();
        });
    }

    /** 地图标注：按地址定位后完成 */
    static void mark(Activity a) {
        // settle lets the map locate the typed address before confirming, so the address has to be
        // typed before mark runs; newest then expects longitude above 121 and latitude above 31.
        result(a, R.id.iv_park_position, MapGeoCoderActivity.class, map -> {
            settle();
            map.findViewById(R.id.btn_right).performClick();
        });
    }

    /**
     * Picks one label, which newest expects stored as "交通方便" in Labels.
     */
    static void labels(Activity a) {
        result(a, R.id.tv_house_labels, ChooseLabelsActivity.class, labels -> {
            clickRow(labels.findViewById(R.id.lv_multiple_choice), "交通方便");
            labels.findViewById(R.id.btn_right).performClick();
        });
    }

    /** Fills a new listing's basic info through its screens as user 1 and returns the type step it opens. */
    Intent publishBasic(int type, String intention, String unit) throws Exception {
        // Runs as user 1 with PublishType 1. The intention has to be picked before the price unit,
        // since basicInfoRefusesMissingFields shows the unit switch refused without one. unit is
        // null for land, whose form here picks no unit.
        login(1);
        ActivityController<PublishHoseBasicActivity> c = open(PublishHoseBasicActivity.class,
                new Intent(context(), PublishHoseBasicActivity.class).putExtra("HousingType", type).putExtra("PublishType", 1));
        PublishHoseBasicActivity a = c.get();
        photo(a);
        type(a, R.id.ed_housing_title, "测试房源" + type);
        pick(a, R.id.tv_basic_intention, intention);
        if (unit != null) {
            pick(a, R.id.tv_price_switch, unit);
        }
        type(a, R.id.ed_housing_price, "30000");
        type(a, R.id.ed_housing_area, "1000");
        type(a, R.id.ed_provide_commission, "30");
        region(a);
        type(a, R.id.ed_housing_location, "闵行区莘庄工业区申富路1号");
        mark(a);
        type(a, R.id.ed_housing_introduced, "交通便利，配套齐全，随时看房。");
        labels(a);
        // The park search for "嘉定" takes the first hit; newest expects ParkId 7.
        result(a, R.id.tv_belong_switch, ChoosePrakActivity.class, park -> {
            type(park, R.id.ed_keyword, "嘉定");
            click(park, R.id.tv_search);
            row((AbsListView) park.findViewById(R.id.lv_enterprise), 0).findViewById(R.id.ll_prak).performClick();
        });
        click(a, R.id.bt_basic_next);
        // The intent of the type-specific step is taken before the screen is destroyed.
        Intent step = next(a);
        c.destroy();
        return step;
    }

    /** The newest listing, with the basic info publishBasic gave. */
    JsonObject newest(int type) {
        // nextId minus one is the id handed out last, so this is the row the latest publish
        // created; AuditStatus 1 and a Cover equal to the first image's file name are expected on
        // it.
        JsonObject h = backend.find("houses", "Id", backend.nextId("houses") - 1);
        assertEquals(type, Backend.num(h, "HouseTypeId"));
        assertEquals(1, Backend.num(h, "UserId"));
        assertEquals(1, Backend.num(h, "AuditStatus"));
        assertEquals("测试房源" + type, Backend.str(h, "Name"));
        assertEquals(310008001, Backend.num(h, "CityId"));
        assertEquals("闵行区莘庄工业区申富路1号", Backend.str(h, "Address"));
        assertEquals("交通便利，配套齐全，随时看房。", Backend.str(h, "Introduce"));
        assertEquals("交通方便", Backend.str(h, "Labels"));
        assertEquals(7, Backend.num(h, "ParkId"));
        assertEquals(1000, Backend.num(h, "HouseSize"));
        assertEquals(30000, Backend.num(h, "Price"));
        assertEquals(30, Backend.num(h, "Commission"));
        assertTrue(Backend.dbl(h, "Longitude") > 121 && Backend.dbl(h, "Latitude") > 31);
        assertEquals(1, h.getAsJsonArray("Images").size());
        assertEquals(Backend.str(h.getAsJsonArray("Images").get(0).getAsJsonObject(), "FileName"), Backend.str(h, "Cover"));
        return h;
    }

    @Test
    public void publishFactory() throws Exception {
        // 出租 and 元/月 give Intention 2 and PriceType 1; the stored OrderPrice 1.0 matches 30000 元/月
        // ÷ 1000 ㎡ ÷ 30 days.
        Intent step = publishBasic(1, "出租", "元/月");
        assertEquals(PublishFactoryActivity.class.getName(), step.getComponent().getClassName());
        assertTrue("a factory, not a warehouse", step.getBooleanExtra("isFactory", false));
        ActivityController<PublishFactoryActivity> c = open(PublishFactoryActivity.class, step);
        PublishFactoryActivity a = c.get();
        // The floor count is required first: an empty form is refused with a toast.
        click(a, R.id.bt_publish_factory);
        assertEquals("请输入楼层数", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_factory_floor, "2");
        type(a, R.id.ed_factory_height, "7.5");
        type(a, R.id.ed_factory_most_powerful, "500");
        pick(a, R.id.tv_factory_structure, "重钢结构");
        pick(a, R.id.tv_can_use, "一个月后空置");
        result(a, R.id.tv_factory_function, MultipleChoiceActivity.class, m -> {
            clickRow(m.findViewById(R.id.lv_multiple_choice), "仓储");
            clickRow(m.findViewById(R.id.lv_multiple_choice), "生产");
            m.findViewById(R.id.btn_right).performClick();
        });
        ((CompoundButton) a.findViewById(R.id.switch_industrial_power)).setChecked(true);
        click(a, R.id.bt_publish_factory);
        next(a, HomeActivity.class);
        // The answers map to codes: floor 2 to Deep, height 7.5 to Storey, 重钢结构 to Structure 2,
        // 一个月后空置 to IsEmpty 1, and 仓储 plus 生产 to Function "3|5".
        JsonObject h = newest(1);
        assertEquals(2, Backend.num(h, "Intention"));
        assertEquals(1, Backend.num(h, "PriceType"));
        assertEquals(1.0, Backend.dbl(h, "OrderPrice"), 0.001);
        assertEquals(2, Backend.num(h, "Deep"));
        assertEquals(7.5, Backend.dbl(h, "Storey"), 0.001);
        assertEquals(500, Backend.num(h, "MaxPower"));
        assertEquals(2, Backend.num(h, "Structure"));
        assertEquals(1, Backend.num(h, "IsEmpty"));
        assertEquals("3|5", Backend.str(h, "Function"));
        assertTrue(h.get("IsIndustrialPower").getAsBoolean());
        assertTrue(h.get("Factory").getAsBoolean());
        assertFalse(h.get("Warehouse").getAsBoolean());
        assertEquals(1, Backend.num(h, "DataState"));
        c.destroy();
    }

    @Test
    public void basicInfoRefusesMissingFields() {
        // With no photo the next step is refused, and without an intention the price unit switch
        // is refused too; the houses table keeps its 22 rows, so nothing was created.
        login(1);
        ActivityController<PublishHoseBasicActivity> c = open(PublishHoseBasicActivity.class,
                new Intent(context(), PublishHoseBasicActivity.class).putExtra("HousingType", 3).putExtra("PublishType", 1));
        click(c.get(), R.id.bt_basic_next);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        c.get().findViewById(R.id.tv_price_switch).performClick();
        assertEquals("请先选择意向", ShadowToast.getTextOfLatestToast());
        assertEquals(22, backend.table("houses").size());
        c.destroy();
    }

    @Test
    public void publishOffice() throws Exception {
        // With 元/㎡/天 the typed 30000 is already a daily unit price, so OrderPrice stays 30000.0
        // and PriceType is 4.
        ActivityController<PublishOfficeActivity> c = open(PublishOfficeActivity.class, publishBasic(3, "出租", "元/㎡/天"));
        PublishOfficeActivity a = c.get();
        click(a, R.id.bt_office_complete);
        assertEquals("请输入楼层", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_office_floor, "12");
        pick(a, R.id.tv_office_decorate, "精装");
        pick(a, R.id.tv_office_can_use, "两个月后空置");
        result(a, R.id.tv_office_function, MultipleChoiceActivity.class, m -> {
            clickRow(m.findViewById(R.id.lv_multiple_choice), "办公");
            m.findViewById(R.id.btn_right).performClick();
        });
        click(a, R.id.bt_office_complete);
        next(a, HomeActivity.class);
        // Floor 12 goes to Current, 精装 to Redecorated 3, 两个月后空置 to IsEmpty 2, and 办公 to Function
        // "2".
        JsonObject h = newest(3);
        assertEquals(4, Backend.num(h, "PriceType"));
        assertEquals(30000.0, Backend.dbl(h, "OrderPrice"), 0.001);
        assertEquals(12, Backend.num(h, "Current"));
        assertEquals(3, Backend.num(h, "Redecorated"));
        assertEquals(2, Backend.num(h, "IsEmpty"));
        assertEquals("2", Backend.str(h, "Function"));
        c.destroy();
    }

    @Test
    public void publishShop() throws Exception {
        // 转让 becomes Intention 1 in the intent for the shop step.
        Intent step = publishBasic(4, "转让", "元/月");
        assertEquals(1, step.getIntExtra("Intention", 0));
        ActivityController<PublishShopActivity> c = open(PublishShopActivity.class, step);
        PublishShopActivity a = c.get();
        // The shop feature is required first.
        click(a, R.id.bt_shop_complete);
        assertEquals("请选择商铺特色", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.tv_shop_function, "临街商铺");
        // The first entry of each industry list is taken; the text it leaves on the form is later
        // compared with the stored Industry.
        result(a, R.id.tv_shop_decorate, ChooseIndustryActivity.class, ind -> {
            row((AbsListView) ind.findViewById(R.id.listView), 0).performClick();
            row((AbsListView) ind.findViewById(R.id.listView2), 0).performClick();
            ind.findViewById(R.id.btn_right).performClick();
        });
        String industry = text(a, R.id.tv_shop_decorate);
        pick(a, R.id.tv_business_state, "经营中");
        result(a, R.id.tv_transfer_conditions, MultipleChoiceActivity.class, m -> {
            assertEquals("转让条件", text(m, R.id.tv_title));
            clickRow(m.findViewById(R.id.lv_multiple_choice), "附带设备转让");
            m.findViewById(R.id.btn_right).performClick();
        });
        result(a, R.id.tv_suitable_business, MultipleChoiceActivity.class, m -> {
            clickRow(m.findViewById(R.id.lv_multiple_choice), "美容美发");
            clickRow(m.findViewById(R.id.lv_multiple_choice), "百货超市");
            m.findViewById(R.id.btn_right).performClick();
        });
        type(a, R.id.ed_shop_fee, "80000");
        click(a, R.id.bt_shop_complete);
        next(a, HomeActivity.class);
        // 临街商铺 maps to ShopFlavor 5, 经营中 to IsBusiness 1 and 附带设备转让 to Transfer "1". Suitable
        // businesses are stored as names joined with "|", while functions are stored as codes.
        JsonObject h = newest(4);
        assertEquals(1, Backend.num(h, "Intention"));
        assertEquals(5, Backend.num(h, "ShopFlavor"));
        assertTrue(!industry.isEmpty());
        assertEquals(industry, Backend.str(h, "Industry"));
        assertEquals(1, Backend.num(h, "IsBusiness"));
        assertEquals("1", Backend.str(h, "Transfer"));
        assertEquals("美容美发|百货超市", Backend.str(h, "SuitBusiness"));
        assertEquals(80000, Backend.num(h, "TransferFee"));
        c.destroy();
    }

    @Test
    public void publishLand() throws Exception {
        // Land takes no price unit, so publishBasic skips that pick.
        ActivityController<PublishLandActivity> c = open(PublishLandActivity.class, publishBasic(5, "出售", null));
        PublishLandActivity a = c.get();
        click(a, R.id.bt_land_complete);
        // Completing before any land choice is refused with this toast.
        assertEquals("请选择意向", ShadowToast.getTextOfLatestToast());
        result(a, R.id.tv_land_function, MultipleChoiceActivity.class, m -> {
            clickRow(m.findViewById(R.id.lv_multiple_choice), "生产");
            m.findViewById(R.id.btn_right).performClick();
        });
        pick(a, R.id.tv_land_nature, "仓储物流用地");
        pick(a, R.id.tv_land_state, "七通一平");
        ((CompoundButton) a.findViewById(R.id.switch_land_certificate)).setChecked(true);
        click(a, R.id.bt_land_complete);
        next(a, HomeActivity.class);
        // 出售 gives Intention 3 and PriceType 6; OrderPrice 30.0 matches 30000 ÷ 1000 ㎡.
        JsonObject h = newest(5);
        assertEquals(3, Backend.num(h, "Intention"));
        assertEquals(6, Backend.num(h, "PriceType"));
        assertEquals(30.0, Backend.dbl(h, "OrderPrice"), 0.001);
        assertEquals("5", Backend.str(h, "Function"));
        assertEquals(3, Backend.num(h, "LandNature"));
        assertEquals(2, Backend.num(h, "LandState"));
        assertTrue(h.get("LandCard").getAsBoolean());
        c.destroy();
    }

    @Test
    public void publishAndEditPark() throws Exception {
        login(1);
        // A company publish: enterprise 2 with PublishType 0.
        ActivityController<PublishParkActivity> c = open(PublishParkActivity.class, new Intent(context(), PublishParkActivity.class)
                .putExtra("EnterpriseId", 2).putExtra("PublishType", 0).putExtra("EnterpriseName", "上海闵鑫贸易有限公司"));
        PublishParkActivity a = c.get();
        photo(a);
        type(a, R.id.ed_housing_title, "闵行新园区");
        type(a, R.id.ed_park_area, "20000");
        pick(a, R.id.tv_park_intention, "出售");
        type(a, R.id.ed_housing_price, "60000000");
        region(a);
        type(a, R.id.ed_housing_location, "闵行区莘庄工业区申富路8号");
        mark(a);
        type(a, R.id.ed_park_commission, "2");
        type(a, R.id.ed_housing_introduced, "园区配套齐全，交通便利。");
        click(a, R.id.bt_publish_park);
        // Labels are required for a park, so the first attempt is refused until labels runs.
        assertEquals("请选择特色标签", ShadowToast.getTextOfLatestToast());
        labels(a);
        click(a, R.id.bt_publish_park);
        next(a, HomeActivity.class);
        c.destroy();
        int id = backend.nextId("houses") - 1;
        JsonObject h = backend.find("houses", "Id", id);
        assertEquals(6, Backend.num(h, "HouseTypeId"));
        assertEquals(1, Backend.num(h, "AuditStatus"));
        assertEquals("闵行新园区", Backend.str(h, "Name"));
        assertEquals(3, Backend.num(h, "Intention"));
        assertEquals(6, Backend.num(h, "PriceType"));
        // 60000000 ÷ 20000 ㎡ gives the stored 3000.0, and HouseTypeId 6 marks a park.
        assertEquals(3000.0, Backend.dbl(h, "OrderPrice"), 0.001);
        assertEquals(2, Backend.num(h, "EnterpriseId"));
        assertEquals(310008001, Backend.num(h, "CityId"));
        assertEquals("交通方便", Backend.str(h, "Labels"));

        // 编辑：从编辑选项进入，先载入再保存
        ActivityController<HouseEditorOptionsActivity> o = open(HouseEditorOptionsActivity.class,
                new Intent(context(), HouseEditorOptionsActivity.class).putExtra("Id", id).putExtra("State", 2)
                        .putExtra("Type", 6).putExtra("Intention", 3).putExtra("EnterpriseId", 2));
        // Opening the type info from the editor options loads the saved park; saving the changes
        // toasts success and returns 100015.
        result(o.get(), R.id.tv_type_info, PublishParkActivity.class, park -> {
            assertEquals("闵行新园区", text(park, R.id.ed_housing_title));
            assertEquals("出售", text(park, R.id.tv_park_intention));
            type(park, R.id.ed_housing_title, "闵行科创园");
            type(park, R.id.ed_housing_price, "50000000");
            click(park, R.id.bt_publish_park);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals(100015, shadowOf(park).getResultCode());
        });
        // h is the backend's row for this id, so it shows the saved edit; 50000000 ÷ 20000 gives
        // 2500.0.
        assertEquals("闵行科创园", Backend.str(h, "Name"));
        assertEquals(2500.0, Backend.dbl(h, "OrderPrice"), 0.001);
        click(o.get(), R.id.image_return);
        next(o.get(), HomeActivity.class);
        o.destroy();
    }

    @Test
    public void editParkReloadsAfterAFailedLoadAndAsksForACover() {
        login(1);
        // Removing the cover and handing the park to user 3 makes the load as user 1 fail, so the
        // retry overlay shows; giving it back to user 1 lets the refresh load it.
        JsonObject h = backend.find("houses", "Id", 7);
        h.remove("Cover");
        h.addProperty("UserId", 3);
        ActivityController<PublishParkActivity> c = open(PublishParkActivity.class, new Intent(context(), PublishParkActivity.class)
                .putExtra("HousingId", 7).putExtra("State", 1));
        PublishParkActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_publish_shelter).getVisibility());
        h.addProperty("UserId", 1);
        click(a, R.id.tv_publish_refresh);
        assertEquals(View.GONE, a.findViewById(R.id.rl_publish_shelter).getVisibility());
        assertEquals("嘉定工业园", text(a, R.id.ed_housing_title));
        click(a, R.id.bt_publish_park);
        // The loaded park has no cover, so saving asks for an image.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        c.destroy();
    }

    @Test
    public void editShopAndBasicInfoReloadAfterAFailedLoad() {
        login(1);
        JsonObject h = backend.find("houses", "Id", 20);
        // The same failed-load-then-refresh sequence as for the park, run first on the shop form
        // and then on the basic-info form.
        h.addProperty("UserId", 3);
        ActivityController<PublishShopActivity> c = open(PublishShopActivity.class, new Intent(context(), PublishShopActivity.class)
                .putExtra("HousingId", 20).putExtra("State", 2).putExtra("Intention", 1));
        PublishShopActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_publish_shelter).getVisibility());
        h.addProperty("UserId", 1);
        click(a, R.id.tv_publish_refresh);
        assertEquals(View.GONE, a.findViewById(R.id.rl_publish_shelter).getVisibility());
        assertEquals("50000", text(a, R.id.ed_shop_fee));
        c.destroy();

        h.addProperty("UserId", 3);
        ActivityController<PublishHoseBasicActivity> b = open(PublishHoseBasicActivity.class, new Intent(context(), PublishHoseBasicActivity.class)
                .putExtra("HousingType", 4).putExtra("Id", 20).putExtra("State", 1));
        assertEquals(View.VISIBLE, b.get().findViewById(R.id.rl_publish_shelter).getVisibility());
        h.addProperty("UserId", 1);
        click(b.get(), R.id.tv_publish_refresh);
        assertEquals(View.GONE, b.get().findViewById(R.id.rl_publish_shelter).getVisibility());
        b.destroy();
    }

    @Test
    public void editShopSavesWithTheNewLoginAfterAnExpiredToken() {
        login(1);
        ActivityController<PublishShopActivity> c = open(PublishShopActivity.class, new Intent(context(), PublishShopActivity.class)
                .putExtra("HousingId", 20).putExtra("State", 2).putExtra("Intention", 1));
        PublishShopActivity a = c.get();
        // The token changes after the form loads, so the save redirects to login; after the 1001
        // result the same click saves with the new login and returns 100015.
        backend.find("users", "Id", 1).addProperty("Token", "renewed");
        click(a, R.id.bt_shop_complete);
        Intent toLogin = next(a, LoginActivity.class);
        login(1);
        shadowOf(a).receiveResult(toLogin, 1001, new Intent());
        click(a, R.id.bt_shop_complete);
        assertEquals(100015, shadowOf(a).getResultCode());
        c.destroy();
    }

    @Test
    public void photoGridShowsItsAddTileAgainAfterADelete() {
        ActivityController<PhotoUploadActivity> c = open(PhotoUploadActivity.class, new Intent(context(), PhotoUploadActivity.class)
                .putExtra("Type", 1).putStringArrayListExtra("ArrayList", new ArrayList<>(Collections.nCopies(8, "house1.jpg"))));
        GridView grid = (GridView) c.get().findViewById(R.id.grid_photo_upload);
        View hidden = row(grid, 8);
        assertEquals(View.GONE, hidden.findViewById(R.id.item_grida_image).getVisibility());
        row(grid, 0).findViewById(R.id.bt_photo_delete).performClick();
        // Deleting one photo leaves the add tile at position 7; passing the hidden cell as the
        // convertView checks that a reused view is shown again.
        View add = rows(grid).getView(7, hidden, grid);
        assertEquals(View.VISIBLE, add.findViewById(R.id.item_grida_image).getVisibility());
        c.destroy();
    }

    @Test
    public void loginFromMyListingsEntryIsKept() {
        ActivityController<HomeActivity> c = open(HomeActivity.class, null);
        HomeActivity home = c.get();
        click(home, R.id.radio_release);
        // The first click meets no login and goes to LoginActivity; after the 1001 result the same
        // button opens my listings.
        click(home, R.id.bt_my_release);
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login(1);
        shadowOf(home).receiveResult(login, 1001, new Intent());
        click(home, R.id.bt_my_release);
        next(home, MyHousingActivity.class);
        c.destroy();
    }

    /** Adds n copies of listing id (new ids), so that a list runs past one page. */
    void copies(int id, int n) {
        for (int i = 0; i < n; i++) {
            // deepCopy gives each copy its own nested objects; each copy gets the next free id,
            // and adding it to the table before the next loop moves that id on.
            JsonObject h = backend.find("houses", "Id", id).deepCopy();
            h.addProperty("Id", backend.nextId("houses"));
            backend.table("houses").add(h);
        }
    }

    @Test
    public void myListingsByAuditState() {
        login(1);
        // Seven copies of listing 3 give user 1 twelve approved listings: 10 on the first page, 12
        // after onLoadMore. The last row is listing 1 with Type 1.
        copies(3, 7);
        ActivityController<MyHousingActivity> c = open(MyHousingActivity.class, new Intent(context(), MyHousingActivity.class));
        MyHousingActivity a = c.get();
        HouseThroughFragment through = (HouseThroughFragment) a.getSupportFragmentManager().getFragments().get(0);
        AbsListView lv = (AbsListView) through.getView().findViewById(R.id.lv_my_solicting);
        assertEquals(10, count(lv));
        through.onLoadMore();
        settle();
        assertEquals(12, count(lv));
        row(lv, 11).findViewById(R.id.ll_housing).performClick();
        Intent details = next(a, HousingDetailsActivity.class);
        assertEquals(1, details.getIntExtra("HousingID", 0));
        assertEquals(1, details.getIntExtra("Type", 0));

        // Under review: listing 14 opens its details, while listing 13 opens the editor options
        // with State 1 and Type 3.
        click(a, R.id.radio_soliciting_auditing);
        lv = (AbsListView) a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_my_solicting);
        assertEquals(3, count(lv));
        row(lv, 0).findViewById(R.id.ll_housing).performClick();
        assertEquals(14, next(a, HousingDetailsActivity.class).getIntExtra("HousingID", 0));
        row(lv, 1).findViewById(R.id.ll_housing).performClick();
        Intent draft = next(a, HouseEditorOptionsActivity.class);
        assertEquals(13, draft.getIntExtra("Id", 0));
        assertEquals(1, draft.getIntExtra("State", 0));
        assertEquals(3, draft.getIntExtra("Type", 0));

        // Refused listings: 4 rows, the first opening listing 22 with Type 3.
        click(a, R.id.radio_soliciting_refuse);
        lv = (AbsListView) a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.lv_my_solicting);
        assertEquals(4, count(lv));
        row(lv, 0).findViewById(R.id.ll_housing).performClick();
        details = next(a, HousingDetailsActivity.class);
        assertEquals(22, details.getIntExtra("HousingID", 0));
        assertEquals(3, details.getIntExtra("Type", 0));
        c.destroy();
    }

    @Test
    public void rotatedListingsKeepOneTabShown() {
        login(1);
        ActivityController<MyHousingActivity> c = open(MyHousingActivity.class, new Intent(context(), MyHousingActivity.class));
        click(c.get(), R.id.radio_soliciting_refuse);
        // After recreation with the refused tab chosen, two fragments exist: the first hidden and
        // the second shown.
        c.recreate();
        settle();
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(c.get().getSupportFragmentManager().getFragments().get(0).isHidden());
        assertFalse(c.get().getSupportFragmentManager().getFragments().get(1).isHidden());
        c.destroy();
    }

    @Test
    public void myListingsTabsRecreatedAfterTheirListingsAreGone() {
        login(1);
        MyHousingActivity a = start(MyHousingActivity.class);
        click(a, R.id.radio_soliciting_auditing);
        click(a, R.id.radio_soliciting_refuse);
        // All listings move to user 2, so every recreated tab must load an empty list.
        for (JsonElement h : backend.table("houses")) {
            h.getAsJsonObject().addProperty("UserId", 2);
        }
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            recreateView(f);
            ListView list = (ListView) f.getView().findViewById(R.id.lv_my_solicting);
            list.layout(0, 0, 360, 640); // the next layout pass, as a touch or a scroll brings
            assertEquals(0, count(list));
        }
    }

    @Test
    public void editListingFromItsDetails() {
        login(1);
        JsonObject h = backend.find("houses", "Id", 20);
        // Listing 20 starts under enterprise 2; enterprise 4, added for user 1 with AuditStatus 2,
        // is the second chooser row.
        h.addProperty("EnterpriseId", 2);
        JsonObject e = new JsonObject();
        e.addProperty("Id", 4);
        e.addProperty("UserId", 1);
        e.addProperty("Name", "上海浦江实业有限公司");
        e.addProperty("AuditStatus", 2);
        backend.table("enterprises").add(e);
        Intent open = new Intent(context(), HousingDetailsActivity.class)
                .putExtra("HousingType", 4).putExtra("HousingID", 20).putExtra("Type", 3);
        ActivityController<HousingDetailsActivity> d = open(HousingDetailsActivity.class, open);
        assertEquals("编辑", text(d.get(), R.id.tv_editor_houss));
        click(d.get(), R.id.tv_editor_houss);
        Intent options = shadowOf(d.get()).getNextStartedActivityForResult().intent;
        d.destroy();
        ActivityController<HouseEditorOptionsActivity> o = open(HouseEditorOptionsActivity.class, options);
        click(o.get(), R.id.tv_enterprise_info);
        ShadowActivity.IntentForResult toChoose = shadowOf(o.get()).getNextStartedActivityForResult();
        ActivityController<ChooseEnterpriseActivity> ce = open(ChooseEnterpriseActivity.class, toChoose.intent);
        AbsListView enterprises = (AbsListView) ce.get().findViewById(R.id.lv_enterprise);
        assertEquals(2, count(enterprises));
        row(enterprises, 1).findViewById(R.id.rl_enterprise).performClick();
        settle();
        if (toChoose.requestCode >= 0) { // as Android does, a result goes back only to a screen that asked for one
            shadowOf(o.get()).receiveResult(toChoose.intent, shadowOf(ce.get()).getResultCode(), shadowOf(ce.get()).getResultIntent());
        }
        ce.destroy();
        // Choosing the enterprise saves it at once, before any other edit, and returning then just
        // closes the options screen.
        assertEquals(4, Backend.num(h, "EnterpriseId"));
        click(o.get(), R.id.image_return);
        assertTrue("an enterprise change alone saves no type info", o.get().isFinishing());
        o.destroy();
        o = open(HouseEditorOptionsActivity.class, options);
        // The basic-info screen shows 转让 both as its text and as the checked option in its popup.
        result(o.get(), R.id.tv_basic_info, PublishHoseBasicActivity.class, b -> {
            assertEquals("外滩景观商铺", text(b, R.id.ed_housing_title));
            assertEquals("转让", text(b, R.id.tv_basic_intention));
            assertEquals("转让", chosen(b, R.id.tv_basic_intention));
            type(b, R.id.ed_housing_title, "外滩江景商铺");
            type(b, R.id.ed_housing_price, "45000");
            click(b, R.id.bt_basic_next);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        });
        result(o.get(), R.id.tv_type_info, PublishShopActivity.class, s -> {
            assertEquals("园商铺", text(s, R.id.tv_shop_function));
            assertEquals("50000", text(s, R.id.ed_shop_fee));
            // 空置中 is stored as IsBusiness 2, against 1 for 经营中, and the edited listing has
            // AuditStatus 1.
            pick(s, R.id.tv_business_state, "空置中");
            click(s, R.id.bt_shop_complete);
            assertEquals(100015, shadowOf(s).getResultCode());
        });
        assertEquals("外滩江景商铺", Backend.str(h, "Name"));
        assertEquals(4, Backend.num(h, "EnterpriseId"));
        assertEquals(2, Backend.num(h, "IsBusiness"));
        assertEquals(1, Backend.num(h, "AuditStatus"));
        click(o.get(), R.id.image_return);
        next(o.get(), HomeActivity.class);
        o.destroy();

        // Reopening the details must show the edited name, price and business state.
        d = open(HousingDetailsActivity.class, open);
        assertEquals("外滩江景商铺", text(d.get(), R.id.tv_housing_name));
        assertEquals("45000", text(d.get(), R.id.tv_housing_price));
        assertEquals("经营状态： 空置中", text(d.get(), R.id.tv_shop_business_state));
        d.destroy();
    }

    @Test
    public void agentListings() {
        // Eight copies of listing 1 give agent 2 thirteen listings: 10 at first and 13 after
        // onLoadMore. The last row is listing 1, opened with roleType 1.
        copies(1, 8);
        ActivityController<AgentManageActivity> c = open(AgentManageActivity.class, new Intent(context(), AgentManageActivity.class));
        Intent toLogin = next(c.get(), LoginActivity.class);
        login(2);
        shadowOf(c.get()).receiveResult(toLogin, 1001, new Intent());
        settle();
        AbsListView lv = (AbsListView) c.get().findViewById(R.id.lv_agent_manage);
        assertEquals(10, count(lv));
        c.get().onLoadMore();
        settle();
        assertEquals(13, count(lv));
        row(lv, 12).findViewById(R.id.ll_housing).performClick();
        Intent details = next(c.get(), HousingDetailsActivity.class);
        assertEquals(1, details.getIntExtra("HousingID", 0));
        assertEquals(1, details.getIntExtra("roleType", 0));
        c.destroy();
    }

    @Test
    public void editOfficeShowsVacancyNow() {
        login(3);
        // IsEmpty 0 must show as 当前空置 on the edit form.
        backend.find("houses", "Id", 19).addProperty("IsEmpty", 0);
        ActivityController<PublishOfficeActivity> c = open(PublishOfficeActivity.class, new Intent(context(), PublishOfficeActivity.class)
                .putExtra("HousingId", 19).putExtra("PublishType", 1).putExtra("State", 2));
        assertEquals("12", text(c.get(), R.id.ed_office_floor));
        assertEquals("当前空置", text(c.get(), R.id.tv_office_can_use));
        c.destroy();
    }

    @Test
    public void enterpriseAndParkChoosersLoadOnceLoggedIn() {
        for (Class<? extends Activity> screen : Arrays.asList(ChooseEnterpriseActivity.class, ChoosePrakActivity.class)) {
            // Clearing the preferences starts each chooser logged out, so each one first redirects
            // to LoginActivity and must load rows after the 1001 result.
            prefs().edit().clear().commit();
            Activity a = start(screen, new Intent(context(), screen));
            Intent toLogin = next(a, LoginActivity.class);
            login(1);
            shadowOf(a).receiveResult(toLogin, 1001, new Intent());
            settle();
            assertTrue(screen.getSimpleName(), count((AbsListView) a.findViewById(R.id.lv_enterprise)) > 0);
        }
    }

    @Test
    public void parkSearchKeepsItsKeywordWhenPaging() {
        login(1);
        // Eleven copies of park 7 give the "嘉定" search 12 hits: 10 on the first page and 12 after
        // onLoadMore. onRefresh goes back to 10 rows, and since the keyword is kept, every row is
        // still 嘉定工业园.
        copies(7, 11);
        ActivityController<ChoosePrakActivity> c = open(ChoosePrakActivity.class, new Intent(context(), ChoosePrakActivity.class));
        AbsListView lv = (AbsListView) c.get().findViewById(R.id.lv_enterprise);
        assertEquals(10, count(lv));
        type(c.get(), R.id.ed_keyword, "嘉定");
        click(c.get(), R.id.tv_search);
        assertEquals(10, count(lv));
        c.get().onLoadMore();
        settle();
        assertEquals(12, count(lv));
        c.get().onRefresh();
        settle();
        assertEquals(10, count(lv));
        for (int i = 0; i < 10; i++) {
            assertTrue(hasText(row(lv, i), "嘉定工业园"));
        }
        c.destroy();
    }
}

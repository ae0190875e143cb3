/*
 * Offers the edit choices for one existing housing entry (enterprise link, basic info and
 * type-specific info) and starts the matching editor with the entry's id, publish type and state.
 * Which choices are visible depends on the Type, State, EnterpriseId and isAgent extras. Editors
 * started for a result report back through onActivityResult, where a PUBLISH_CODE result sets
 * returnType; a successful type editor also moves state to 2 and relabels its option as an edit.
 * The return button and the back key then either just finish or open HomeActivity.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.utility.LogUtil;

public class HouseEditorOptionsActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_type_info;
    int houseId;
    int roleType;
    /**
     * type is the housing type: it indexes MyConfig.housingTypes as type - 1 and doubles as the
     * request code for its editor. state 1 labels the type option as adding and any other value as
     * editing.
     */
    int type, state, EnterpriseId, intentionId;
    /**
     * Request code for the basic-info editor; it lies outside 1 to 6, so onActivityResult can tell
     * its result apart from the type editors'.
     */
    int Basic = 1000;
    /**
     * Set to 1 once any editor started for a result returns PUBLISH_CODE; returnEvent then opens
     * HomeActivity instead of only finishing.
     */
    int returnType = 0;
    boolean isAgent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_editor_option);
        Intent intent = getIntent();
        houseId = intent.getIntExtra("Id", 0);
        type = intent.getIntExtra("Type", 1);
        state = intent.getIntExtra("State", 0);
        EnterpriseId = intent.getIntExtra("EnterpriseId", 0);
        intentionId = intent.getIntExtra("Intention", 1);
        roleType = intent.getIntExtra("roleType", 0);
        isAgent = intent.getBooleanExtra("isAgent", false);
        initTitle();
        initView();
    }


    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnEvent();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择编辑");
    }

    private void initView() {

        TextView tv_enterprise_info = (TextView) findViewById(R.id.tv_enterprise_info);
        tv_enterprise_info.setOnClickListener(this);

        // The enterprise option is hidden when no enterprise is linked (id 0) or the user is an
        // agent.
        if ((EnterpriseId == 0) || isAgent) {
            tv_enterprise_info.setVisibility(View.GONE);
        }
        TextView tv_basic_info = (TextView) findViewById(R.id.tv_basic_info);
        tv_basic_info.setOnClickListener(this);
        tv_type_info = (TextView) findViewById(R.id.tv_type_info);
        // Only types 1 to 6 have a name in MyConfig.housingTypes; any other type hides the option,
        // and nextEvent has no case for it either.
        if (state == 1) {
            if (type > 0 && type < 7) {
                tv_type_info.setText("增加" + MyConfig.housingTypes[type - 1] + "信息");
            } else {
                tv_type_info.setVisibility(View.GONE);
            }

        } else {
            if (type > 0 && type < 7) {
                tv_type_info.setText("编辑" + MyConfig.housingTypes[type - 1] + "信息");
            } else {
                tv_type_info.setVisibility(View.GONE);
            }
        }

        tv_type_info.setOnClickListener(this);

        // Type 6 entries get no basic-info option.
        if (type == 6) {
            tv_basic_info.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_enterprise_info:
                updataEnterprise();
                break;
            case R.id.tv_basic_info:
                toBasic();
                break;
            case R.id.tv_type_info:
                nextEvent();
                break;
        }
    }

    /**
     * PublishType is 0 when an enterprise id above 0 is linked and 1 otherwise. State is always 1
     * here, whereas the type editors receive the current state.
     */
    private void toBasic() {
        Intent intent = new Intent(this, PublishHoseBasicActivity.class);
        intent.putExtra("Id", houseId);
        intent.putExtra("State", 1);
        intent.putExtra("EnterpriseId", EnterpriseId);
        if (EnterpriseId > 0) {
            intent.putExtra("PublishType", 0);
        } else {
            intent.putExtra("PublishType", 1);
        }
        startActivityForResult(intent, Basic);
    }

    /**
     * Started without a result, so nothing done there changes returnType.
     */
    private void updataEnterprise() {
        Intent intent = new Intent(this, ChooseEnterpriseActivity.class);
        intent.putExtra("HousingType", type);
        intent.putExtra("State", 1);
        intent.putExtra("Id", houseId);
        startActivity(intent);
    }

    private void nextEvent() {
        int publishType;
        // Publish type 0 goes with a linked enterprise and 1 with none.
        if (EnterpriseId == 0) {
            publishType = 1;
        } else {
            publishType = 0;
        }

        // Each editor is started with the type itself as its request code. Factory and warehouse
        // share PublishFactoryActivity and are told apart by isFactory; shops also receive the
        // intention id and parks the enterprise id.
        switch (type) {
            case 1:
                Intent intentFactory = new Intent(this, PublishFactoryActivity.class);
                intentFactory.putExtra("HousingId", houseId);
                intentFactory.putExtra("isFactory", true);
                intentFactory.putExtra("PublishType", publishType);
                intentFactory.putExtra("State", state);
                startActivityForResult(intentFactory, 1);
                break;
            case 2:

                Intent intentWarehouse = new Intent(this, PublishFactoryActivity.class);
                intentWarehouse.putExtra("HousingId", houseId);
                intentWarehouse.putExtra("isFactory", false);
                intentWarehouse.putExtra("PublishType", publishType);
                intentWarehouse.putExtra("State", state);
                startActivityForResult(intentWarehouse, 2);
                break;
            case 3:
                Intent intentOffice = new Intent(this, PublishOfficeActivity.class);
                intentOffice.putExtra("HousingId", houseId);
                intentOffice.putExtra("PublishType", publishType);
                intentOffice.putExtra("State", state);
                startActivityForResult(intentOffice, 3);
                break;
            case 4:
                Intent intentShop = new Intent(this, PublishShopActivity.class);
                intentShop.putExtra("HousingId", houseId);
                intentShop.putExtra("Intention", intentionId);
                intentShop.putExtra("PublishType", publishType);
                intentShop.putExtra("State", state);
                startActivityForResult(intentShop, 4);
                break;
            case 5:
                Intent intentLand = new Intent(this, PublishLandActivity.class);
                intentLand.putExtra("HousingId", houseId);
                intentLand.putExtra("PublishType", publishType);
                intentLand.putExtra("State", state);
                startActivityForResult(intentLand, 5);
                break;
            case 6:

                Intent intentPark = new Intent(this, PublishParkActivity.class);
                intentPark.putExtra("HousingId", houseId);
                intentPark.putExtra("PublishType", publishType);
                intentPark.putExtra("EnterpriseId", EnterpriseId);
                intentPark.putExtra("State", state);
                startActivityForResult(intentPark, 6);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.LogI("requestCode==" + requestCode + "--resultCode==" + resultCode);
        // A basic-info publish only updates intentionId from the returned data (0 if absent), so a
        // later shop editor receives the new intention; state and the label stay as they were.
        if (requestCode == Basic && resultCode == MyIntegerConfig.PUBLISH_CODE) {

            intentionId = data.getIntExtra("Intention", 0);
            returnType = 1;
        } else {
            // Any other request that returns PUBLISH_CODE means the type info now exists: state
            // becomes 2 and the label switches to the edit prefix, so the next launch passes State
            // 2.
            if (resultCode == MyIntegerConfig.PUBLISH_CODE) {
                returnType = 1;
                state = 2;
                if (type > 0 && type < 7) {
                    tv_type_info.setText("编辑" + MyConfig.housingTypes[type - 1] + "信息");
                } else {
                    tv_type_info.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to returnEvent. The method returns false for every key and never calls
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnEvent();
        }
        return false;

    }

    /**
     * returnType 0 means nothing was published, so the screen just closes; otherwise HomeActivity
     * is started, and this activity is not finished here.
     */
    private void returnEvent() {
        if (returnType == 0) {
            finish();
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }

    }
}

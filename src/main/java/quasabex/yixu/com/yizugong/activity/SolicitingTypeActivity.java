/*
 * Lets the user pick one of six property categories before publishing a rental request. Each
 * labelled button is mapped in onClick to a housing type number from 1 to 6. That number is passed
 * as the "HousingType" extra when PublishSolicitingActivity is opened, the same key the details
 * screen uses when it opens that editor.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;

/**
 * 发布求租（类型选择）
 */

public class SolicitingTypeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soliciting_type);
        initTitle();
        initView();
    }

    private void initTitle() {
        // The back button and title live inside the included title layout, so they are looked up
        // through that view rather than the activity.
        View v = findViewById(R.id.title_soliciting_type);

        ImageButton image_return = (ImageButton) v.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText("发布求租类型");

    }

    private void initView() {
        TextView btn_publish_workshop = (TextView) findViewById(R.id.btn_publish_workshop);
        btn_publish_workshop.setOnClickListener(this);
        TextView btn_publish_warehousing = (TextView) findViewById(R.id.btn_publish_warehousing);
        btn_publish_warehousing.setOnClickListener(this);
        TextView btn_publish_office = (TextView) findViewById(R.id.btn_publish_office);
        btn_publish_office.setOnClickListener(this);
        TextView btn_publish_shops = (TextView) findViewById(R.id.btn_publish_shops);
        btn_publish_shops.setOnClickListener(this);
        TextView btn_publish_land = (TextView) findViewById(R.id.btn_publish_land);
        btn_publish_land.setOnClickListener(this);
        TextView btn_publish_park = (TextView) findViewById(R.id.btn_publish_park);
        btn_publish_park.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to a fixed housing type: 1 workshop, 2 warehousing, 3 office, 4
        // shops, 5 land, 6 park; unknown ids do nothing.
        switch (view.getId()) {
            case R.id.btn_publish_workshop:
                publishSoliciting(1);
                break;
            case R.id.btn_publish_warehousing:
                publishSoliciting(2);
                break;
            case R.id.btn_publish_office:
                publishSoliciting(3);
                break;
            case R.id.btn_publish_shops:
                publishSoliciting(4);
                break;
            case R.id.btn_publish_land:
                publishSoliciting(5);
                break;
            case R.id.btn_publish_park:
                publishSoliciting(6);
                break;
        }
    }

    /**
     * Opens the editor with only the housing type set, with no Id extra, unlike the edit path of
     * the details screen.
     */
    private void publishSoliciting(int type) {
        Intent intent = new Intent(this, PublishSolicitingActivity.class);
        intent.putExtra("HousingType", type);
        startActivity(intent);
    }
}

/*
 * Shows a static about screen: it inflates the layout, then wires the shared title bar so its
 * return button closes the activity and its title reads 关于易租公.
 */
package quasabex.yixu.com.yizugong.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;

/**
 * 类描述：关于易租公
 */
public class AboutEZugongActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ezugong);

        initTitle();
    }

    /**
     * Looks up the title bar views by id inside the content view, so it must run after
     * setContentView.
     */
    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于易租公");
    }
}

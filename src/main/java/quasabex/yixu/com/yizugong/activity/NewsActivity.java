/*
 * Shows the official news page from HttpConfig.NEWS in a WebView under a title bar whose back
 * button closes the screen.
 */
package quasabex.yixu.com.yizugong.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.network.HttpConfig;

/**
 * 官方资讯：网页显示
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("官方资讯");

        WebView wv_news = (WebView) findViewById(R.id.wv_news);
        //链接在本界面内打开
        wv_news.setWebViewClient(new WebViewClient());
        // Loaded once in onCreate; nothing here reloads it or handles back navigation inside the
        // page history.
        wv_news.loadUrl(HttpConfig.NEWS);
    }
}

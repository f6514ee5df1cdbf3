/*
 * Shows a static About screen: the app name from resources and the version from
 * Util.getVersionName, under a title bar with a back icon.
 */
package lorroza.listenbooks.android.activity;

import android.widget.TextView;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.utils.Util;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    private TextView appName;
    private TextView appVersion;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_about);
        new TitleBuilder(this).setLeftIcoShow().isImmersive(true).setLeftText("关于我们");
    }

    @Override
    public void initData() throws Exception {
        appName = (TextView) findViewById(R.id.app_name);
        appVersion = (TextView) findViewById(R.id.app_version);
    }

    @Override
    public void fillView() throws Exception {
        appName.setText(getString(R.string.app_name));
        // The views are looked up in initData, so this relies on BaseActivity running initData
        // before fillView.
        appVersion.setText("版本 " + Util.getVersionName());
    }

    @Override
    public void initListener() throws Exception {

    }
}

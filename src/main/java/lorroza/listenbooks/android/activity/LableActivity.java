/*
 * Hosts a LabelFragment for one label. The label id and the title come from the launching intent.
 * initData reads both extras and sets the title bar, and fillView relies on lable_id already being
 * set when it builds the fragment.
 */
package lorroza.listenbooks.android.activity;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.fragment.mainfragment.LabelFragment;

public class LableActivity extends BaseActivity {

    int lable_id;
    String title;
    @Override
    public void initViewFromXML() throws Exception {

        setContentView(R.layout.activity_lable);

    }

    @Override
    public void initData() throws Exception {
        // Falls back to 0 when the intent has no fragment_type extra.
        lable_id = getIntent().getIntExtra("fragment_type",0);
        title = getIntent().getStringExtra("fragment_title");

        new TitleBuilder(this)
                .setLeftIcoShow()
                .isImmersive(true)
                .setLeftText(title);
    }

    @Override
    public void fillView() throws Exception {

        // The fragment is added only when the container has none, so a restored one is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.lable_fragment) == null) {
            // The fragment receives the label id together with the fixed arguments 0 and true.
            getSupportFragmentManager().beginTransaction().add(R.id.lable_fragment, LabelFragment.getExample(lable_id,0,true)).commit();
        }
    }

    @Override
    public void initListener() throws Exception {

    }
}

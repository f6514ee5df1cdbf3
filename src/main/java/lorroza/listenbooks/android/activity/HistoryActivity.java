/*
 * Shows the user's favourites or listening history by hosting one CenterCollectFragment. The
 * intent's fragment_type chooses both the title and the fragment.
 */
package lorroza.listenbooks.android.activity;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.fragment.mainfragment.CenterCollectFragment;

/**
 * 收藏或收听历史（有声小说 / 电台两个标签）：hosts CenterCollectFragment of the type passed in.
 */
public class HistoryActivity extends BaseActivity {

    /**
     * 0 收藏，1 历史
     */
    public static final String TYPE = "fragment_type";

    private int type;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_history);
    }

    @Override
    public void initData() throws Exception {
        // Any value other than 1, including a missing extra (0), gets the favourites title; the
        // same value is passed to the fragment unchanged.
        type = getIntent().getIntExtra(TYPE, 0);
        new TitleBuilder(this)
                .setLeftIcoShow()
                .isImmersive(true)
                .setLeftText(type == 1 ? "收听历史" : "我的收藏");
    }

    @Override
    public void fillView() throws Exception {
        // Only added once; after a recreation the fragment manager restores it.
        if (getSupportFragmentManager().findFragmentById(R.id.history_fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_fragment, CenterCollectFragment.getExample(type))
                    .commit();
        }
    }

    @Override
    public void initListener() throws Exception {

    }
}

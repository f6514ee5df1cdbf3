/*
 * Shows the provinces from the local city.json file, read through Util.getLocalJson and parsed
 * with Gson, in a list backed by ProvinceAdapter. The screen registers with the default EventBus
 * in initData and unregisters in onDestroy. While registered, an EditCitySuccess event closes it.
 */
package lorroza.listenbooks.android.activity;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.ProvinceAdapter;
import lorroza.listenbooks.android.bean.CityBean;
import lorroza.listenbooks.android.bean.EditCitySuccess;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class SelectCityActivity extends BaseActivity {

    private URecyclerView uRecyclerView;
    private  TwinklingRefreshLayout twinklingRefreshLayout;
    private List<CityBean.ProvincesBean> list = new ArrayList<>();
    private ProvinceAdapter provinceAdapter;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_select_city);
        TitleBuilder tb = new TitleBuilder(this);
        tb.setLeftIcoShow().setTitleBarColor(R.color.white_edit_profile_bg).setTitle("选择城市").isImmersive(true);
    }

    @Override
    public void initData() throws Exception {
        // Registration has to come before any EditCitySuccess post for onEvent to be called.
        EventBus.getDefault().register(this);
        uRecyclerView=(URecyclerView)findViewById(R.id.uRecyclerView);
        twinklingRefreshLayout=(TwinklingRefreshLayout)findViewById(R.id.twinklingRefreshLayout);
        // Pure scroll mode gives the layout its overscroll effect without refresh or load-more
        // actions.
        twinklingRefreshLayout.setPureScrollModeOn();
        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        Gson g = new Gson();
        String json=Util.getLocalJson("city.json",this);
        CityBean cityBean=g.fromJson(json,CityBean.class);
        // If the file is missing, fails to parse or has no provinces, no adapter is set and the
        // list stays empty.
        if (cityBean!=null&&cityBean.getProvinces()!=null&&cityBean.getProvinces().size()!=0){
            list.addAll(cityBean.getProvinces());
            provinceAdapter=new ProvinceAdapter(this,list);
            uRecyclerView.setAdapter(provinceAdapter);
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

    }

    /**
     * EventBus calls this by its onEvent name. Any posted EditCitySuccess finishes the screen.
     */
    public void onEvent(EditCitySuccess editCitySuccess) {
        Log.d("editCitySuccess", "执行销毁");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

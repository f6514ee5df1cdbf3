/*
 * Shows one province's cities in a dialog: the given list and province adapter are passed to
 * CityAdapter, and this class keeps no selection state and handles no clicks itself.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.CityAdapter;
import lorroza.listenbooks.android.adapter.ProvinceAdapter;
import lorroza.listenbooks.android.bean.CityBean;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 *
 * 修改城市弹窗
 */

public class ModifyCityDialog extends BaseDialog {

    private Activity activity;
    private URecyclerView uRecyclerView;
    private CityAdapter adapter;
    private List<CityBean.ProvincesBean.CitysBean> list;
    private ProvinceAdapter provinceAdapter;

    public ModifyCityDialog(Activity activity, ProvinceAdapter provinceAdapter,
                            List<CityBean.ProvincesBean.CitysBean> list){
        this.activity = activity;
        this.list = list;
        this.provinceAdapter = provinceAdapter;
        try {
            init();
            show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs before show(); an exception here is printed by the constructor and the dialog then
     * stays hidden.
     */
    private void init() throws Exception{
        initDialog(activity,null,R.layout.select_city_dialog,0,true);
        uRecyclerView = (URecyclerView) mDialog.findViewById(R.id.uRecyclerView);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CityAdapter(activity,list,provinceAdapter);
        uRecyclerView.setAdapter(adapter);
    }
}

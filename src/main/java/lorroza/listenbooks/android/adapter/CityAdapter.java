/*
 * Lists the cities of one province. A tap bolds the tapped name and posts the chosen province and
 * city together on the default EventBus. The province name comes from the ProvinceAdapter passed
 * in and is read at the moment of the tap.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.CityBean;
import lorroza.listenbooks.android.bean.CityNameBean;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ProvinceViewHolder> {
    private Context context;
    private List<CityBean.ProvincesBean.CitysBean> list;
    private ProvinceAdapter provinceAdapter;
    /**
     * One instance is reused for every tap, so each post hands subscribers the same object with
     * its fields overwritten.
     */
    private CityNameBean cityNameBean;

    public CityAdapter(Context context, List<CityBean.ProvincesBean.CitysBean> list, ProvinceAdapter provinceAdapter) {
        this.context = context;
        this.list = list;
        this.provinceAdapter = provinceAdapter;
    }

    public class ProvinceViewHolder extends RecyclerView.ViewHolder {
        private TextView provinceName;
        public ProvinceViewHolder(View itemView) {
            super(itemView);
            provinceName = (TextView) itemView.findViewById(R.id.provinceName);
        }
    }

    @NonNull
    @Override
    public ProvinceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.city_item_layout, parent, false);
        return new ProvinceViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final ProvinceViewHolder holder, final int position) {
        final CityBean.ProvincesBean.CitysBean citysBean = list.get(position);
        // Bold is cleared on every bind because a recycled holder may still be bold from an
        // earlier tap.
        holder.provinceName.getPaint().setFakeBoldText(false);
        holder.provinceName.setText(citysBean.getCitysName());
        holder.provinceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.provinceName.getPaint().setFakeBoldText(true);
                if(cityNameBean==null) {
                    cityNameBean=new CityNameBean();
                }
                // The province is read from provinceAdapter at tap time, so it reflects that
                // adapter's state at that moment.
                cityNameBean.setProvince(provinceAdapter.getProvince());
                cityNameBean.setCity(citysBean.getCitysName());
                EventBus.getDefault().post(cityNameBean);
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if(list==null){
            return 0;
        }
        return list.size();
    }
}

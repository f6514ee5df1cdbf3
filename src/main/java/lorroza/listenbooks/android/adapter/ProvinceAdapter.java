/*
 * Lists provinces from CityBean in a RecyclerView. Tapping a name bolds it, records it as the
 * value returned by getProvince, and builds a ModifyCityDialog from this adapter and that
 * province's cities.
 */
package lorroza.listenbooks.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.CityBean;
import lorroza.listenbooks.android.dialog.ModifyCityDialog;

public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder> {

    /**
     * Empty until a row is tapped, then holds the name of the most recently tapped province.
     */
    private String province = "";
    private Activity context;
    private List<CityBean.ProvincesBean> list;
    private ModifyCityDialog modifyCityDialog;

    public ProvinceAdapter(Activity context, List<CityBean.ProvincesBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ProvinceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.province_item_layout, viewGroup, false);
        return new ProvinceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProvinceViewHolder viewHolder, int position) {
        final CityBean.ProvincesBean pBean = list.get(position);
        // The bold from a tap is cleared whenever the row is bound again, since holders are
        // recycled.
        viewHolder.provinceName.getPaint().setFakeBoldText(false);
        viewHolder.provinceName.setText(pBean.getProvinceName());
        viewHolder.provinceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.provinceName.getPaint().setFakeBoldText(true);
                province = pBean.getProvinceName();
                // Each tap replaces the stored dialog reference with a new one built for the
                // tapped province.
                modifyCityDialog = new ModifyCityDialog(context, ProvinceAdapter.this, pBean.getCitys());
            }
        });
    }

    public String getProvince() {
        return province;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if(list == null) return 0;
        return list.size();
    }

    public class ProvinceViewHolder extends RecyclerView.ViewHolder{

        private TextView provinceName;

        public ProvinceViewHolder(View view) {
            super(view);
            provinceName = (TextView) view.findViewById(R.id.provinceName);
        }
    }
}

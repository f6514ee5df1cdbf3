/*
 * Lays out daily sign-in cells, each one seventh of the screen width less 20dp, labelled "今天"
 * (today) for the current day and "N天" (day N) otherwise. Days already signed put both text views
 * in their selected state and show a check icon in place of text. Unsigned days show "+" followed
 * by the reward amount. With deviceWidth 1080 and 20dp = 60px, each cell is 1020 / 7 = 145px,
 * rounded down by integer division.
 */
package lorroza.listenbooks.android.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.BaseActivity;
import lorroza.listenbooks.android.bean.SignBean;
import lorroza.listenbooks.android.utils.Util;

public class SignAdapter extends RecyclerView.Adapter<SignAdapter.SignViewHolder> {

    /**
     * Used for inflation, drawables and dp conversion in the holder.
     */
    private Context context;
    private List<SignBean.ListBean> list;

    public SignAdapter(Context context, List<SignBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public SignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sign_item_layout, parent, false);
        return new SignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SignViewHolder holder, int position) {
        try {
            // A null entry returns early without touching the views.
            SignBean.ListBean listBean = list.get(position);
            if (listBean == null) {
                return;
            }
            // An is_today value of 1 replaces the day index with the word for today.
            if (listBean.getIs_today() == 1) {
                holder.time.setText("今天");
            } else {
                holder.time.setText(listBean.getIndex() + "天");
            }
            // An is_sigin value of 1 marks the day as signed.
            if (listBean.getIs_sigin() == 1) {
                holder.time.setSelected(true);
                holder.signText.setSelected(true);
                // The text is cleared so only the check drawable shows.
                holder.signText.setText("");
                // The icon is set only when SDK_INT is above 21, so on API 21 and below a signed
                // cell shows empty text with no icon.
                if (Build.VERSION.SDK_INT > 21) {
                    holder.signText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.yes_icon), null, null, null);
                }
            } else {
                holder.time.setSelected(false);
                holder.signText.setSelected(false);
                holder.signText.setText("+" + listBean.getReward_num());
                if (Build.VERSION.SDK_INT > 21) {
                    // Drawables are cleared because a recycled holder may still carry the check
                    // icon from a signed day.
                    holder.signText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        } catch (Exception e) {
            // Bind failures are only printed and the cell may stay partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    public class SignViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout signLayout;
        private TextView signText;
        private TextView time;

        /**
         * An inner class, so it uses the adapter's context for dp2px.
         */
        public SignViewHolder(View itemView) {
            super(itemView);
            signLayout = itemView.findViewById(R.id.signLayout);
            signText = itemView.findViewById(R.id.signText);
            time = itemView.findViewById(R.id.time);
            // The width is fixed once per holder, when it is created: (deviceWidth - 20dp) / 7, so
            // seven cells fill the row.
            ViewGroup.LayoutParams layoutParams = signLayout.getLayoutParams();
            layoutParams.width = (BaseActivity.deviceWidth - Util.dp2px(context, 20)) / 7;
            signLayout.setLayoutParams(layoutParams);
        }
    }
}

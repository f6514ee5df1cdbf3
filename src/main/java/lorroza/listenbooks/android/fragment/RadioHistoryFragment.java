/*
 * Lists radio listening history, taken from the server when a user is logged in and online, and
 * otherwise from the local greenDAO history table. Each time the fragment becomes visible, it
 * reloads from one of those sources. Server replies arrive in handleActionSuccess keyed by action
 * tag, and server errors are shown as a toast built from the reply's message field. Bulk and
 * single deletes arrive as EventBus events. When logged in, they go to the server first and the
 * rows and database records are removed on success; otherwise the database and list change at
 * once.
 */
package lorroza.listenbooks.android.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.ListenHistoryRadioAdapter;
import lorroza.listenbooks.android.bean.ClearHistoryRadioItem;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.RadioBean;
import lorroza.listenbooks.android.bean.SizeBean;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.enumeration.ClearListEnum;
import lorroza.listenbooks.android.greendao.HisToryItemDao;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class RadioHistoryFragment extends BaseFragment {
    private View view;
    private URecyclerView recyclerView;
    private LinearLayout null_data;
    private ImageView null_data_img;
    private TextView nullText;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private OKhttpRequest request;
    private ListenHistoryRadioAdapter adapter;
    private List<RadioBean.ListsBean> list = new ArrayList<>();
    /**
     * Shared parameter map, cleared before each delete request so keys do not carry over.
     */
    private Map<String, String> params;
    private SizeBean sizeBean;
    /**
     * Item of the latest single delete sent to the server. handleActionSuccess reads it back to
     * know which row and which database record to remove.
     */
    private ClearHistoryRadioItem hisToryItem;
    /**
     * Action tag for single deletes. It lets their replies be told apart from the bulk
     * voicedradio_delHistory reply, although both use that endpoint.
     */
    private String singleClear = "singleClear";


    @Override
    public View setContentLayout(LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.history_fragment_layout, null);
        return view;
    }


    @Override
    public void initView() throws Exception {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        recyclerView = (URecyclerView) view.findViewById(R.id.listen_history);
        null_data = (LinearLayout) view.findViewById(R.id.null_data);
        null_data_img = (ImageView) view.findViewById(R.id.null_data_img);
        nullText = (TextView) view.findViewById(R.id.nullText);
        null_data_img.setImageResource(R.mipmap.white_no_data_history_bg);
        nullText.setText("暂无历史记录");
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.twinklingRefreshLayout);
        // Puts the layout in pure-scroll mode. No refresh listener is set anywhere in this
        // fragment.
        twinklingRefreshLayout.setPureScrollModeOn();
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            try {
                // Logged in with a connection uses the server copy. Any other case falls back to
                // the local database.
                if (AppUtils.isLogin() && Util.getNetConnectState(getActivity())) {
                    if(request == null){
                        request = new OKhttpRequest(this);
                    }
                    request.get(RadioBean.class, "getRadioHistory", "voicedradio_getHistoryList", null);
                } else {
                    // Rows whose Duration equals 0 are the ones read as radio history here, sorted
                    // newest Time first.
                    List<HisToryItem> hisToryItems = MyApplication.getDaoInstant().getHisToryItemDao().queryBuilder().where(HisToryItemDao.Properties.Duration.eq(0)).orderDesc(HisToryItemDao.Properties.Time).list();
                    Log.d("radioList", "获取电台列表长度=" + hisToryItems.size());
                    List<RadioBean.ListsBean> beans = new ArrayList<>();
                    for (int i = 0; i < hisToryItems.size(); i++) {
                        // Maps each database row onto the server's list type: book_id becomes id
                        // and chapter_id becomes type_id, while book_name, book_image and
                        // channel_type become name, image and type.
                        RadioBean.ListsBean bean = new RadioBean.ListsBean();
                        bean.setId(hisToryItems.get(i).getBook_id());
                        bean.setType_id(hisToryItems.get(i).getChapter_id());
                        bean.setName(hisToryItems.get(i).getBook_name());
                        bean.setImage(hisToryItems.get(i).getBook_image());
                        bean.setType(hisToryItems.get(i).getChannel_type());
                        beans.add(bean);
                    }
                    setData(beans);
                }
                // Runs right after a server request is sent, so it still reflects the current
                // list. handleActionSuccess calls it again when the reply arrives.
                showOrHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        request = new OKhttpRequest(this);
        params = new HashMap<>();
        adapter = new ListenHistoryRadioAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        try {
            if (action.equals("getRadioHistory")) {
                RadioBean radioBean = (RadioBean) response;
                // A null body or null list leaves the current rows untouched.
                if (radioBean != null && radioBean.getLists() != null) {
                    setData(radioBean.getLists());
                    showOrHide();
                }
            } else if (action.equals("voicedradio_delHistory")) {
                // A confirmed bulk delete also empties the local radio history table, so an
                // offline reload does not bring the rows back.
                list.clear();
                PlayerUtils.DelRadioHistoryDB();
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("刪除成功");
            }else if(action.equals(singleClear)){
                if(hisToryItem == null) return;
                if(hisToryItem.getHisToryItem() == null) return;
                // A position at or beyond the end of the list is ignored, which also skips the
                // database delete.
                if(list.size() <= hisToryItem.getPos()) return;
                list.remove(hisToryItem.getPos());
                // Removes the local database record by the event item's id, as well as the list
                // row.
                PlayerUtils.DelSingleHistoryDB(hisToryItem.getHisToryItem().getId());
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("刪除成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object response) {
        super.handleActionError(action, response);
        try {
            // Error replies are read as JSON with a message field. A non-JSON body or a missing
            // field throws, and the exception is only logged.
            JSONObject jsonObject = new JSONObject(response.toString());
            String message = jsonObject.getString("message");
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showShort(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOrHide() {
        if (list == null) return;
        if (null_data == null) return;
        null_data.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        if (sizeBean == null) sizeBean = new SizeBean();
        // Carries type 3 here, where the collection fragment posts 1.
        sizeBean.setType(3);
        sizeBean.setSize(list.size());
        EventBus.getDefault().post(sizeBean);
    }

    public void setData(List<RadioBean.ListsBean> radioBeans) {
        try {
            if (null_data == null) return;
            if (list == null) return;
            if (adapter == null) return;
            if (radioBeans != null) {
                // Unlike the collection fragment, this sets the placeholder from the new size
                // itself and does not call showOrHide. Both callers call it afterwards, so the
                // count still gets posted.
                null_data.setVisibility(radioBeans.size() > 0 ? View.GONE : View.VISIBLE);
                list.clear();
                list.addAll(radioBeans);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onEvent(ClearListEnum clearListEnum) {
        try {
            if (clearListEnum == ClearListEnum.CLEAR_RADIO_HISTORY_ENUM) {
                if (list == null) return;
                if (list.size() == 0) return;
                // When logged in, the server is asked first and handleActionSuccess clears the
                // list and database. When not, only the local database holds the history, so it is
                // cleared at once.
                if (AppUtils.isLogin()) {
                    if (params.size() != 0) params.clear();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        stringBuilder.append(list.get(i).getId() + ",");
                    }
                    // Trims the final comma: ids 3 and 8 build "3,8,", and "3,8" is sent.
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                    params.put("radio_ids", stringBuilder.toString());
                    request.get(BaseResponse.class, "voicedradio_delHistory", "voicedradio_delHistory", params);
                } else {
                    PlayerUtils.DelRadioHistoryDB();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShort("刪除成功");
                    showOrHide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除单条历史记录
    public void onEvent(ClearHistoryRadioItem hisToryItem) {
        try {
            if(hisToryItem == null) return;
            if(hisToryItem.getHisToryItem() == null) return;
            if (list == null) return;
            if (list.size() == 0) return;
            this.hisToryItem = hisToryItem;
            // Same split as the bulk clear: when logged in, the server is asked first and the
            // local data changes on success; otherwise only local data changes.
            if (AppUtils.isLogin()) {
                if (params == null) params = new HashMap<>();
                if (params.size() != 0) params.clear();
                params.put("radio_ids", "" + hisToryItem.getHisToryItem().getId());
                if(request == null){
                    request = new OKhttpRequest(this);
                }
                request.get(BaseResponse.class, singleClear, "voicedradio_delHistory", params);
            } else {
                PlayerUtils.DelSingleHistoryDB(hisToryItem.getHisToryItem().getId());
                // Removes at getPos() directly, so the event's position must index a current row.
                // A position past the end throws, and the exception is caught below.
                list.remove(hisToryItem.getPos());
                adapter.notifyDataSetChanged();
                ToastUtil.showShort("刪除成功");
                showOrHide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}

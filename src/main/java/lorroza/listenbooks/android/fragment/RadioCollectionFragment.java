/*
 * Shows the logged-in user's collected radio entries and keeps that list in step with the server.
 * Each time the fragment becomes visible, it requests the list if a user is logged in and the
 * network is up. The reply arrives in handleActionSuccess, keyed by the action tag given to the
 * request. Bulk clear, single delete and pin-to-top requests arrive as EventBus events, and the
 * local list changes only after the server confirms them. After every change, showOrHide updates
 * the empty placeholder and posts the new count.
 */
package lorroza.listenbooks.android.fragment;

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

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.CollectRadioAdapter;
import lorroza.listenbooks.android.bean.ClearCollectRadioItem;
import lorroza.listenbooks.android.bean.RadioBean;
import lorroza.listenbooks.android.bean.SizeBean;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.enumeration.ClearListEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class RadioCollectionFragment extends BaseFragment {
    private View view;
    private URecyclerView recyclerView;
    private LinearLayout null_data;
    private ImageView null_data_img;
    private TextView nullText;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private OKhttpRequest request;
    private final int spanCount = 3;
    private CollectRadioAdapter adapter;
    /**
     * Rows handed to the adapter. The field is never reassigned: it only changes through clear,
     * addAll, remove and add, and every edit is followed by notifyDataSetChanged.
     */
    private List<RadioBean.ListsBean> list = new ArrayList<>();
    /**
     * Parameter map reused by every delete and pin request. It is cleared before each one, so a
     * key from an earlier request (radio_id or radio_ids) does not carry over into the next.
     */
    private Map<String, String> params;
    private SizeBean sizeBean;
    /**
     * Item of the most recent single delete or pin request, kept so the success handler knows
     * which position to remove or move.
     */
    private ClearCollectRadioItem clearCollectRadioItem;
    /**
     * Action tags that let handleActionSuccess tell a single delete or pin reply apart from the
     * bulk delete, even though the single delete calls the same voicedradio_delCollect endpoint.
     */
    private String singleClear = "singleClear";
    private String setTop = "setTop";

    @Override
    public View setContentLayout(LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.collection_fragment_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // Paired with the unregister in onDestroyView, so the onEvent handlers are attached for as
        // long as the view exists.
        EventBus.getDefault().register(this);
        recyclerView = (URecyclerView) view.findViewById(R.id.recycleView);
        null_data = (LinearLayout) view.findViewById(R.id.null_data_collect);
        null_data_img = (ImageView) view.findViewById(R.id.null_data_img);
        nullText = (TextView) view.findViewById(R.id.nullText);
        null_data_img.setImageResource(R.mipmap.white_no_data_history_bg);
        nullText.setText("暂无收藏记录");
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.twinklingRefreshLayout);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // With no login or no network connection, no request is made, and the placeholder
            // reflects whatever the list already holds.
            if (AppUtils.isLogin() && Util.getNetConnectState(getActivity())) {
                if (request == null) {
                    // Created on demand in case initData has not set the client yet.
                    request = new OKhttpRequest(this);
                }
                // Null parameters fetch the whole list, and the reply comes back through
                // handleActionSuccess under the tag getRadioCollect.
                request.get(RadioBean.class, "getRadioCollect", "voicedradio_getCollectList", null);
            }
            showOrHide();
        }
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        // Replaces any client created earlier by onVisibleToUserChanged.
        request = new OKhttpRequest(this);
        params = new HashMap<>();
        adapter = new CollectRadioAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setPureScrollModeOn();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        try {
            // The action is the tag passed as the second argument of request.get, so each branch
            // matches one kind of request sent from this fragment.
            if (action.equals("getRadioCollect")) {
                RadioBean radioBean = (RadioBean) response;
                if (radioBean != null && radioBean.getLists() != null) {
                    setData(radioBean.getLists());
                }
            } else if (action.equals("voicedradio_delCollect")) {
                // A bulk delete sent every id in the list, so once the server confirms it, all
                // local rows are dropped.
                list.clear();
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("刪除成功");
            } else if (action.equals(singleClear)) {
                if (clearCollectRadioItem == null) return;
                if (clearCollectRadioItem.getListsBean() == null) return;
                // The stored position may be stale if the list was reloaded in the meantime. An
                // index at or past the end is ignored rather than removed.
                if (list.size() <= clearCollectRadioItem.getPos()) return;
                list.remove(clearCollectRadioItem.getPos());
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("刪除成功");
            } else if (action.equals(setTop)) {
                if (clearCollectRadioItem == null) return;
                if (clearCollectRadioItem.getListsBean() == null) return;
                if (list.size() <= clearCollectRadioItem.getPos()) return;
                // Moves the item to the front: the event's item is inserted at index 0, so with
                // [A, B, C], pos 2 and item C, the result is [C, A, B].
                list.remove(clearCollectRadioItem.getPos());
                list.add(0, clearCollectRadioItem.getListsBean());
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("置顶成功");
            }
        } catch (Exception e) {
        }
    }

    private void showOrHide() {
        if (list == null) return;
        if (null_data == null) return;
        // The placeholder shows only when the list is empty. null_data is still null before
        // initView, hence the early return.
        null_data.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        // One SizeBean is reused for every post. It carries type 1 here (the history fragment
        // posts 3), and its size is the current row count.
        if (sizeBean == null) sizeBean = new SizeBean();
        sizeBean.setType(1);
        sizeBean.setSize(list.size());
        EventBus.getDefault().post(sizeBean);
    }

    public void setData(List<RadioBean.ListsBean> radioBeans) {
        try {
            // These guards make a call that arrives before initView or initData return without
            // effect.
            if (null_data == null) return;
            if (list == null) return;
            if (adapter == null) return;
            // An empty response replaces the current rows too, and showOrHide then decides what
            // the placeholder shows.
            if (radioBeans != null) {
                null_data.setVisibility(View.GONE);
                list.clear();
                list.addAll(radioBeans);
                adapter.notifyDataSetChanged();
            }
            showOrHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to CLEAR_RADIO_COLLECT_ENUM and stops when the list is empty, so there is always
     * at least one id and one trailing comma.
     */
    public void onEvent(ClearListEnum clearListEnum) {
        try {
            if (clearListEnum == ClearListEnum.CLEAR_RADIO_COLLECT_ENUM) {
                if (list == null) return;
                if (list.size() == 0) return;
                if (params.size() != 0) params.clear();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    stringBuilder.append(list.get(i).getId() + ",");
                }
                // Drops the trailing comma: ids 12 and 40 build "12,40,", which becomes "12,40".
                stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                params.put("radio_ids", stringBuilder.toString());
                // Rows are cleared only in handleActionSuccess after the server confirms, so a
                // failed request leaves the list as it was.
                request.get(BaseResponse.class, "voicedradio_delCollect", "voicedradio_delCollect", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isTop chooses between pinning the item (sent as radio_id) and deleting it (sent as
     * radio_ids). Both send one id and wait for the server before touching the list.
     */
    public void onEvent(ClearCollectRadioItem clearCollectRadioItem) {
        try {
            if (clearCollectRadioItem == null) return;
            if (clearCollectRadioItem.getListsBean() == null) return;
            if (list == null || list.size() == 0) return;
            this.clearCollectRadioItem = clearCollectRadioItem;
            if (params == null) params = new HashMap<>();
            if (params.size() != 0) params.clear();
            if (clearCollectRadioItem.isTop()) {
                params.put("radio_id", "" + clearCollectRadioItem.getListsBean().getId());
                if (request == null) {
                    request = new OKhttpRequest(this);
                }
                request.get(BaseResponse.class, setTop, "voicedradio_setTopCollect", params);
            } else {
                params.put("radio_ids", "" + clearCollectRadioItem.getListsBean().getId());
                if (request == null) {
                    request = new OKhttpRequest(this);
                }
                request.get(BaseResponse.class, singleClear, "voicedradio_delCollect", params);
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

/*
 * Shows the user's listening history. It comes from the server when logged in and online, and
 * otherwise from the local HisToryItem table, newest first. The fragment subscribes to EventBus
 * between initView and onDestroyView. A ClearListEnum event clears everything and a
 * ClearHistoryItem event deletes one entry. Server replies come back through handleActionSuccess,
 * keyed by the action name given with each request. Every change ends in showOrHide, which toggles
 * the placeholder and posts the item count as a SizeBean.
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

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.ListenHistoryAdapter;
import lorroza.listenbooks.android.bean.ClearHistoryItem;
import lorroza.listenbooks.android.bean.HisTory;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.SizeBean;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.enumeration.ClearListEnum;
import lorroza.listenbooks.android.greendao.HisToryItemDao;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.PlayerUtils;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class HistoryFragment extends BaseFragment {
    private View view;
    private URecyclerView recyclerView;
    private List<HisToryItem> list = new ArrayList<>();
    private ListenHistoryAdapter adapter;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private LinearLayout null_data;
    private ImageView null_data_img;
    private TextView nullText;
    private OKhttpRequest request;
    /**
     * Shared by the delete requests and emptied before each new key is put in.
     */
    private Map<String, String> params;
    private SizeBean sizeBean;
    /**
     * Action name for single-item deletes, so their replies are told apart from clear-all replies
     * that hit the same endpoints.
     */
    private String singleClear = "singleClear";
    /**
     * The single item waiting for server confirmation. Only one is held; a second delete before
     * the reply replaces it.
     */
    private ClearHistoryItem hisToryItem;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.history_fragment_layout, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // This registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.listen_history);
        null_data = view.findViewById(R.id.null_data);
        null_data_img = view.findViewById(R.id.null_data_img);
        nullText = view.findViewById(R.id.nullText);
        null_data_img.setImageResource(R.mipmap.white_no_data_history_bg);
        nullText.setText("暂无历史记录");
        twinklingRefreshLayout = view.findViewById(R.id.twinklingRefreshLayout);
        twinklingRefreshLayout.setPureScrollModeOn();
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResume) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResume);
        if (isVisibleToUser) {
            if (AppUtils.isLogin() && Util.getNetConnectState(getActivity())) {
                if (request == null) {
                    request = new OKhttpRequest(this);
                }
                Map<String, String> params = new HashMap<>();
                params.put("type", "1");
                // The reply arrives later in handleActionSuccess under "getHistory"; showOrHide
                // just below reflects the list as it is before that reply.
                request.get(HisTory.class, "getHistory", UrlUtils.VOICED_GETHISTORY, params);
            } else {
                setData(MyApplication.getDaoInstant().getHisToryItemDao().queryBuilder().orderDesc(HisToryItemDao.Properties.Time).list());
            }
            showOrHide();
        }
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        // The null check in onVisibleToUserChanged also creates the request if visibility is
        // reported while it is still null.
        request = new OKhttpRequest(this);
        params = new HashMap<>();
        // The adapter is built over the same list object, so list edits need notifyDataSetChanged.
        adapter = new ListenHistoryAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);
        try {
            if (action.equals("getHistory")) {
                HisTory bean = (HisTory) obj;
                // A null reply or a reply with no list leaves the current entries untouched.
                if (bean != null && bean.getList() != null) {
                    setData(bean.getList());
                }
            } else if (action.equals("voiced_delHistory") || action.equals("voicedradio_delHistory")) {
                list.clear();
                PlayerUtils.DelBookHistoryDB();
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("刪除成功");
            } else if (action.equals(singleClear)) {
                if (hisToryItem == null) {
                    return;
                }
                if (hisToryItem.getHisToryItem() == null) {
                    return;
                }
                // A stale position is ignored. Example: pos 3 with three items returns without
                // removing anything.
                if (list.size() <= hisToryItem.getPos()) {
                    return;
                }
                list.remove(hisToryItem.getPos());
                PlayerUtils.DelHistoryDB(hisToryItem.getHisToryItem());
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("刪除成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOrHide() {
        if (list == null) {
            return;
        }
        if (null_data == null) {
            return;
        }
        null_data.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        if (sizeBean == null) {
            sizeBean = new SizeBean();
        }
        // The count is sent on EventBus tagged as type 2, for whatever listens for SizeBean.
        sizeBean.setType(2);
        sizeBean.setSize(list.size());
        EventBus.getDefault().post(sizeBean);
    }

    /**
     * Returns early when the views or the adapter do not exist yet, so data that arrives before
     * initView and initData is dropped. A null list keeps the old entries but still refreshes the
     * empty state.
     */
    public void setData(List<HisToryItem> beans) {
        try {
            if (null_data == null) {
                return;
            }
            if (list == null) {
                return;
            }
            if (adapter == null) {
                return;
            }
            // An empty result replaces the current list too; showOrHide then shows the
            // placeholder.
            if (beans != null) {
                null_data.setVisibility(View.GONE);
                list.clear();
                list.addAll(beans);
                adapter.notifyDataSetChanged();
            }
            showOrHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onEvent(ClearListEnum event) {
        try {
            if (event == ClearListEnum.CLEAR_HISTORY_ENUM) {
                if (list == null) {
                    return;
                }
                if (list.size() == 0) {
                    return;
                }
                if (AppUtils.isLogin()) {
                    // Entries with duration 0 count as radio and are sent by radio_id; the others
                    // go by book_id. Example: (book 7, 120), (radio 3, 0), (book 9, 60) gives
                    // book_ids "7,9" and radio_ids "3".
                    StringBuilder bookNames = new StringBuilder(), radioNames = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getDuration() == 0) {
                            radioNames.append(list.get(i).getRadio_id() + ",");
                        } else {
                            bookNames.append(list.get(i).getBook_id() + ",");
                        }
                    }
                    if (bookNames.length() > 0) {
                        // Removes the trailing comma left by the loop.
                        bookNames.delete(bookNames.length() - 1, bookNames.length());
                        if (params.size() != 0) {
                            params.clear();
                        }
                        params.put("book_ids", bookNames.toString());
                        // The success of either the book or the radio request clears the list and
                        // local database in handleActionSuccess.
                        request.get(BaseResponse.class, "voiced_delHistory", "voiced_delHistory", params);
                    }
                    if (radioNames.length() > 0) {
                        radioNames.delete(radioNames.length() - 1, radioNames.length());
                        if (params.size() != 0) {
                            params.clear();
                        }
                        params.put("radio_ids", radioNames.toString());
                        request.get(BaseResponse.class, "voicedradio_delHistory", "voicedradio_delHistory", params);
                    }
                } else {
                    // When logged out, only local data exists, so it is deleted at once without a
                    // server call.
                    PlayerUtils.DelBookHistoryDB();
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


    public void onEvent(ClearHistoryItem item) {
        try {
            if (item == null || item.getHisToryItem() == null) {
                return;
            }
            if (list == null) {
                return;
            }
            if (list.size() == 0) {
                return;
            }
            // Kept so the server's reply can remove the entry at its stored position.
            hisToryItem = item;
            if (AppUtils.isLogin()) {
                if (params == null) {
                    params = new HashMap<>();
                }
                if (params.size() != 0) {
                    params.clear();
                }
                // The same duration-0 rule as for clear-all decides between a radio delete and a
                // book delete.
                if (item.getHisToryItem().getDuration() == 0) {
                    params.put("radio_ids", item.getHisToryItem().getRadio_id() + "");
                    request.get(BaseResponse.class, singleClear, "voicedradio_delHistory", params);
                } else {
                    params.put("book_ids", item.getHisToryItem().getBook_id() + "");
                    request.get(BaseResponse.class, singleClear, "voiced_delHistory", params);
                }
            } else {
                // When logged out, the local row is deleted by book_id and the entry is removed
                // from the list at once.
                PlayerUtils.DelSingleHistoryDB(item.getHisToryItem().getBook_id());
                adapter.notifyDataSetChanged();
                list.remove(item.getPos());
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
        // Unregistering stops EventBus from calling into a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the logged-in user's collected books and keeps the local list in step with the server. A
 * fetch runs each time the page becomes visible. Clearing all, deleting one and pinning one arrive
 * as EventBus events; each sends a request, and the local list changes only when
 * handleActionSuccess gets the reply. After changes that can alter the count, showOrHide toggles
 * the empty placeholder and posts the count as a SizeBean. The register call in initView is paired
 * with the unregister call in onDestroyView.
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
import lorroza.listenbooks.android.adapter.CollectAdapter;
import lorroza.listenbooks.android.bean.ClearCollectItem;
import lorroza.listenbooks.android.bean.Collect;
import lorroza.listenbooks.android.bean.CollectItem;
import lorroza.listenbooks.android.bean.SizeBean;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.enumeration.ClearListEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class CollectionFragment extends BaseFragment {
    private View view;
    private URecyclerView recyclerView;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private CollectAdapter adapter;
    private final int spanCount = 3;
    private List<CollectItem> list = new ArrayList<>();
    private TextView nullText;
    private ImageView null_data_img;
    private LinearLayout null_data;
    /**
     * One map is shared by all requests and cleared before each reuse; it is created in initData,
     * or in onEvent if it is still null.
     */
    private Map<String,String> params;
    private OKhttpRequest request;
    private SizeBean sizeBean;
    /**
     * The last delete-or-pin event, kept so that its reply knows which position and item to
     * change; a newer event overwrites it.
     */
    private ClearCollectItem clearCollectItem;

    /**
     * These action names tell single-delete and pin replies apart; a single delete uses the same
     * endpoint as clear-all but this separate action.
     */
    private String singleClear = "singleClear";
    private String setTop = "setTop";

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.collection_fragment_layout,null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        // EventBus finds the onEvent methods below once this fragment is registered.
        EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.recycleView);
        null_data = view.findViewById(R.id.null_data_collect);
        null_data_img = view.findViewById(R.id.null_data_img);
        nullText = view.findViewById(R.id.nullText);
        null_data_img.setImageResource(R.mipmap.white_no_data_history_bg);
        nullText.setText("暂无收藏记录");
        twinklingRefreshLayout = view.findViewById(R.id.twinklingRefreshLayout);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean triggerLazy) {
        super.onVisibleToUserChanged(isVisibleToUser, triggerLazy);
        if (isVisibleToUser){
            // Nothing is fetched when logged out or offline, but showOrHide still runs on the
            // current list.
            if (AppUtils.isLogin()&&Util.getNetConnectState(getActivity())){
                if (request==null){
                    request = new OKhttpRequest(this);
                }
                // Reuses the request object from initData; it is created here only if visibility
                // comes first.
                request.get(Collect.class,"getCollect","voiced_getCollect",null);
            }
            showOrHide();
        }
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        request = new OKhttpRequest(this);
        params = new HashMap<>();

        adapter = new CollectAdapter(getActivity(),list);
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setPureScrollModeOn();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        try {
            if (action.equals("getCollect")){
                Collect collect = (Collect) data;
                if (collect!=null && collect.getList()!=null){
                    // An empty list replaces the old items too; showOrHide then shows the
                    // placeholder.
                    setData(collect.getList());
                }

            }else if (action.equals("voiced_delCollect")){
                // The clear-all reply empties the whole local list, whatever ids were sent.
                list.clear();
                adapter.notifyDataSetChanged();
                showOrHide();
                ToastUtil.showShort("刪除成功");
            }else if (action.equals(singleClear)){
               if (clearCollectItem==null){
                   return;
               }
               if (clearCollectItem.getCollectItem()==null){
                   return;
               }

               // The position comes from the stored event; a position at or past the list end
               // drops the reply with no update or toast.
               if (list.size()>clearCollectItem.getPos()){
                   list.remove(clearCollectItem.getPos());
               }else{
                   return;
               }

                adapter.notifyDataSetChanged();

                showOrHide();
                ToastUtil.showShort("刪除成功");
            } else if (action.equals(setTop)){
                if (clearCollectItem==null){
                    return;
                }
                if (clearCollectItem.getCollectItem()==null){
                    return;
                }

                if (list.size()>clearCollectItem.getPos()){
                    list.remove(clearCollectItem.getPos());
                    // Pinning moves the item to the top: for example, position 3 in a five-item
                    // list is removed and the stored item is put in at index 0, and the size stays
                    // five.
                    list.add(0,clearCollectItem.getCollectItem());
                }else{
                    return;
                }

                // showOrHide is not called here because the count does not change.
                adapter.notifyDataSetChanged();

                ToastUtil.showShort("置顶成功");
            }
        }catch (Exception e){

        }
    }

    private void showOrHide(){
        if (list==null){
            return;
        }
        if (null_data==null){
            return;
        }
        null_data.setVisibility(list.size()==0?View.VISIBLE:View.GONE);

        if (sizeBean==null){
            sizeBean = new SizeBean();
        }
        // The same SizeBean is reused for every post, always with type 0 from this fragment.
        sizeBean.setType(0);
        sizeBean.setSize(list.size());
        EventBus.getDefault().post(sizeBean);//内容上报给主界面，结合编辑
    }

    public void setData(List<CollectItem> colList){
        try {
            // Returns quietly when called before initView and initData have built the views and
            // the adapter.
            if (null_data==null){
                return;
            }

            if (list==null){
                return;
            }

            if (adapter==null){
                return;
            }
            // Replaces the list, also with an empty one.
            if (colList!=null){
                // Hidden here, then set again by showOrHide from the new size.
                null_data.setVisibility(View.GONE);
                list.clear();
                list.addAll(colList);

                adapter.notifyDataSetChanged();

            }

            showOrHide();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 列表一键清空事件：调用云端清除接口，成功后清空本地列表并更新ui
    public void onEvent(ClearListEnum event) {
        try {
            if (event== ClearListEnum.CLEAR_COLLECT_ENUM){
                if (list==null){
                    return;
                }

                // With an empty list there is nothing to send, and this also keeps the
                // trailing-comma delete below from running on an empty builder.
                if (list.size()==0){
                    return;
                }
                if (params.size()!=0){
                    params.clear();
                }

                StringBuilder sb = new StringBuilder();

                // Joins the ids with commas: ids 7, 12 and 30 give "7,12,30" once the last comma
                // is removed.
                for (int i=0;i<list.size();i++){
                    sb.append(list.get(i).getBook_id()+",");
                }
                sb.delete(sb.length()-1,sb.length());

                params.put("book_ids",sb.toString());

                // The action and the endpoint share the name voiced_delCollect, which
                // handleActionSuccess matches.
                request.get(BaseResponse.class,"voiced_delCollect","voiced_delCollect",params);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 删除或置顶单个收藏
    public void onEvent(ClearCollectItem clearCollectItem){
        try {
            if (clearCollectItem==null){
                return;
            }
            if (clearCollectItem.getCollectItem()==null){
                return;
            }
            if (list==null||list.size()==0){
                return;
            }

            // Stored before sending so that the reply can find the position and item; only one
            // such event is tracked at a time.
            this.clearCollectItem = clearCollectItem;

            if (params==null){
                params = new HashMap<>();
            }

            if (params.size()!=0){
                params.clear();
            }
            // isTop chooses pin, which sends book_id; otherwise it is a delete, which sends the
            // single id as book_ids.
            if (clearCollectItem.isTop()){
                params.put("book_id",""+clearCollectItem.getCollectItem().getBook_id());
                if (request==null){
                    request = new OKhttpRequest(this);
                }
                request.get(BaseResponse.class,setTop,"voiced_setTopCollect",params);
            }else{
                params.put("book_ids",""+clearCollectItem.getCollectItem().getBook_id());
                if (request==null){
                    request = new OKhttpRequest(this);
                }
                request.get(BaseResponse.class,singleClear,"voiced_delCollect",params);
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so the bus stops calling this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Lists the chapters that are still waiting to download and lets the user pause, resume or delete
 * all of them. The queue is the set of ChapterListBean rows whose Path column is null, oldest
 * CurrentTime first. initData registers this fragment with ListenerManager as the download
 * callback, then getDownloadList loads the queue and starts DownLoadService if there is a network.
 * The service's resultProgress, complete and error callbacks go through mHandler, which updates
 * the matching visible row or drops the finished head of the list. The static isStartDownLoad flag
 * holds the run or pause state, and setGifAndText shows it on the pause_all button and reports it
 * to the host activity.
 */
package lorroza.listenbooks.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.DownloadingAdapter;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.callback.DownLoadPregress;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.download.DownLoadService;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

public class DownloadingFragment extends BaseFragment implements DownLoadPregress, DownloadingAdapter.OnRecycleViewItemClick {
    private View view;
    private TextView delete_all, pause_all;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private URecyclerView uRecyclerView;
    private LinearLayout noDataLayout;
    private ImageView nullImg;

    private TextView message;

    /**
     * Static, so the run or pause state is shared by every instance and outlives one fragment's
     * views. True means the service was started and the toggle offers "pause all".
     */
    public static boolean isStartDownLoad;
    /**
     * The adapter is built over this same list object, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<ChapterListBean> list = new ArrayList<>();
    private DownloadingAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * URL from the most recent progress callback; refreshProgress uses it to find the row that
     * should receive the progress value.
     */
    private String downloadUrl;

    /**
     * Service callbacks may arrive off the main thread, so progress, completion and errors are
     * routed here before touching views or the list.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Progress arrives boxed as a Float in msg.obj from resultProgress.
                case 0:
                    float progress = (float) msg.obj;
                    refreshProgress(progress);
                    break;
                // The finished chapter is taken to be the head of the list, which matches the
                // query's ascending CurrentTime order. If it was the last one, the host is told
                // status 0. A completion that arrives with an empty list is ignored.
                case 1:
                    if (list.size() > 0) {
                        if (list.size() == 1) {
                            ToastUtil.showLong("已下载完全部");
                            if (mListener != null) {
                                mListener.onFinish(0);
                            }
                        } else {
                            ToastUtil.showLong("(" + list.get(0).getTitle() + ")下载完成");
                        }
                        list.remove(0);
                        adapter.notifyDataSetChanged();
                        showOrHide();

                    }
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    @Override
    public void initData() throws Exception {
        // Registering before loading means callbacks from a service started inside getDownloadList
        // already reach this fragment.
        ListenerManager.getInstance().setDownLoadPregress(this);
        getDownloadList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are dropped so that later service callbacks and status reports do not
        // reach a detached fragment.
        mListener = null;
        ListenerManager.getInstance().setDownLoadPregress(null);
    }

    /**
     * Shows the list and both action buttons when the queue has items. Otherwise it shows only the
     * empty placeholder.
     */
    private void showOrHide() {
        if (list == null) {
            return;
        }
        if (list.size() != 0) {
            uRecyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            pause_all.setVisibility(View.VISIBLE);
            delete_all.setVisibility(View.VISIBLE);
        } else {
            pause_all.setVisibility(View.GONE);
            delete_all.setVisibility(View.GONE);
            uRecyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_downloading_list, null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        twinklingRefreshLayout = view.findViewById(R.id.twinklingRefreshLayout);
        uRecyclerView = view.findViewById(R.id.uRecyclerView);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        message = view.findViewById(R.id.message);
        delete_all = view.findViewById(R.id.delete_all);
        pause_all = view.findViewById(R.id.pause_all);
        // Both buttons are handled by onClick below, and delete_all and pause_all are told apart
        // by view id.
        delete_all.setOnClickListener(this);
        pause_all.setOnClickListener(this);
        nullImg = view.findViewById(R.id.nullImg);
        message.setText("暂无下载任务");
        nullImg.setImageResource(R.mipmap.white_no_download_icon);
        // The refresh layout only gives an overscroll bounce here: pure scroll mode, with
        // load-more turned off.
        twinklingRefreshLayout.setFloatRefresh(true);
        twinklingRefreshLayout.setEnableLoadmore(false);
        twinklingRefreshLayout.setPureScrollModeOn();
        // Item clicks from the adapter come back through onItemClick.
        adapter = new DownloadingAdapter(getActivity(), list, this);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        uRecyclerView.setLayoutManager(linearLayoutManager);
        uRecyclerView.setAdapter(adapter);
        // At this point the list is still empty, so the placeholder shows until getDownloadList
        // fills it.
        showOrHide();
    }

    public DownloadingFragment() {

    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is optional. If it does not implement the interface, mListener stays
        // null and status reports are skipped.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * This reloads the queue from the database. With no network it shows the refilled list in the
     * paused state and returns without starting the service.
     */
    public void getDownloadList() {
        try {
            list.clear();
            // This is the same query as in stopDownLoad and delDialog, so all three work on the
            // same ordered set of pending chapters.
            List<ChapterListBean> listBeans = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Path.isNull()).orderAsc(ChapterListBeanDao.Properties.CurrentTime).list();
            if (listBeans != null) {
                if (listBeans.size() > 0) {
                    list.addAll(listBeans);
                    // With no network the loaded list is still shown, but the state is forced to
                    // paused and the service is left alone.
                    if (!Util.getNetConnectState(getActivity())) {
                        ToastUtil.showLong("请检查网络！");
                        isStartDownLoad = false;
                        setGifAndText();
                        adapter.notifyDataSetChanged();
                        showOrHide();
                        return;
                    }
                    // The service is looked up by name, so calling this again while it runs does
                    // not start it a second time.
                    if (!Util.isServiceRunning(getActivity(), "DownLoadService")) {
                        DownLoadService.startActionFoo(getActivity());
                    }
                    isStartDownLoad = true;
                    setGifAndText();
                }
            }
            // Also reached when the query finds nothing. The list stays cleared, the placeholder
            // shows, and isStartDownLoad keeps its old value.
            adapter.notifyDataSetChanged();
            showOrHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delete_all:
                delDialog();
                break;
            case R.id.pause_all:
                stopDownLoad();
                break;
        }
    }


    /**
     * @Description: 全部暂停
     */

    public void stopDownLoad() {
        //如果当前正在下载
        if (isStartDownLoad) {
            // When running: pause every pending chapter, then stop the service. When paused:
            // resume only with a network, by starting the service. The flag flips only if the
            // offline return above was not taken, so a failed resume leaves the state paused.
            List<ChapterListBean> list = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Path.isNull()).orderAsc(ChapterListBeanDao.Properties.CurrentTime).list();
            //暂停
            DownLoadService.pause(list);
            // 关闭服务
            getActivity().stopService(new Intent(getActivity(), DownLoadService.class));
        } else {
            if (!Util.getNetConnectState(getActivity())) {
                ToastUtil.showLong("请检查网络！");
                return;
            }
            DownLoadService.startActionFoo(getActivity());
        }
        isStartDownLoad = !isStartDownLoad;
        setGifAndText();
    }

    /**
     * Picks the button label and its left icon from the flag, then reports 2 (downloading) or 0
     * (stopped) to the host. setBounds is needed because setCompoundDrawables draws each drawable
     * at its own bounds.
     */
    public void setGifAndText() {
        try {
            if (isStartDownLoad) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.down_load_pause_round);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                pause_all.setText("全部暂停");
                pause_all.setCompoundDrawables(drawable, null, null, null);
            } else {
                pause_all.setText("继续下载");
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.down_load_round);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                pause_all.setCompoundDrawables(drawable, null, null, null);
            }
            if (mListener != null) {
                mListener.onFinish(isStartDownLoad ? 2 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void resultProgress(String url, float progress) {
        // The URL is stored in the field. The float is boxed into the message and applied later on
        // the handler's thread.
        downloadUrl = url;
        Message msg = new Message();
        msg.what = 0;
        msg.obj = progress;
        mHandler.sendMessage(msg);
    }

    /**
     * Only signals completion. The handler works out which item finished from the head of the
     * list.
     */
    @Override
    public void complete() {
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public void error() {
        // The flag is cleared at once on the calling thread, while the button refresh is posted to
        // the handler's thread because it touches views.
        isStartDownLoad = false;
        mHandler.post(this::setGifAndText);
    }

    /**
     * Scans only the rows on screen. Adapter position i is taken to index list, so row i shows
     * list.get(i). The first row whose chapter URL equals downloadUrl gets the progress and the
     * scan stops. Example: rows 2 to 5 visible, matching chapter at 4, so rows 2 and 3 are checked
     * and row 4 is updated. A chapter scrolled off screen gets no update. When nothing is visible
     * both positions are -1, findViewByPosition returns null, and nothing happens.
     */
    public void refreshProgress(float progress) {
        try {
            if (uRecyclerView != null) {
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                for (int i = firstPosition; i <= lastPosition; i++) {
                    View item = linearLayoutManager.findViewByPosition(i);
                    if (item != null) {
                        if (item.getTag() != null) {
                            // The row's tag is expected to hold its DownloadingAdapter view
                            // holder.
                            DownloadingAdapter.MyViewHolder holder = (DownloadingAdapter.MyViewHolder) item.getTag();
                            if (holder != null) {
                                if (list.size() > 0) {
                                    if (downloadUrl.equals(list.get(i).getUrl())) {
                                        holder.setProgress(progress);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(int position) {
        // Only re-checks the empty state after an item interaction; the queue itself is not
        // reloaded here.
        showOrHide();
    }


    /**
     * 确认后删除全部未完成的下载任务
     */
    private void delDialog() {
        // Cancel just closes the dialog. Confirm re-queries the pending chapters, pauses them in
        // the service and deletes their rows in one transaction. It then stops the service,
        // empties the shown list and reports status 0.
        new AlertDialog.Builder(getActivity()).setTitle(getActivity().getResources().getString(R.string.book_reader_prompt)).setMessage(getActivity().getResources().getString(R.string.book_reader_sure_to_del_all)).setNegativeButton(getActivity().getResources().getString(R.string.book_reader_cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getActivity().getResources().getString(R.string.book_reader_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<ChapterListBean> list = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Path.isNull()).orderAsc(ChapterListBeanDao.Properties.CurrentTime).list();
                DownLoadService.pause(list);
                MyApplication.getDaoInstant().getChapterListBeanDao().deleteInTx(list);
                getActivity().stopService(new Intent(getActivity(), DownLoadService.class));
                DownloadingFragment.this.list.clear();
                adapter.notifyDataSetChanged();
                showOrHide();
                if (mListener != null) {
                    mListener.onFinish(0);
                }
            }
        }).create().show();
    }

    public interface OnFragmentInteractionListener {
        /**
         * Status values sent from this fragment are 0 (stopped or empty) and 2 (downloading).
         */
        void onFinish(int status);
    }
}

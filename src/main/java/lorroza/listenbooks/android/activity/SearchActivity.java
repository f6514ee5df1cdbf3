/*
 * Runs a keyword search screen: before a search it shows search history and hot keywords as tag
 * flows plus a two-column grid, and after a search it hands the keyword to six tabbed result
 * fragments. Views are bound in initData, the shared lists and adapters are built in fillView, and
 * listeners are attached in initListener, which uses the adapter fillView creates. Searches and
 * hot-word loads go out through one OKhttpRequest. Replies come back in handleActionSuccess, keyed
 * by the URL constant used as the action. The history, hot and list collections are shared by
 * reference with the adapters, and goneOrShow turns their sizes into what is visible.
 */
package lorroza.listenbooks.android.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.FlowAdapter;
import lorroza.listenbooks.android.adapter.HomePageTabAdapter;
import lorroza.listenbooks.android.adapter.SearchRecommendAdapter;
import lorroza.listenbooks.android.bean.HistoryBean;
import lorroza.listenbooks.android.bean.NewSearchListBean;
import lorroza.listenbooks.android.bean.SearchHotBean;
import lorroza.listenbooks.android.fragment.SearchAuthorFragment;
import lorroza.listenbooks.android.fragment.SearchChoiceFragment;
import lorroza.listenbooks.android.fragment.SearchNovelFragment;
import lorroza.listenbooks.android.fragment.SearchRadioFragment;
import lorroza.listenbooks.android.fragment.SearchVoiceFragment;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.ColorUtils;
import lorroza.listenbooks.android.utils.FileHelper;
import lorroza.listenbooks.android.utils.MLog;
import lorroza.listenbooks.android.utils.Util;
import lorroza.listenbooks.android.view.URecyclerView;

/**
 * Acts as the load-more listener for the recycler view and as the item-click listener of the
 * recommend grid, which calls setData.
 */
public class SearchActivity extends BaseActivity implements URecyclerView.LoadingListener, SearchRecommendAdapter.OnItemClickListener {

    private URecyclerView uRecyclerView;
    private TextView searchBtn;
    private ViewPager viewPager;
    private EditText searchEdit;
    private ImageView searchDel;
    private SlidingTabLayout tabLayout;
    private SearchChoiceFragment searchChoiceFragment;
    private SearchNovelFragment searchNovelFragment1;
    private SearchNovelFragment searchNovelFragment2;
    private SearchRadioFragment searchRadioFragment;
    private SearchAuthorFragment searchAuthorFragment;
    private SearchVoiceFragment searchVoiceFragment;
    /**
     * Shared by reference with historyAdapter and ordered newest first. addHistory caps it at 10
     * entries, and it is written to the "search_history" file by onDestroy or clearHistory.
     */
    private List<String> history = new ArrayList<>();
    /**
     * Shared by reference with both hotAdapter and searchRecommendAdapter, so each update is
     * followed by a notify on both.
     */
    private List<String> hot = new ArrayList<>();
    /**
     * Filled in the same loop that fills hot, from each entry's background color, and exposed
     * through getHotColor.
     */
    private List<String> hotColor = new ArrayList<>();
    /**
     * Holds the search result beans. While it is null, goneOrShow does nothing. Its size decides
     * between the result container and the empty state.
     */
    private List<NewSearchListBean> list;
    private TextView searchHint, message;
    private LinearLayout noDate, container,noDataLayout;
    private LinearLayout historyLayout, hotLayout;
    private ImageView delHistory;
    private FlowAdapter historyAdapter, hotAdapter;
    private TagFlowLayout historyTagFlowLayout, hotTagFlowLayout;
    private OKhttpRequest request;
    private Map<String, String> params;
    private LinearLayout historyHint;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    private SearchRecommendAdapter searchRecommendAdapter;
    /**
     * The keyword passed to each fragment's refreshData. pressBtn sets it together with KEY.
     */
    private String key;
    private ImageView back;
    private int page = 1;
    /**
     * onLoadMore only issues a request when page is greater than lastPage. pressBtn resets both to
     * 1.
     */
    private int lastPage = 1;
    /**
     * The keyword that handleActionSuccess adds to history once a search reply arrives.
     */
    private String KEY = "";

    public List<String> getHotColor() {
        return hotColor;
    }


    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_search);
        ColorUtils.setColor();
    }

    @Override
    public void initData() throws Exception {
        noDataLayout=findViewById(R.id.noDataLayout);
        searchBtn = (TextView) findViewById(R.id.searchText);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchDel = (ImageView) findViewById(R.id.searchDel);
        delHistory = (ImageView) findViewById(R.id.delHistory);
        container = (LinearLayout) findViewById(R.id.container);
        searchHint = (TextView) findViewById(R.id.searchHint);
        message = (TextView) findViewById(R.id.message);
        noDate = (LinearLayout) findViewById(R.id.noDate);
        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
        hotLayout = (LinearLayout) findViewById(R.id.hotLayout);
        historyHint = (LinearLayout) findViewById(R.id.historyHint);
        historyTagFlowLayout = (TagFlowLayout) findViewById(R.id.historyList);
        hotTagFlowLayout = (TagFlowLayout) findViewById(R.id.hotTagFlowLayout);
        uRecyclerView = (URecyclerView) findViewById(R.id.uRecyclerView);
        back = (ImageView) findViewById(R.id.back);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragmentList = new ArrayList<Fragment>();
        titleList = new ArrayList<String>();
        titleList.add("精选");
        titleList.add("小说");
        titleList.add("标签");
        titleList.add("电台");
        titleList.add("作者");
        titleList.add("播音");
        // Each fragment starts with an empty keyword and an index from 1 to 6 that follows
        // titleList order. The real keyword arrives later through refreshData.
        searchChoiceFragment = SearchChoiceFragment.getExample("", 1);
        searchNovelFragment1 = SearchNovelFragment.getExample("", 2);
        searchNovelFragment2 = SearchNovelFragment.getExample("", 3);
        searchRadioFragment = SearchRadioFragment.getExample("", 4);
        searchAuthorFragment = SearchAuthorFragment.getExample("", 5);
        searchVoiceFragment = SearchVoiceFragment.getExample("", 6);
        fragmentList.add(searchChoiceFragment);
        fragmentList.add(searchNovelFragment1);
        fragmentList.add(searchNovelFragment2);
        fragmentList.add(searchRadioFragment);
        fragmentList.add(searchAuthorFragment);
        fragmentList.add(searchVoiceFragment);
        // With the limit equal to the tab count (6), the ViewPager keeps every page alive instead
        // of destroying off-screen ones.
        viewPager.setOffscreenPageLimit(titleList.size());
        viewPager.setAdapter(new HomePageTabAdapter(getSupportFragmentManager(), titleList, fragmentList));
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Appends whatever list is stored in the "search_history" JSON file to history, without
     * removing duplicates. It adds nothing when the file gives no bean or an empty list.
     */
    private void getHistory() {
        HistoryBean bean = FileHelper.readObjectFromJsonFile(this, "search_history", HistoryBean.class);
        if (bean != null && bean.getHistory() != null && bean.getHistory().size() != 0) {
            List<String> list = bean.getHistory();
            for (int i = 0; i < list.size(); i++) {
                history.add(list.get(i));
            }
        }
    }

    /**
     * With isSearch true, shows the "no matching books" message and hides history and the grid.
     * With false, shows the prompt message and shows each section only if its list has entries. An
     * empty list then shows noDate. A non-empty list shows the container and refreshes all six
     * fragments with key. For example, after one search reply list has one bean, so the container
     * appears and each fragment reloads.
     */
    private void goneOrShow(boolean isSearch) {
        if (list == null) {
            return;
        }
        if (isSearch) {
            message.setText("没有符合的书籍,换个关键字试试");
            historyLayout.setVisibility(View.GONE);
            uRecyclerView.setVisibility(View.GONE);
        } else {
            message.setText("输入关键字");
            historyLayout.setVisibility(View.GONE);
            uRecyclerView.setVisibility(View.GONE);
            if (history.size() != 0) {
                historyLayout.setVisibility(View.VISIBLE);
            }
            if (hot.size() != 0) {
                uRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        // The text check relies on the message set just above, so noDataLayout only appears after
        // a search, never in the initial prompt state.
        if (list.size() == 0) {
            container.setVisibility(View.INVISIBLE);
            noDate.setVisibility(View.VISIBLE);
            String txt=message.getText().toString().trim();
            if (!txt.equals("输入关键字")){
                noDataLayout.setVisibility(View.VISIBLE);
            }else {
                noDataLayout.setVisibility(View.GONE);
            }
        } else {
            container.setVisibility(View.VISIBLE);
            noDate.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(key)) {
                Log.d("refreshData", "执行刷新");
                searchChoiceFragment.refreshData(key);
                searchNovelFragment1.refreshData(key);
                searchNovelFragment2.refreshData(key);
                searchRadioFragment.refreshData(key);
                searchAuthorFragment.refreshData(key);
                searchVoiceFragment.refreshData(key);
            }
        }
    }


    private void setSearchHint(String str) {
        searchHint.setText("搜索“" + str + "”的结果:");
    }


    private void setSearchBtn(String str) {
        searchBtn.setText(str);
    }

    @Override
    public void fillView() throws Exception {
        // Creating list before goneOrShow(false) lets that call get past its null return.
        list = new ArrayList<>();
        getHistory();
        uRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        searchRecommendAdapter = new SearchRecommendAdapter(this, hot);
        historyAdapter = new FlowAdapter(history, this, false);
        hotAdapter = new FlowAdapter(hot, this, true);
        uRecyclerView.setAdapter(searchRecommendAdapter);
        historyTagFlowLayout.setAdapter(historyAdapter);
        hotTagFlowLayout.setAdapter(hotAdapter);
        // At this point list is empty and the message is the prompt text, so noDate shows while
        // noDataLayout stays hidden.
        goneOrShow(false);
        // The hot-word reply fills hot and hotColor, and may replace history, in
        // handleActionSuccess.
        getHotKey();

    }

    public String getEditText() {
        if (searchEdit == null) {
            return "";
        }
        return searchEdit.getText().toString().trim();
    }

    /**
     * Moves a keyword to the front, or inserts it there, then trims the list back to 10. For
     * example, adding b to [a, b, c] gives [b, a, c]. Adding a new keyword to 10 entries gives 11,
     * and the last one is dropped.
     */
    private void addHistory(String key) {
        if (history == null) {
            return;
        }
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).equals(key)) {
                history.remove(i);
                break;
            }
        }
        history.add(0, key);
        // Each call adds at most one entry, so one removal restores the cap.
        if (history.size() > 10) {
            history.remove(history.size() - 1);
        }
        historyAdapter.notifyDataChanged();
    }


    @Override
    public void initListener() throws Exception {
        searchRecommendAdapter.setOnItemClickListener(this);
        searchBtn.setOnClickListener(this);
        searchDel.setOnClickListener(this);
        delHistory.setOnClickListener(this);
        back.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field switches the button to "取消", drops the results and returns to
                // the prompt state.
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    searchDel.setVisibility(View.VISIBLE);
                    setSearchBtn("搜索");
                } else {
                    searchDel.setVisibility(View.GONE);
                    setSearchBtn("取消");
                    list.clear();
                    goneOrShow(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 历史的点击监听
         */
        historyTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tag click only proceeds when Util.isFastClick(500) returns true.
                if (Util.isFastClick(500)) {
                    setSearchBtn("取消");
                    // setText fires the TextWatcher, which switches the button back to "搜索".
                    // pressBtn then sets it to "取消" again.
                    searchEdit.setText(history.get(position));
                    pressBtn(history.get(position));
                }
                return true;
            }
        });
        /**
         * 热词的点击监听
         */
        hotTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (Util.isFastClick(500)) {
                    setSearchBtn("取消");
                    searchEdit.setText(hot.get(position));
                    pressBtn(hot.get(position));
                }
                return true;
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Passing "" makes pressBtn read the keyword from the field. The listener returns
                // true for every action id, not only search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pressBtn("");
                }
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.searchDel:
                searchEdit.setText("");
                break;
            case R.id.searchText:
                // The button text serves as state: "取消" closes the screen, and any other text runs
                // a search.
                if (searchBtn.getText().toString().trim().equals("取消")) {
                    finish();
                } else {
                    pressBtn("");
                }

                break;
            case R.id.delHistory:
                clearHistory();
                break;
        }
    }

    /**
     * Empties history in memory and in the "search_history" file. When logged in, it also asks the
     * server to delete all entries, with no response class.
     */
    private void clearHistory() {
        history.clear();
        HistoryBean bean = new HistoryBean();
        bean.setHistory(history);
        FileHelper.writeObjectToJsonFile(this, "search_history", bean);
        if (AppUtils.isLogin()) {
            if (request == null) {
                request = new OKhttpRequest(this);
            }
            if (params == null) {
                params = new HashMap<>();
            }
            // params is reused between requests and is cleared first, so keys such as page or
            // title from a search do not go out with this request.
            if (params.size() != 0) {
                params.clear();
            }
            // 全部删除清空
            params.put("is_all", "1");
            request.get(null, UrlUtils.VOICED_DELSEARCHHISTORY, UrlUtils.VOICED_DELSEARCHHISTORY, params);
        }
        historyAdapter.notifyDataChanged();
        goneOrShow(false);
    }


    /**
     * An empty argument means "use the field text". A non-empty one comes from a tag or grid click
     * that has just set the field, so the cursor moves to its end. Blank keywords are ignored.
     */
    private void pressBtn(String key) {
        MLog.d("pressBtn", "执行");
        if (TextUtils.isEmpty(key)) {
            key = searchEdit.getText().toString().trim();
        } else {
            searchEdit.setSelection(key.length());
        }
        if (!TextUtils.isEmpty(key)) {
            this.KEY = key;
            lastPage = 1;
            page = 1;
            setSearchBtn("取消");
            this.key = key;
            setSearchHint(key);
            getSearchList(key);
            // Drops the previous result. handleActionSuccess adds the new one.
            list.clear();
        }
    }

    private void getSearchList(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (request == null) {
                request = new OKhttpRequest(this);
            }
            if (params == null) {
                params = new HashMap<>();
            }
            if (params.size() != 0) {
                params.clear();
            }
            showLoadingDialog();
            params.put("page", page + "");
            params.put("type", "1");
            // URLEncoder.encode declares a checked exception, which is why the body sits in a try.
            // Any exception is printed, and the request is not sent.
            params.put("title", URLEncoder.encode(key, "utf-8"));
            request.get(NewSearchListBean.class, UrlUtils.VOICED_SEARCH, UrlUtils.VOICED_SEARCH, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getHotKey() {
        if (request == null) {
            request = new OKhttpRequest(this);
        }
        // No parameters are sent. The reply is parsed as SearchHotBean.
        request.get(SearchHotBean.class, UrlUtils.VOICED_GETHOTWORDS, UrlUtils.VOICED_GETHOTWORDS, null);
    }

    @Override
    public void onLoadMore() {
        if (page > lastPage) {
            lastPage = page;
            getSearchList(searchEdit.getText().toString().trim());
        }

    }

    /**
     * The action string is the URL constant passed to request.get, so a single method serves both
     * searches and hot-word loads.
     */
    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        dismissDialog();
        if (action.equals(UrlUtils.VOICED_SEARCH)) {
            if (!TextUtils.isEmpty(KEY)){
                addHistory(KEY);
            }
            NewSearchListBean bean = (NewSearchListBean) data;
            // After the clear in pressBtn, this bean is normally the only entry, so
            // goneOrShow(true) finds a non-empty list and refreshes the fragments.
            list.add(bean);
            goneOrShow(true);
        } else if (action.equals(UrlUtils.VOICED_GETHOTWORDS)) {
            SearchHotBean bean = (SearchHotBean) data;
            if (bean == null) {
                return;
            }
            if (bean != null && bean.getList().size() != 0) {
                hot.clear();
                for (int i = 0; i < bean.getList().size(); i++) {
                    hot.add(bean.getList().get(i).getTitle());
                    hotColor.add(bean.getList().get(i).getBg_color());
                }
                hotAdapter.notifyDataChanged();
                searchRecommendAdapter.notifyDataSetChanged();
                goneOrShow(false);
            }
            if (bean != null && bean.getSearch_history().size() != 0) {
                // Server history replaces the local list only when it has entries. Otherwise the
                // local history stays.
                history.clear();
                for (int i = 0; i < bean.getSearch_history().size(); i++) {
                    history.add(bean.getSearch_history().get(i).getTitle());
                }
                historyAdapter.notifyDataChanged();
                goneOrShow(false);
            }
        }
    }


    @Override
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An empty history is not written here. clearHistory writes that case itself.
        if (history != null && history.size() != 0) {
            HistoryBean bean = new HistoryBean();
            bean.setHistory(history);
            FileHelper.writeObjectToJsonFile(this, "search_history", bean);
        }
    }

    @Override
    public void setData(int position) {
        if (Util.isFastClick(500)) {
            if (hot == null || !(hot.size() > position)) {
                return;
            }
            setSearchBtn("取消");
            searchEdit.setText(hot.get(position));
            pressBtn(hot.get(position));
        }

    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}

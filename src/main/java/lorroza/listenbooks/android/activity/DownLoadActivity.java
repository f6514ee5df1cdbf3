/*
 * Lets the user pick chapters of one book for batch download, record them in the local greenDAO
 * database and hand off to the download service. Chapter data comes either as a serialized
 * DetailBean in the launching intent or from a "detail" network request answered in
 * handleActionSuccess, and both paths end in setData, which fills chapterList and marks chapters
 * already stored locally. checkMap (list position to true) and selectList (the chosen chapter
 * objects) hold the selection together. The select-all box, the range popup and single row taps
 * change both in step, and each ends with showSelectSize. Starting a download first passes
 * network, mobile-data and storage-permission checks, then startDownLoad writes the rows and opens
 * the download list.
 */
package lorroza.listenbooks.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.ChapterNumAdapter;
import lorroza.listenbooks.android.adapter.DownLoadChapterAdapter;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.dialog.NetworkReminderDialog;
import lorroza.listenbooks.android.download.DownLoadService;
import lorroza.listenbooks.android.greendao.ChapterListBeanDao;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.popwindow.SelectChapterPopWidow;
import lorroza.listenbooks.android.url.NetUtils;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.ActivityUtil;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

/**
 * Acts as the listener for the range popup grid, the chapter rows and the mobile-data reminder
 * dialog, so those components call back into this activity.
 */
public class DownLoadActivity extends BaseActivity implements ChapterNumAdapter.OnGridItemClickListener, DownLoadChapterAdapter.OnItemClick, NetworkReminderDialog.OnNetWorkCheck {


    private ImageView title_leftIco;
    private TextView total_chapter;
    private TextView tv_select_chapter;
    private CheckBox check_all_chapter;
    private TextView sd_size;
    private TextView start_downLoad;
    private RecyclerView recyclerView;
    private DownLoadChapterAdapter adapter;
    private long bookId;
    private DetailBean detailBean;
    private OKhttpRequest request;
    private SelectChapterPopWidow popupWindow;
    private final int SOME_CHAPTER = 50;  //每页展示50章
    /**
     * Keyed by position in chapterList, and only true is ever stored, so an absent key means
     * unselected; its size decides whether the select-all box shows checked.
     */
    private HashMap<Integer,Boolean> checkMap= new HashMap<>();
    private List<ChapterListBean> chapterList = new ArrayList<>();
    /**
     * The chapters chosen for download, kept alongside checkMap; its count and file sizes feed
     * showSelectSize, and its contents are what startDownLoad records.
     */
    private List<ChapterListBean> selectList = new ArrayList<>();
    private boolean userIsVip = false;


    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initViewFromXML() throws Exception {
        setContentView(R.layout.activity_down_load);
        new TitleBuilder(this).setLeftIcoShow().isImmersive(true).setLeftText("批量下载");
        title_leftIco = findViewById(R.id.title_leftIco);
        total_chapter = findViewById(R.id.total_chapter);
        tv_select_chapter = findViewById(R.id.tv_select_chapter);
        sd_size = findViewById(R.id.sd_size);
        start_downLoad = findViewById(R.id.start_downLoad);
        check_all_chapter = findViewById(R.id.check_all_chapter);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() throws Exception {
        request =  new OKhttpRequest(this);
        if (AppUtils.isLogin()){
            userIsVip = UserInfo.getInstance().getVip_end_time();
        }
        // An int extra that defaults to 0, so 0 means the intent carried no id; the id is then
        // taken from the DetailBean when one was passed.
        bookId = getIntent().getIntExtra("book_id",0);
        detailBean = (DetailBean)getIntent().getSerializableExtra("player_data");
        if (bookId == 0 && detailBean!=null){
            bookId = detailBean.getBook_id();
        }
        // With a DetailBean already in hand the list is shown at once; otherwise the catalogue is
        // fetched, and setData runs later from handleActionSuccess.
        if (detailBean != null){
            setData();
        }else {
            getData();
        }
    }

    public void setData(){
        // The adapter is created before chapterList is filled; initLocalDbData ends with
        // notifyDataSetChanged, so the rows are redrawn after the list is populated below.
        adapter =new DownLoadChapterAdapter(this,bookId,chapterList,checkMap,this);
        recyclerView.setAdapter(adapter);
        if (detailBean!=null && detailBean.getChapterList()!=null){
            total_chapter.setText("共"+detailBean.getChapterList().size()+"集");
            chapterList.addAll(detailBean.getChapterList());
        }
       initLocalDbData();
        showSelectSize();
    }

    public void getData(){
        Map map = new HashMap<>();
        map.put("id", ""+bookId);
        showLoadingDialog();
        // The "detail" tag is what handleActionSuccess matches to route the parsed DetailBean back
        // into setData.
        request.get(DetailBean.class,"detail", UrlUtils.NOVEL_CATALOGUE,map);
    }

    public void initLocalDbData(){
        // The adapter must already exist, since the method ends by notifying it; setData and
        // onActivityResult only call it after the adapter has been set.
        QueryBuilder<ChapterListBean> database = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Book_id.eq(bookId));
        if ((AppUtils.isLogin()&& !UserInfo.getInstance().getVip_end_time())|| !AppUtils.isLogin()){
            //普通用户或未登录：限定免费章节或已购章节
            WhereCondition freeCon = ChapterListBeanDao.Properties.Is_vip.eq(0);
            WhereCondition isPayCon = ChapterListBeanDao.Properties.Is_pay.eq(1);
            WhereCondition payCon = ChapterListBeanDao.Properties.Is_vip.eq(1);
            database.whereOr(freeCon,isPayCon).and(isPayCon,payCon);
        }
        List<ChapterListBean> beanList = database.list();
        if (beanList!=null){
            // Each stored row whose chapter id matches a listed chapter copies its file path onto
            // that chapter and marks it downloaded; the scan is nested, so 500 listed and 200
            // stored chapters mean 100,000 comparisons.
            for (int i = 0;i<chapterList.size();i++){
                for (int j = 0;j<beanList.size();j++){
                    if (chapterList.get(i).getChapter_id() == beanList.get(j).getChapter_id()){
                        chapterList.get(i).setPath(beanList.get(j).getPath());
                        chapterList.get(i).setIs_downLoad(true);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initListener() throws Exception {
        tv_select_chapter.setOnClickListener(this);
        start_downLoad.setOnClickListener(this);
        title_leftIco.setOnClickListener(this);
        check_all_chapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            //只响应用户点击，忽略代码调用setChecked触发的回调
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()){
                    return;
                }
                if (isChecked){
                    checkMap.clear();
                    check_all_chapter.setText("取消");
                    // Select-all covers only the first page: with 120 chapters index is 50, with
                    // 30 chapters it is 30.
                    int index =SOME_CHAPTER > chapterList.size()?chapterList.size():SOME_CHAPTER;
                    for (int i = 0; i < index; i++) {
                        if (!chapterList.get(i).getIs_downLoad()){ //已下载的章节跳过
                            if (!UserInfo.getInstance().getVip_end_time() && chapterList.get(i).getIs_vipB() && !chapterList.get(i).getIs_payB()){ //vip章节但不是购买章节，用户不是vip
                                ToastUtil.showLong("不支持下载章节已跳过");
                                // Selection stops at the first locked chapter: if chapters 0 to 4
                                // are free and 5 is locked, only 0 to 4 are selected, even when
                                // later chapters are free.
                                break;
                            }
                            checkMap.put(i,true);
                            selectList.add(chapterList.get(i));
                        }
                    }
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    checkMap.clear();
                    selectList.clear();
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    check_all_chapter.setText("全选");
                }
                showSelectSize();
            }
        });
    }

    @Override
    public void onGridItemClickListener(View view, int pos,int num) {
        if (popupWindow != null){
            popupWindow.dismiss();
        }
       checkMap.clear();
       selectList.clear();
        // The chosen grid cell is remembered per book; onDestroy resets it to -1.
        PreferenceHelper.putInt("select_chapter_pos"+bookId,pos);
        // num is the first chapter index of the chosen range, which spans up to 50 chapters; num
        // 100 with 130 chapters selects indexes 100 to 129.
        int index = num + SOME_CHAPTER < chapterList.size() ? num + SOME_CHAPTER : chapterList.size();
        for (int i = num; i < index; i++) {
            if (!chapterList.get(i).getIs_downLoad()){ //已下载的章节跳过
                if (!UserInfo.getInstance().getVip_end_time() && chapterList.get(i).getIs_vipB() && !chapterList.get(i).getIs_payB()){ //vip章节但不是购买章节，用户不是vip
                    ToastUtil.showLong("不支持下载章节已跳过");
                    break;
                }
                checkMap.put(i,true);
                selectList.add(chapterList.get(i));
            }
        }
        showSelectSize();
        // These setChecked calls come from code, so the select-all listener's isPressed guard
        // stops them from redoing the selection; the box shows checked whenever anything is
        // selected.
        if (checkMap.size() ==0){
            check_all_chapter.setChecked(false);
            check_all_chapter.setText("全选");
        }else {
            check_all_chapter.setChecked(true);
            check_all_chapter.setText("取消");
        }
        adapter.notifyDataSetChanged();
        if (recyclerView!=null && num != -1){
            recyclerView.scrollToPosition(num);
        }
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(num, 0);
    }

    @Override
    public void itemClick(int pos) {
        // A tap on a downloaded or already selected row unselects it; List.remove drops the first
        // element equal to that chapter.
        if (chapterList.get(pos).getIs_downLoad() || (checkMap.get(pos) != null && checkMap.get(pos) == true)){
            checkMap.remove(pos);
            selectList.remove(chapterList.get(pos));
            if (checkMap.size() == 0){  //汇总列表没有内容了，全选按钮改为未选中状态
                check_all_chapter.setChecked(false);
                check_all_chapter.setText("全选");
            }
        }else {
            if (!UserInfo.getInstance().getVip_end_time() && chapterList.get(pos).getIs_vipB() && !chapterList.get(pos).getIs_payB()){ //vip章节但不是购买章节，用户不是vip
                ToastUtil.showLong("该章节暂不支持下载");
            }else {
                checkMap.put(pos,true);
                selectList.add(chapterList.get(pos));
                // Any single selection flips the select-all box to checked without running its
                // listener, because the change is not a press.
                check_all_chapter.setChecked(true);
                check_all_chapter.setText("取消");
            }
        }
        showSelectSize();
        adapter.notifyItemChanged(pos);
    }

    /**
     * 展示当前选中章节数量及所需空间
     */
    public void showSelectSize(){
        // Sizes are summed in KB and multiplied by 1024 before formatting: three chapters of 2048
        // KB give 6144 KB, passed on as 6,291,456 bytes.
        int filrSize= 0;
        for (int i = 0; i < selectList.size(); i++) {
            filrSize +=selectList.get(i).getFile_size();//章节大小已KB为单位需要转成byte
        }
        sd_size.setText("共选了"+selectList.size()+"章，占"+ Util.getFormatSize(filrSize*1024)+"\t\t\t\t "+"当前可用空间"+Util.getAvailableInternalMemorySize(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_select_chapter:
                if (detailBean!=null && detailBean.getChapterList()!=null){
                    popupWindow = new SelectChapterPopWidow(DownLoadActivity.this,(int)bookId,detailBean.getChapterList().size(),this);
                    popupWindow.showAsDropDown(findViewById(R.id.linear_layout));
                }
                break;
            case R.id.start_downLoad: //开始下载
                // The checks run in order, and each one returns early: empty selection, no
                // network, mobile data without a recent confirmation, then missing storage
                // permission.
                if (selectList.size() == 0){
                    ToastUtil.showLong("请选择需要下载的章节");
                    return;
                }
                if (!NetUtils.checkNetworkUnobstructed()){
                    ToastUtil.showLong("无网络连接");
                    return;
                }
                if (!NetUtils.isWifiOpen()){ //非WIFI状态下 提示用户是否使用流量
                    long time = PreferenceHelper.getLong("network_hint",0);
                    // The reminder shows when no confirmation is stored or the last one is older
                    // than 7 days (604,800,000 ms); check stores that time after the user agrees.
                    if (time == 0 || (time > 0 && System.currentTimeMillis() - time > 7*24*60*60*1000)){
                        NetworkReminderDialog dialog = new NetworkReminderDialog(this,this);
                        dialog.show();
                        return;
                    }
                }

                if (Build.VERSION.SDK_INT >= 23) {  //6.0以上权限处理
                    String[] PERMISSIONS_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};
                    // lacksPermissions only tests the first entry, write access; when it is denied
                    // the request is made and no download starts from this click.
                    if (lacksPermissions(DownLoadActivity.this, PERMISSIONS_STORAGE)) {
                        requestPermissions(PERMISSIONS_STORAGE, 0);
                        return;
                    }
                }
                startDownLoad();
                break;
            case R.id.title_leftIco:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 添加书籍信息至数据库并跳到下载页面
     */
    public void startDownLoad(){
        // isDownLoad becomes true once any chapter is recorded, so the skip toast appears only for
        // locked chapters that come after a recorded one.
        boolean isDownLoad = false; //判断列表中是否有新需要下载的章节
        for (int i = 0; i < selectList.size(); i++) {
            if (!UserInfo.getInstance().getVip_end_time() && selectList.get(i).getIs_vipB() && !selectList.get(i).getIs_payB()){ //vip章节但不是购买章节，用户不是vip
                if (isDownLoad) ToastUtil.showLong("收费章节已跳过");
            }else {
                ChapterListBean bean =  selectList.get(i);
                // Looks up an existing row for this book and chapter; unique() expects at most one
                // match.
                ChapterListBean dao = MyApplication.getDaoInstant().getChapterListBeanDao().queryBuilder().where(ChapterListBeanDao.Properties.Book_id.eq(bookId),ChapterListBeanDao.Properties.Chapter_id.eq(bean.getChapter_id())).unique();
                // A new chapter is inserted with its book id, a timestamp and the download flag
                // set; a row that already exists has its path cleared, its pay state refreshed
                // from the list and is_check set before it is updated.
                if (dao==null){
                    bean.setBook_id(detailBean.getBook_id());
                    bean.setCurrentTime(System.currentTimeMillis());
                    bean.setIs_downLoad(true);
                    MyApplication.getDaoInstant().getChapterListBeanDao().insertOrReplace(bean); //保存章节信息
                }else {
                    dao.setPath(null);
                    dao.setIs_pay((int)bean.getIs_pay());
                    dao.setIs_check(true);
                    MyApplication.getDaoInstant().getChapterListBeanDao().update(dao); //更新已下载章节信息
                }
                isDownLoad = true;
            }
        }
        // 启动下载服务
        DownLoadService.startActionFoo(DownLoadActivity.this);
        // The book itself is saved only when no row with its book id exists yet, using that id as
        // the key and the full chapter list size as total_chapter.
        DetailBean bean = MyApplication.getDaoInstant().getDetailBeanDao().load((long) detailBean.getBook_id());
        if (bean == null){
            detailBean.setId((long)detailBean.getBook_id());
            detailBean.setTotal_chapter(chapterList.size());
            MyApplication.getDaoInstant().getDetailBeanDao().insertOrReplace(detailBean);
        }
        // Opens the download list screen after the chapters are recorded and the service is
        // started.
        ActivityUtil.toMyDownloadActivity(this,true);
    }

    /**
     * 非wifi状态下返回true继续下载
     * @param time
     */
    @Override
    public void check(long time) {
        // 0 is the 取消 answer: nothing is downloaded
        if (time == 0) {
            return;
        }
        // Any non-zero time is the moment the user agreed to use mobile data; storing it under
        // network_hint hides the reminder for the next 7 days.
        startDownLoad();
        PreferenceHelper.putLong("network_hint",time);
    }

    public static boolean lacksPermissions(Context context, String[] permissions){
        // Reports a missing permission only when the first one is denied; an empty array returns
        // false.
        if (permissions.length > 0) {
            return ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_DENIED;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing, so the caller sees the same result as when the title
        // back icon is used.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the remembered range position for this book when the screen is destroyed.
        PreferenceHelper.putInt("select_chapter_pos"+bookId,-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // Request code 100 resets the whole selection and re-reads the downloaded state from
            // the database; any exception raised here is caught and printed.
            if (requestCode == 100){ //重新初始化数据
                try {
                        checkMap.clear();
                        selectList.clear();
                    check_all_chapter.setChecked(false);
                    check_all_chapter.setText("全选");
                    showSelectSize();
                        initLocalDbData();

                } catch (Exception e) {
                     e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void handleActionError(String url, Object obj) {
        super.handleActionError(url, obj);
        // Closes the loading dialog shown by getData; on failure setData never runs, so the list
        // stays empty.
        dismissDialog();
    }

    @Override
    public void handleActionSuccess(String url, Object obj) {
        super.handleActionSuccess(url, obj);
        dismissDialog();
        // Only the "detail" response is handled; a null result leaves the screen without an
        // adapter.
        if (url.equals("detail")){
            detailBean = (DetailBean)obj;
            if (detailBean!=null){
                setData();
            }
        }
    }

}

/*
 * Routes playback requests for books and radio stations either to the player screen or to the
 * PlayService. It also keeps a local listening history table and mirrors that history to the
 * server. The start methods read the shared NOW_BOOID and IS_PLAY preferences to decide whether
 * the requested item is already playing. If it is not, they fall back to the history row keyed by
 * that book or channel id, and otherwise start from chapter 0. Rows saved with the upload flag
 * false are resent by the batch addListerHistory(), which sets the flag on each reply the server
 * accepts.
 */
package lorroza.listenbooks.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.StationBean;
import lorroza.listenbooks.android.bean.UserInfo;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.enumeration.HomeToRecommendEnum;
import lorroza.listenbooks.android.greendao.HisToryItemDao;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.service.PlayService;
import lorroza.listenbooks.android.url.UrlUtils;

public class PlayerUtils {
	/**
	 * Used as both the request tag and the endpoint name for station history posts, here and in
	 * the batch upload.
	 */
	public static String addVoiceRadio = "voicedradio_addHistory";

	/**
	 * If this book is the current one and is playing, the PlayService is stopped. Otherwise the
	 * service is started at the chapter and duration saved in history, or at chapter 0 when the
	 * book has no history row.
	 */
	public static void startListenerService(DetailBean detailBean, Activity baseActivity, boolean isPlayTwo) {
		if (detailBean == null) {
			return;
		}
		// Callers default this key to 0 when it has never been written.
		int now_book_id = PreferenceHelper.getInt(PreferenceHelper.NOW_BOOID, 0);
		if (now_book_id == detailBean.getBook_id() && PreferenceHelper.getIsPlay()) {
			//如果播放同一本书，无需跳转播放界面，并关闭播放器
			baseActivity.stopService(new Intent(baseActivity, PlayService.class));
		} else {
			// Switching to another book discards the cached chapter list file first.
			FileHelper.deleteFile(baseActivity, "book_detail_content");//删除章节列表的缓存
			//查询数据库是不是有这本书的历史
			HisToryItem hisToryItem = MyApplication.getDaoInstant().getHisToryItemDao().load((long) detailBean.getBook_id());
			if (hisToryItem != null) {//如果这本在数据库中，则播放数据库中的
				ActivityUtil.toPlayService(baseActivity, hisToryItem.getBook_id(), hisToryItem.getChapter_id(), 0, hisToryItem.getDuration(), 1);
			} else {
				//如果这本书在数据库没有，直接进入第一张
				ActivityUtil.toPlayService(baseActivity, detailBean.getBook_id(), 0, 0, 0, 1);
			}
		}
	}

	/**
	 * 开始播放
	 *
	 * @param context
	 */
	public static void startListener(Context context, DetailBean detailBean) {
		if (detailBean == null) {
			return;
		}
		// If this book is current and playing, the player screen opens with ids 0 and false and no
		// new book is loaded. In every other case the saved chapter is resumed, or chapter 0 is
		// opened when no history row exists.
		int now_book_id = PreferenceHelper.getInt(PreferenceHelper.NOW_BOOID, 0);
		if (now_book_id == detailBean.getBook_id()) {
			boolean isPlay = PreferenceHelper.getIsPlay();
			if (isPlay) {
				ActivityUtil.toPlayerActivity(context, 0, 0, false);
			} else {
				//查询数据库是不是有这本书的历史
				HisToryItem hisToryItem = MyApplication.getDaoInstant().getHisToryItemDao().load((long) detailBean.getBook_id());
				if (hisToryItem != null) {//如果这本在数据库中，则播放数据库中的
					ActivityUtil.toPlayerActivity(context, hisToryItem.getBook_name(), hisToryItem.getBook_id(), hisToryItem.getChapter_id(), hisToryItem.getDuration());
				} else {
					//如果这本书在数据库没有，直接进入第一张
					ActivityUtil.toPlayerActivity(context, detailBean.getBook_id(), 0, true);
				}
			}
		} else {
			//查询数据库是不是有这本书的历史
			HisToryItem hisToryItem = MyApplication.getDaoInstant().getHisToryItemDao().load((long) detailBean.getBook_id());
			if (hisToryItem != null) {//如果这本在数据库中，则播放数据库中的
				ActivityUtil.toPlayerActivity(context, hisToryItem.getBook_name(), hisToryItem.getBook_id(), hisToryItem.getChapter_id(), hisToryItem.getDuration());
			} else {
				//如果这本书在数据库没有，直接进入第一张
				ActivityUtil.toPlayerActivity(context, detailBean.getBook_id(), 0, true);
			}
		}
	}

	/**
	 * 开始播放
	 *
	 * @param context
	 */
	public static void startListener(Context context) {
		// While something is playing, the IS_RADIO_STATION preference picks station or book mode
		// and nothing is reloaded.
		boolean isPlay = PreferenceHelper.getIsPlay();
		if (isPlay) {
			if(PreferenceHelper.getIs_radio_station()){
				ActivityUtil.toPlayerActivity(context, "RadioStation", 0, 0, 0);
			}else {
				ActivityUtil.toPlayerActivity(context, 0, 0, false);
			}
		} else {
			//查询数据库是不是有这本书的历史
			HisToryItem hisToryItem = PlayerUtils.QueryHistoryFirstDB();
			if (hisToryItem != null) {//如果这本在数据库中，则播放数据库中的
				// Book rows carry the chapter title as chapter name; station rows (saveHistoryDB for a
				// station) keep it empty and open the player in station mode.
				if(!TextUtils.isEmpty(hisToryItem.getChapter_name())) {
					ActivityUtil.toPlayerActivity(context, hisToryItem.getBook_name(), hisToryItem.getBook_id(), hisToryItem.getChapter_id(), hisToryItem.getDuration());
				}else{
					ActivityUtil.toPlayerActivity(context, "RadioStation", hisToryItem.getBook_id(), hisToryItem.getChapter_id(), 0);
				}
			} else {
				// When there is no history to resume, no screen is opened here; subscribers on the
				// default EventBus receive TO_RECOMMEND_ENUM instead.
				EventBus.getDefault().post(HomeToRecommendEnum.TO_RECOMMEND_ENUM);
			}
		}
	}

	/**
	 * 保存电台历史
	 * @param chapterId
	 */
	public static void addStationHistory(StationBean.Station station, String chapterName,int chapterId) {

		// Logged-in users get an immediate server post, and the local row is saved already flagged
		// as uploaded, without waiting for the reply. Logged-out saves stay unflagged for the
		// batch upload.
		boolean login = AppUtils.isLogin();
		if (login) {
			JSONObject jb = null;
			try {
				jb = new JSONObject();
				jb.put("radio_id", station.getChannelId() + "");
				// The time is sent in whole seconds, e.g. 12,345 ms becomes 12.
				jb.put("add_time", System.currentTimeMillis() / 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> body = new HashMap<>();
			// The JSON is sent as a string in a single form field named content.
			body.put("content", new Gson().toJson(jb));
			new OKhttpRequest().post(BaseResponse.class,addVoiceRadio , addVoiceRadio, body);
			saveHistoryDB(station, chapterId,chapterName, true);
		} else {
			saveHistoryDB(station,chapterId, chapterName,false);
		}
	}
	
	/**
	 * 听书数据保存
	 *
	 * @param time 播放时长，单位毫秒
	 */
	public static void addListerHistory(DetailBean detailBean, ChapterListBean chapterId, long time, int realDuration) {
		// A play time of zero uploads nothing.
		if (time == 0) {
			return;
		}
		// This method only posts to the server and never writes the local database.
		boolean login = AppUtils.isLogin();
		if (login) {
			JSONObject jb = null;
			try {
				jb = new JSONObject();
				jb.put("book_id", detailBean.getBook_id());
				jb.put("chapter_id", chapterId.getId());
				// Milliseconds become whole seconds with a floor of 1: 65,400 ms gives 65, while
				// 1,000 ms and 800 ms both give 1.
				jb.put("duration", time > 1000 ? time / 1000 : 1);
				jb.put("real_duration", realDuration + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> body = new HashMap<>();
			body.put("content", new Gson().toJson(jb));
			new OKhttpRequest().post(BaseResponse.class, "addLister", UrlUtils.VOICED_ADDHISTORY, body);
		}
	}

	/**
	 * 上传未上传的本地历史
	 */
	public static void addListerHistory() {
		boolean login = AppUtils.isLogin();
		if (login) {
			// Rows come newest first by Time, and each row whose upload flag is false gets its own
			// request.
			List<HisToryItem> hisToryItems = PlayerUtils.QueryHistoryDB();
			if (hisToryItems != null && hisToryItems.size() > 0) {
				for (final HisToryItem item : hisToryItems) {
					if (!item.getIsUpLoad()) {//未上传才进行
						JSONObject jb = null;
						try {
							jb = new JSONObject();
							String urltype;
							int duration = item.getDuration();
							// A stored duration of 0 marks a station row and sends it to the
							// station endpoint; any other value is posted as book history.
							if (duration == 0) {
								urltype = addVoiceRadio;
								jb.put("radio_id", item.getBook_id() + "");
								jb.put("add_time", System.currentTimeMillis() / 1000);
							} else {
								urltype = UrlUtils.VOICED_ADDHISTORY;
								jb.put("book_id", item.getBook_id());
								jb.put("chapter_id", item.getChapter_id());
								// Duration is nonzero in this branch, so only a negative value is
								// raised to 1.
								jb.put("duration", duration > 0 ? duration : 1);
								jb.put("real_duration", item.getTime() + "");
							}
							Map<String, String> body = new HashMap<>();
							body.put("content", new Gson().toJson(jb));
							new OKhttpRequest().post(BaseResponse.class, "addListerArr", urltype, body,new CallBack() {
								// A failed request leaves the flag false, so the row is sent again
								// on the next call.
								@Override
								public void fail(String message, Object bean) {

								}

								@Override
								public void success(String message, Object bean) {
									// The row is marked uploaded only after the server accepts it,
									// and the same captured item is written back.
									item.setIsUpLoad(true);
									MyApplication.getDaoInstant().getHisToryItemDao().update(item);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 保存听书历史
	 *
	 * @param detailBean
	 * @param chapterId
	 * @param time       播放时长，单位毫秒
	 * @param realDuration
	 */
	public static void saveHistoryDB(DetailBean detailBean, ChapterListBean chapterId, long time, int realDuration) {
		// The primary key is the book id, so insertOrReplace keeps one row per book and overwrites
		// the earlier one. Play time is stored as seconds with a floor of 1, as in
		// addListerHistory, and the upload flag starts false.
		HisToryItem hisToryItem = new HisToryItem((long) detailBean.getBook_id(), detailBean.getBook_id(), (int) chapterId.getId(), "", realDuration, time > 1000 ? (int) (time / 1000) : 1, detailBean.getBook_title(), detailBean.getBook_image(), chapterId.getTitle(), false);
		MyApplication.getDaoInstant().getHisToryItemDao().insertOrReplace(hisToryItem);
	}

	/**
	 * 保存电台历史
	 *
	 * @param station
	 * @param realDuration
	 */
	public static void saveHistoryDB(StationBean.Station station,int realDuration,String chapter_name, boolean hasUpload) {
		// The row is keyed by channel id in the same key space as book ids, so a channel and a
		// book with equal ids replace each other's row.
		HisToryItem hisToryItem = new HisToryItem((long) station.getChannelId(), station.getChannelId(), realDuration, chapter_name, System.currentTimeMillis() / 1000, 0, station.getChannelName(), station.getChannelImage(), "", hasUpload);
		MyApplication.getDaoInstant().getHisToryItemDao().insertOrReplace(hisToryItem);
	}

	/**
	 * 查询听书历史
	 *
	 * @return
	 */
	public static List<HisToryItem> QueryHistoryDB() {
		// Returns every row, newest first by the Time column.
		List<HisToryItem> hisToryItems = MyApplication.getDaoInstant().getHisToryItemDao().queryBuilder().orderDesc(HisToryItemDao.Properties.Time).list();
		return hisToryItems;
	}

	/**
	 * 查询最后一本听书历史
	 *
	 * @return
	 */
	public static HisToryItem QueryHistoryFirstDB() {
		long book_id = PreferenceHelper.getInt(PreferenceHelper.NOW_BOOID, 0);
		// Returns null when no row has the stored id as its key, including the default id 0.
		return MyApplication.getDaoInstant().getHisToryItemDao().load(book_id);
	}

	/**
	 * 清除所有历史
	 */
	public static void DelHistoryDB() {
		MyApplication.getDaoInstant().getHisToryItemDao().deleteAll();
	}

	public static void DelBookHistoryDB() {
		// Selects every row without a filter and deletes them all in one transaction.
		List<HisToryItem> hisToryItems = MyApplication.getDaoInstant().getHisToryItemDao().queryBuilder()
				.orderDesc(HisToryItemDao.Properties.Time)
				.list();
		MyApplication.getDaoInstant().getHisToryItemDao().deleteInTx(hisToryItems);
	}
	public static void DelRadioHistoryDB() {
		// Only rows whose duration is 0 are removed, the same test the batch upload uses to pick
		// station rows.
		List<HisToryItem> hisToryItems = MyApplication.getDaoInstant().getHisToryItemDao().queryBuilder()
				.where(HisToryItemDao.Properties.Duration.eq(0))
				.orderDesc(HisToryItemDao.Properties.Time)
				.list();
		MyApplication.getDaoInstant().getHisToryItemDao().deleteInTx(hisToryItems);
	}

	public static void DelHistoryDB(HisToryItem hisToryItem) {
		MyApplication.getDaoInstant().getHisToryItemDao().delete(hisToryItem);
	}

	public static void DelSingleHistoryDB(long book_id) {
		// Deletes by primary key, which is the book or channel id.
		MyApplication.getDaoInstant().getHisToryItemDao().deleteByKey(book_id);
	}

	public static void buyChapter(int bookId, long chapterId, int i, boolean needHint, final CallBack callBack) {
		// Sends book_id, chapter_id and the count i as string parameters.
		Map<String, String> map = new HashMap<>();
		map.put("book_id", bookId + "");
		map.put("chapter_id", chapterId + "");
		map.put("number", i + "");
		new OKhttpRequest().get(BaseResponse.class, "buyChapter", "voicedbook_subscribe", map, new CallBack() {
			@Override
			public void fail(String message, Object data) {
				// The cast sits inside the try, so a payload that is null or not a BaseResponse is
				// only logged.
				try {
					BaseResponse dialogResponse = (BaseResponse) data;
					if (!TextUtils.isEmpty(dialogResponse.getMessage()))
						if (needHint) {
							ToastUtil.showShort(dialogResponse.getMessage());
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void success(String message, Object data) {
				BaseResponse dialogResponse = (BaseResponse) data;
				if (!TextUtils.isEmpty(dialogResponse.getMessage()))
					ToastUtil.showShort(dialogResponse.getMessage());
				// The cached balance is reduced locally, e.g. a balance of 500 with consume_price
				// 30 becomes 470.
				if (dialogResponse.getConsume_price() > 0) {
					UserInfo.getInstance().setUser_money(UserInfo.getInstance().getUser_money() - dialogResponse.getConsume_price());
				}
				// The caller's callback hears only of success, with an empty message and null
				// data; failures are not forwarded.
				if (callBack != null)
					callBack.success("", null);
			}
		});


	}

	public static Animation shakeAnimation(View ivView, final int form, final int too) {
		// Uses a default duration of 200 ms.
		return PlayerUtils.shakeAnimation(ivView, 200, form, too);
	}

	/**
	 * 使用方式:PlayerUtils.shakeAnimation(view,a,b);
	 *
	 * @param view     动画容器
	 * @param duration 动画时长
	 * @param form     旋转角度
	 * @param too      旋转角度
	 * @return
	 */
	public static Animation shakeAnimation(View view, int duration, final int form, final int too) {
		// The pivot is given in absolute pixels, 40 dp right and 35 dp down from the view's
		// top-left corner, whatever the view's size.
		Animation animation = new RotateAnimation(
				form, too,
				Util.dp2px(MyApplication.getInstance(), 40),
				Util.dp2px(MyApplication.getInstance(), 35));
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(duration);
		animation.setFillAfter(true);// 设置动画结束后停留在动画结束点
		// The animation starts at once, and the returned object lets the caller cancel it or
		// attach listeners.
		view.startAnimation(animation);
		return animation;
	}

	/**
	 * 关闭流
	 *
	 * @param closeables
	 */
	public static void closeAll(Closeable... closeables) {
		// A null array and null entries are skipped, and an IOException from one stream is logged
		// without stopping the others from closing.
		if (closeables == null) return;
		for (Closeable closeable : closeables) {
			if (null != closeable) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取播放章节的位置
	 */
	public static int getChapterNameAndIndex(int chapterId, List<ChapterListBean> chapterListBeans) {
		// Returns the position of the first chapter whose chapter_id matches, or 0 when the list
		// is null, empty or has no match. For example, ids [10, 20, 30] give 1 for 20 and 0 for
		// 99.
		int index = 0;
		if (chapterListBeans == null || chapterListBeans.size() == 0) {
			return index;
		}
		for (int i = 0; i < chapterListBeans.size(); i++) {
			if (chapterId == chapterListBeans.get(i).getChapter_id()) {
				index = i;
				return index;
			}
		}
		return index;
	}
}

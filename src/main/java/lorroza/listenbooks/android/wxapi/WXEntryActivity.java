/*
 * Receives WeChat SDK callbacks and routes them: an authorization response hands its code to the
 * application's handler, while any other response is treated as a share result and reported to the
 * ShareResult listener held by ListenerManager. The activity finishes after every response, so it
 * lives for one callback.
 */
package lorroza.listenbooks.android.wxapi;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.callback.ListenerManager;
import lorroza.listenbooks.android.callback.ShareResult;
import lorroza.listenbooks.android.utils.MLog;

public class WXEntryActivity extends WXCallbackActivity {
	/**
	 * Share listener taken from ListenerManager; when the manager holds none, the value fetched by
	 * an earlier response on this instance stays in place.
	 */
	private ShareResult result;

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	public void onResp(BaseResp resp) {
		int errCode = resp.errCode;

		if (resp instanceof SendAuth.Resp) {// 授权回调
			SendAuth.Resp authResp = ((SendAuth.Resp) resp);
			MLog.i("onResp111", "----" + "errorCode = " + errCode + "--------"
					+ "Code=" + authResp.code);
			// The application's handler receives the auth code in obj with what = 0, whatever the
			// errCode is.
			Message message = new Message();
			message.obj = authResp.code;
			message.what = 0;
			MyApplication.getInstance().getHandler().sendMessage(message);
		} else { // 分享回调
			if (ListenerManager.getInstance().getResult() != null) {
				result = ListenerManager.getInstance().getResult();
			}
			switch (errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.i("onResp", "-----------AUTH_DENIED-------------->");
				if (result != null) {
					result.faild();
				}
				break;
			case BaseResp.ErrCode.ERR_OK:
				Log.i("onResp111", "-----------分享成功-------------->");
				if (result != null) {
					result.success();
				}
				break;
			// Unsupported requests and any unlisted error code reach no listener method.
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				Log.i("onResp", "-----------不支持-------------->");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.i("onResp", "-----------分享取消-------------->");
				if (result != null) {
					result.cancel();
				}
				break;
			}
		}
		finish();
	}
}

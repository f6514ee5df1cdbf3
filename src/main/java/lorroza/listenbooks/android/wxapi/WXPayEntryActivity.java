/*
 * Receives the WeChat Pay result and republishes it in two ways: an EventBus PayResultEnum event
 * for success or user cancel, and a broadcast whose integer extra "success" is 1 or 0. The SDK
 * handle is built in onCreate from the app id stored in preferences and parses each incoming
 * intent, calling onResp; the activity then finishes.
 */
package lorroza.listenbooks.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import lorroza.listenbooks.android.enumeration.PayResultEnum;
import lorroza.listenbooks.android.utils.PreferenceHelper;

/**
 * 微信支付入口
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String wxId;
    	// A missing or empty stored id falls back to the fixed string below.
    	if (TextUtils.isEmpty(PreferenceHelper.getString("wechat_id", "")))
    	{
    		wxId = "YOUR_WECHAT_APP_ID";
    	}
    	else
    	{
    		wxId = PreferenceHelper.getString("wechat_id", "");
    	}
    	api = WXAPIFactory.createWXAPI(this, wxId);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // A new intent delivered to an existing instance is parsed too, so its result also reaches
        // onResp.
        api.handleIntent(intent, this);
	}
    @Override
    public void onReq(BaseReq req) {

    }
    
    /**
     * 支付回调
     */
    @Override
    public void onResp(BaseResp resp) {
    	if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
          	int errCode = resp.errCode;
        	Intent intentsuccess = new Intent();
        	if (errCode == BaseResp.ErrCode.ERR_OK)
        	{
        		intentsuccess.putExtra("success", 1);//0代表失败，1代表成功
        		EventBus.getDefault().post(PayResultEnum.SUCCESS);
        	}
        	else
        	{
        		intentsuccess.putExtra("success", 0);//0代表失败，1代表成功
        		// Only a user cancel posts FAILED; other error codes post no event and are
        		// reported solely through the broadcast with 0.
        		switch (errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					//从支付界面直接退回微信时的返回
					EventBus.getDefault().post(PayResultEnum.FAILED);
					break;

				default:
					break;
				}
        	}
        	sendBroadcast(intentsuccess);

    	}
    	else {
        	// Any non-payment response is reported as a failure.
        	Intent intentsuccess = new Intent();
        	intentsuccess.putExtra("success", 0);//0代表失败，1代表成功
        	sendBroadcast(intentsuccess);
		}
        finish();
    }

}

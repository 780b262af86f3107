/*
 * Activity that WeChat opens to deliver a payment result. Both onCreate and onNewIntent pass the
 * incoming intent to WXManager.handleIntent with this activity as handler, so the SDK calls back
 * onReq or onResp. onResp closes the page for a pay response whatever its errCode.
 */
package com.m2m.health.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXManager.getInstance().handleIntent(getIntent(),WXPayEntryActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return this newest intent instead of the one that first
		// started the activity.
		setIntent(intent);
        WXManager.getInstance().handleIntent(intent,WXPayEntryActivity.this);
	}

	@Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信支付结果回调，收到支付响应后关闭页面
     * @param resp
      */
    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses close the activity; responses of any other type leave it open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
            } else if (resp.errCode == -1) {
            } else if (resp.errCode == -2) {
            }
            finish();
        }
    }

}

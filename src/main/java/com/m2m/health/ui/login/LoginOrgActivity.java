/*
 * Lets the user pick a nearby store before logging in. On start it clears stored login data and
 * requests a shop auth token. Once the token arrives, it fetches the nearby-store list either at
 * the device's one-shot location or at a fixed coordinate pair. The fetched list fills orgList,
 * which the store row turns into a selection dialog that sets orgBean. The login button saves the
 * chosen shop's id and name to Hawk and opens LoginActivity, while a receiver on location-provider
 * changes starts a fresh fix when location is switched on.
 */
package com.m2m.health.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.bean.OrgNearListBean;
import com.m2m.health.function.amap.LocationListener;
import com.m2m.health.function.amap.LocationManager;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.http.MallCallBack;
import com.m2m.health.http.VersionUtils;
import com.m2m.health.utils.ActivityUtils;
import com.m2m.health.utils.LocationUtils;
import com.m2m.health.utils.MyStore;
import com.m2m.health.utils.PermissionsUtils;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.widget.CommonDialog;
import com.m2m.health.widget.SelectShopDialog;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class LoginOrgActivity extends BaseActivity {
    private static final String TAG = "LoginOrgActivity";
    @BindView(R.id.tv_org)
    TextView tv_org;
    /**
     * The store the user picked; it stays null until a choice is made in the selection dialog, and
     * the login button refuses to proceed while it is null.
     */
    private OrgNearListBean.DataBean orgBean;

    /**
     * Nearby stores from the last successful non-empty response; an empty or missing list leaves
     * the previous value, so this stays null until one arrives.
     */
    private List<OrgNearListBean.DataBean> orgList;

    private BroadcastLocation mReceiver;
    private CommonDialog dialog;

    /**
     * Whether permission type 1 of PermissionsUtils is granted; it is read in onCreate and re-read
     * after a permission result, and getTokenSuccess uses it to decide whether to try locating.
     */
    private boolean isPermission = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_org;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpdate();
        isPermission = PermissionsUtils.getIns().isGranted_Type(this, 1);

        Hawk.delete("resetLogin");
        // With the boolean extra intent_type set to true, every other open activity is finished so
        // this screen is left as the only one.
        if (getIntent().getBooleanExtra("intent_type", false)) {
            ActivityUtils.finishAllActivityExcept(this);
        }
        // The org token and user info are removed on every entry, so the user reaches the store
        // choice with no stored login.
        Hawk.delete("Hawk_org_token");
        Hawk.delete("Hawk_User_Info");
        init();
    }

    private void checkUpdate() {
        // If MyStore reports a stored flag, a download-in-progress toast is shown, the flag is
        // cleared and the version check is skipped for this launch; otherwise VersionUtils checks
        // for an update.
        if (MyStore.get(this)) {
            ToastUtil.show("正在下载APP");
            MyStore.delete(this);
            return;
        }
        VersionUtils.checkUpdate(this, false);
    }

    private void init() {
        // The loading dialog is dismissed in the success callback of getOrgNearList, or when the
        // shop token fails.
        showLoadingDialog();
        requestShopAuthToken();
        registerReceiver();
        dialog = new CommonDialog(this);
        dialog.setTitleStr(getString(R.string.location_dialog_title));
        dialog.setMessage(getString(R.string.location_dialog_content));
        dialog.setConfrimStr(getString(R.string.location_dialog_btn));
        // Confirming the location dialog skips locating and loads stores at the fixed fallback
        // coordinates, the same pair used when permission is missing or a fix fails.
        dialog.setOnConfrimClickListener(() -> getOrgNearList(113.270936, 22.802919));
    }

    @Override
    public void getTokenSuccess() {
        super.getTokenSuccess();
        // Three outcomes: with permission and location enabled a one-shot fix starts, with
        // permission but location off the dialog is shown, and without permission stores are
        // queried at the fallback coordinates directly.
        if (isPermission) {
            if (LocationUtils.isLocationEnabled(this)) {
                startLocation();
            } else {
                if (dialog != null) {
                    dialog.show();
                }
            }
        } else {
            getOrgNearList(113.270936, 22.802919);
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Fires when location providers are toggled, so turning location on while the dialog is
        // showing starts a fix through the receiver.
        filter.addAction("android.location.PROVIDERS_CHANGED");
        mReceiver = new BroadcastLocation();
        registerReceiver(mReceiver, filter);
    }

    public void unregisterReceiver() {
        // Nulling the field after unregistering makes a second call do nothing, instead of
        // unregistering a receiver that is already gone, which throws IllegalArgumentException.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private class BroadcastLocation extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            if (action.equals("android.location.PROVIDERS_CHANGED")) {
                // Only a switch to enabled acts; turning location off is ignored.
                if (LocationUtils.isLocationEnabled(LoginOrgActivity.this)) {
                    startLocation();
                }
            }
        }
    }

    private void startLocation() {
        // Both callbacks end in getOrgNearList: on success with the fix's longitude and latitude,
        // and on error with a toast showing the code and message followed by the fallback
        // coordinates.
        LocationManager.getInstance().getOneLocation(LoginOrgActivity.this, new LocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                double lon = aMapLocation.getLongitude();
                double lat = aMapLocation.getLatitude();
                getOrgNearList(lon, lat);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show("获取定位失败：" + code + "，" + msg);
                getOrgNearList(113.270936, 22.802919);
            }
        });
    }

    @OnClick({R.id.rl_org, R.id.tv_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_org:
                // The picker needs a loaded list; before the store request succeeds, or if it
                // returned no stores, only a toast is shown.
                if (orgList == null || orgList.size() == 0) {
                    ToastUtil.show("未获取到附近门店，请稍候再试");
                    return;
                }

                // Dialog rows are built in orgList order, so the selected position indexes
                // straight back into orgList.
                List<String> contentList = new ArrayList<>();
                for (OrgNearListBean.DataBean mallBean : orgList) {
                    contentList.add(mallBean.getOrg_name());
                }

                SelectShopDialog selectShopDialog = new SelectShopDialog(this);
                selectShopDialog.setContentList(contentList);
                selectShopDialog.setOnSelectListening(new SelectShopDialog.OnSelectListening() {
                    @Override
                    public void onSelect(int position) {
                        orgBean = orgList.get(position);
                        tv_org.setText(orgBean.getOrg_name());
                    }
                });

                selectShopDialog.show();
                // After the picker opens, permission type 1 is requested if it is still missing;
                // the answer arrives in onRequestPermissionsResult.
                if (!PermissionsUtils.getIns().isGranted_Type(this, 1)) {
                    PermissionsUtils.getIns().requestPermissions_Type(this, 1);
                }
                break;
            case R.id.tv_login:
                if (null == orgBean) {
                    // The hint of the store field doubles as the prompt to choose a store.
                    ToastUtil.show(tv_org.getHint().toString());
                    return;
                }
                // The chosen shop id and name are saved before LoginActivity starts, and this
                // screen finishes so that going back does not return here.
                Hawk.put("Haas_shop_id", orgBean.getShop_id());
                Hawk.put("Haas_shop_name", orgBean.getShop_name());
                startActivity(new Intent(LoginOrgActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * 获取附近门店列表
     */
    private void getOrgNearList(double lon, double lat) {
        ApiServerMall.getOrgNearList(lon, lat, new MallCallBack(this) {
            @Override
            public void onSuccessResult(String result) throws Exception {
                // The loading dialog closes before parsing, so it is dismissed even when the body
                // holds no stores.
                disLoadingDialog();
                OrgNearListBean orgNearListBean = MyApp.getIns().getGson().fromJson(result, OrgNearListBean.class);
                if (null != orgNearListBean && null != orgNearListBean.getData()) {
                    if (orgNearListBean.getData().size() != 0) {
                        orgList = orgNearListBean.getData();
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getIns().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the shared permission request code, the flag is re-read and the shop token is
        // requested again, so a later getTokenSuccess sees the updated permission state.
        if (requestCode == PermissionsUtils.CODE_PERMISSIONS) {
            isPermission = PermissionsUtils.getIns().isGranted_Type(this, 1);
            requestShopAuthToken();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and the location manager destroyed here so neither outlives
        // the activity.
        unregisterReceiver();
        LocationManager.getInstance().destroy();
    }
}

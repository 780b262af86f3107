/*
 * Runs a urine test-strip scan: a countdown runs first, then a camera preview shows and each frame
 * is handed to ControlStrategy for analysis, and the analysis results are turned into JSON and
 * uploaded. onCreate must call initView, initListener, initData and initBroad in that order.
 * initData reads the numeric intent action, which picks the paper type and timings, then builds
 * and starts the timers. Analysis callbacks stop the check timer, the scan animation and the
 * camera before uploading. A missing paper permission is reported through a broadcast to the inner
 * receiver, which shows a closing dialog.
 */
package com.m2m.health.ui.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m2m.health.R;
import com.m2m.health.http.ApiService;
import com.m2m.health.http.DefaultCallBack;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;
import com.alvorio.ControlStrategy;
import com.alvorio.ImageLocation;
import com.alvorio.UrineCheck;
import com.alvorio.core.CvType;
import com.alvorio.core.Mat;
import com.alvorio.core.Point;
import com.alvorio.core.Rect;
import com.alvorio.core.Scalar;
import com.alvorio.core.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import alvorio.sdk.CodeUtils;
import alvorio.sdk.CountDownTimerUtil;
import alvorio.sdk.NDFUtils;
import alvorio.sdk.AlvorioCameraBridgeViewBase;
import alvorio.sdk.AlvorioCameraView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own camera frame listener, ControlStrategy analysis callback target, orientation
 * sensor listener and button click handler, so each callback below runs against this one
 * instance's fields.
 */
public class NiaoScanActivity extends Activity implements AlvorioCameraBridgeViewBase.AlvorioCameraViewListener2,
        ControlStrategy.ImageAnalyzer, SensorEventListener, View.OnClickListener {
    private static final String TAG = "NiaoScanActivity";

    private TextView exposureTextView;
    private TextView messageTextView;
    private TextView timeTextView;
    private TextView scan_desctext;
    private AlvorioCameraView mOpencvCameraView;
    private Mat mRgbaOutMat;

    private Button _start;
    private Button _restart;
    private ImageView _back;

    /**
     * mDeHeight,mDeWidth 手机分辨率对应的宽高
     */
    public static int mDeHeight;
    /**
     * Screen size in pixels, set in initView and read by initData, setScanFan and getRoiTop for
     * layout offsets.
     */
    public static int mDeWidth;

    /**
     * 试纸检测各项结果ArrayList
     */
    private ArrayList<Point> positionPoint;

    /**
     * 试纸ROI ArrayList
     */
    private ArrayList<Rect> roiRect;

    /**
     * 指定试纸检测范围（手机屏幕范围）
     */
    Rect scan_rect;
    /**
     * Screen-space rectangle; its y places scan_layout and its width is the distance the scan line
     * travels.
     */
    Rect layoutRect;

    /**
     * Region of the reoriented camera frame that ControlStrategy analyses, built in
     * onCameraViewStarted from the preview size.
     */
    private Rect roi;

    private ImageView scanImg;

    /**
     * 扫描动画
     */
    private Animation animation;

    private LinearLayout scan_layout;

    private LinearLayout time_layout;

    /**
     * 结果显示的Scalar
     */
    private Scalar value;
    private final boolean isLocked = false;
    // 扫描结果回调
    updateResult resultCast;

    /**
     * Scan-window timer: it starts when the pre-scan countdown ends or Start is pressed, and it
     * warns once checktime has elapsed.
     */
    private CountDownTimerUtil checkTimer;

    /**
     * Pre-scan countdown of tipsTime; its onFinish reveals the camera and starts checkTimer.
     */
    private CountDownTimer timer;

    /**
     * Length of the scan window in ms; initData sets it per action before initTimers reads it.
     */
    private long checktime = 60 * 1000;

    /**
     * Time of the last orientation check; it limits onSensorChanged to one check every 1.5 s.
     */
    private long  lastUpdate = 0;

    /**
     * Pre-scan countdown length in ms; initData may change it for actions 3 and 4, and the Restart
     * button resets it.
     */
    private long tipsTime = 1 * 60 * 1000;

    /**
     * Reused on every frame as the target of the transpose and flip, so no new Mat is allocated
     * per frame.
     */
    private final Mat rotMat = new Mat();
    private Mat rgbMat;
    private ControlStrategy strategy;
    private Mat resultMat;
    private Mat roiMat;

    /**
     * Chosen from the intent action in initData; an action outside 1, 2, 3, 4 and 6 leaves it
     * null.
     */
    private ImageLocation.PaperType paperType;

    private UrineCheck urineCheck14;


    /**
     * Static reference that showMsg uses as the dialog context and as the activity to finish.
     */
    public static Activity mActivity;
    /**
     * 屏幕宽高获取信息的对象
     */
    public static WindowManager mWindow;

    /**
     * 摄像头ID ,保留
     */
    private final int cameraIndex = 99;

    /**
     * True for 2 s after a HOME key press, then reset by the TimerTask scheduled on exitTimer.
     */
    private boolean isExit=false;

    private final Timer exitTimer = new Timer();

    private TimerTask timeTask = null;


    public static String SP_TIME = "triggerAtTime";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first HOME press is consumed and arms the 2 s window; a HOME press inside that
        // window, and any other key, goes to the default handling.
        if (KeyEvent.KEYCODE_HOME == keyCode&&!isExit) {
            isExit = true;
            timeTask = new TimerTask() {
                public void run() {
                    isExit = false;
                }
            };
            exitTimer.schedule(timeTask, 2000);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_niao_scan);
        // Both extras are sent with the upload as thirdOrgId and thirdUserId; if they are absent,
        // they are null.
        org_id = getIntent().getStringExtra("org_id");
        account_sn = getIntent().getStringExtra("account_sn");
        // initView finds the views that the listeners and initData use, so it must run first.
        initView();
        initListener();
        // The intent action must be a numeric string, or Integer.parseInt in initData throws and
        // onCreate fails.
        initData();
        initBroad();
    }

    private void initView() {

        mActivity = this;
        mWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
        mDeHeight = mWindow.getDefaultDisplay().getHeight();
        mDeWidth = mWindow.getDefaultDisplay().getWidth();
        // Needed by onResume to find and register the orientation sensor.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        exposureTextView = findViewById(R.id.exposureTextView);
        messageTextView = findViewById(R.id.MessageTextView);
        timeTextView = findViewById(R.id.timeTextView);
        scan_desctext = findViewById(R.id.scan_desctext);
        scanImg = findViewById(R.id.scan_img_left);
        scan_layout = findViewById(R.id.scan_layout);
        time_layout = findViewById(R.id.scan_tiemlayout);
        urineCheck14 =new UrineCheck();
        positionPoint = new ArrayList<Point>();
        roiRect = new ArrayList<Rect>();
        value = new Scalar(0, 0, 0, 0);
        _start = findViewById(R.id.scan_start);
        _restart = findViewById(R.id.scan_restart);
        _back = findViewById(R.id.scan_left);
    }

    /** Built once initData has set the per-type checktime and tipsTime. */
    private void initTimers() {
        // The tick does nothing; only onFinish matters, and it fires once checktime after start().
        checkTimer = new CountDownTimerUtil(checktime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                showMsg("本次最佳检测时间已结束，请更换试纸重新扫描；继续扫描可能会影响检测结果的准确性");
            }
        };
        // Pre-scan countdown.
        timer = new CountDownTimer(tipsTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, e.g. 59 500 ms remaining displays "59".
                timeTextView.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                _start.setVisibility(View.INVISIBLE);
                _restart.setVisibility(View.INVISIBLE);
                time_layout.setVisibility(View.GONE);
                mOpencvCameraView.setVisibility(View.VISIBLE);
                scanImg.setVisibility(View.VISIBLE);
                // Same state change as the Start button, so the scan window is timed from
                // whichever happens first.
                checkTimer.start();
            }
        };
    }

    private void initListener() {
        _start.setOnClickListener(this);
        _restart.setOnClickListener(this);
        _back.setOnClickListener(this);
    }

    private void initData() {
        // Pivot at 20 % of screen height, e.g. 384 px on a 1920 px tall screen.
        time_layout.setPivotY((float) (mDeHeight * 0.2));
        scanImg.setVisibility(View.INVISIBLE);
        action = getIntent().getAction();
        // Actions 1, 2 and 6 use a 60 s window, and 3 and 4 use 120 s; only 3 and 4 change
        // tipsTime and the instruction text.
        switch (Integer.parseInt(action)) {
            case 1:
                checktime = 60 * 1000;
                paperType = ImageLocation.PaperType.Type_11i;
                break;
            case 2:
                checktime = 60 * 1000;
                paperType = ImageLocation.PaperType.Type_14i;
                break;
            case 3:
                checktime = 120 * 1000;
                paperType = ImageLocation.PaperType.Type_Ovulation_Green;
                scan_desctext.setText("试纸从尿液中取出10分钟后开始扫描，根据实际操作占用的时间，可随时扫描");
                // tipsTime still holds its initial 60 000 here, so once the clock is past 180 000
                // ms the first two tests fail and the countdown becomes 10 minutes.
                if(tipsTime > System.currentTimeMillis()){
                    tipsTime = tipsTime - System.currentTimeMillis();
                 }else if(System.currentTimeMillis()-tipsTime <120*1000){
                    tipsTime = 0 ;
                }else{
                    tipsTime = 10*60*1000 ;
                }
                break;
            case 4:
                checktime = 120 * 1000;
                tipsTime = 5 * 60 * 1000;
                scan_desctext.setText("试纸从尿液中取出5分钟后开始扫描，根据实际操作占用的时间，可随时扫描");
                paperType = ImageLocation.PaperType.Type_Early_Pregnancy;
                break;
            case 6:
                checktime = 1 * 60 * 1000;
                paperType = ImageLocation.PaperType.Type_Mau;
        }
        // The preview is started now but stays invisible until the countdown ends, so frames may
        // already flow to the analyser.
        mOpencvCameraView = findViewById(R.id.opencvCameraView);
        mOpencvCameraView.setVisibility(View.INVISIBLE);
        mOpencvCameraView.setAlvorioCameraViewListener(this);
        mOpencvCameraView.setCameraIndex(cameraIndex);
        mOpencvCameraView.setKeepScreenOn(true);
        mOpencvCameraView.enableView();
        // Must follow the switch so both timers are built with the per-type durations.
        initTimers();
        timer.start();


    }

    private void showMsg(String msg) {
        // Not cancellable, so the user must choose: the positive button finishes the activity, and
        // the negative one only closes the dialog while scanning goes on.
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NiaoScanActivity.mActivity);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("结束扫描", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NiaoScanActivity.mActivity.finish();
            }
        });
        builder.setNegativeButton("继续扫描", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Restarts the preview paused in onPause and registers the first orientation sensor found;
        // mRegisteredSensor records whether registration succeeded so onPause unregisters only
        // then.
        mOpencvCameraView.enableView();
        mOpencvCameraView.setKeepScreenOn(true);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            Sensor sensor = sensors.get(0);
            mRegisteredSensor = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause so no sensor updates reach a paused activity.
        if (mRegisteredSensor) {
            mSensorManager.unregisterListener(this);
            mRegisteredSensor = false;
        }
        super.onPause();
        if (mOpencvCameraView != null) {
            mOpencvCameraView.disableView();
            mOpencvCameraView.setKeepScreenOn(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so their callbacks cannot touch views or show dialogs after
        // destruction; the receiver from initBroad is unregistered too.
        timer.cancel();
        checkTimer.cancel();
        if (mOpencvCameraView != null) {
            mOpencvCameraView.disableView();
            mOpencvCameraView.setKeepScreenOn(false);
        }
        if (resultCast != null) {
            unregisterReceiver(resultCast);
        }
    }

    @Override
    public void onCameraViewStarted(int width, int height) {

        // Region centred horizontally, 90 % wide, starting at 20 % of height and 15 % tall; for a
        // 1280×720 preview this gives x 64, y 144, width 1152, height 108.
        roi = new Rect((int) (width - width * 0.9) / 2, (int) (height * 0.2), (int) (width * 0.9), (int) (height * 0.15));
        // rgbMat must exist before setScanFan because getRoiTop reads its height; onCameraFrame
        // later replaces it with each frame.
        rgbMat = new Mat(height, width, CvType.CV_8UC4);
        resultMat = new Mat(height, width, CvType.CV_8UC4);
        roiMat = new Mat(roi.height, roi.width, CvType.CV_8UC4);
        mRgbaOutMat = new Mat(height, width, CvType.CV_8UC4);
        strategy = new ControlStrategy();
        strategy.setImageAnalyzer(this);
        // Gives the strategy the camera's exposure range; it adjusts exposure through
        // setExposureCompensationCompensation.
        strategy.setMaxExposureCompensation(mOpencvCameraView.getMaxExposureCompensation());
        // Overlay geometry uses the screen size, not the preview size passed in.
        setScanFan(mWindow.getDefaultDisplay().getWidth(), mWindow.getDefaultDisplay().getHeight());

    }

    private void setScanFan(int width, int height) {
        getRoiTop();
        // For a 1080 px wide, 1920 px tall screen: x 54, y 422, width 972, height 288.
        scan_rect = new Rect((int) (width - width * 0.9) / 2, (int) (mDeHeight * 0.22), (int) (width * 0.9),
                (int) (mDeHeight * 0.15));
        // Placed 50 px below mid-screen, e.g. y 1010 when the height is 1920.
        layoutRect = new Rect((int) (width - width * 0.9) / 2, (int) (height * 0.5) + 50, (int) (width * 0.9),
                (int) (height * 0.15));
        ViewGroup.LayoutParams mLayoutParams = scanImg.getLayoutParams();
        // scanImg and time_layout share this LayoutParams object, so both get 35 % of the screen
        // height and both sit at 10 % from the top.
        mLayoutParams.height = (int) (mDeHeight * 0.35);
        scanImg.setLayoutParams(mLayoutParams);
        scanImg.setY((float) (mDeHeight * 0.1));
        scan_layout.setY(layoutRect.y);
        time_layout.setLayoutParams(mLayoutParams);
        time_layout.setY((float) (mDeHeight * 0.1));
        // The scan line sweeps across layoutRect's width every 2.5 s, repeating indefinitely.
        animation = new TranslateAnimation(0.0f, layoutRect.width, 0.0f, 0.0f);
        animation.setDuration(2500);
        animation.setRepeatCount(Animation.INFINITE);
        scanImg.startAnimation(animation);
        animation.startNow();
        // Analysis starts only after the overlay and animation are in place.
        strategy.start(roi);
    }

    /**
     * With a 1920 px screen and a 720-row frame: (1920 − 720) / 2 + 108 = 708. When the frame is
     * at least as tall as the screen, the result is just 15 % of the frame height.
     */
    private int getRoiTop() {
        int top = 0;
        if (mDeHeight > rgbMat.height()) {
            top = (mDeHeight - rgbMat.height()) / 2 + (int) (rgbMat.height() * 0.15);
        } else {
            top = (int) (rgbMat.height() * 0.15);
        }
        return top;
    }

    @Override
    public void onCameraViewStopped() {
        // Stops analysis whenever the preview stops, including disableView in onPause and
        // onDestroy.
        strategy.stop();
    }

    @Override
    public Mat onCameraFrame(AlvorioCameraBridgeViewBase.AlvorioCameraViewFrame inputFrame) {
        // The frame is transposed into rotMat and then flipped in place with code 1, so roi
        // applies to the reoriented frame rather than the raw one.
        rgbMat = inputFrame.rgba();

        Utils.transpose(rgbMat, rotMat);
        Utils.flip(rotMat, rotMat, 1);
        try {
            // On an exception the previous resultMat is returned again, at first the blank Mat
            // made in onCameraViewStarted, so the view keeps showing the last good output.
            resultMat = strategy.analysis(rotMat, roi, paperType,urineCheck14);

        } catch (Exception e) {
            Log.d("opencv", "onCameraView error:" + e.getMessage());
        }
        // Keeps a copy of the reoriented frame separate from what analysis returns.
        rotMat.copyTo(mRgbaOutMat);
        return resultMat;

    }

    private String account_sn;

    /**
     * 根据试纸返回errorCode==99则调起相应的处理方法，与后台无关
     */
    private int checkPaperRights(int type) {
        int error_code = 0;
        if(CodeUtils.mPermissionsModle==null){
           return 99;
        }
        if (type == 1) {
            if (CodeUtils.mPermissionsModle.gettype_14_green() != 1)
                error_code = 1;
        } else if (type == 2 || type == 4) {
            if (CodeUtils.mPermissionsModle.gettype_14() != 1
                    && CodeUtils.mPermissionsModle.gettype_14_orange() != 1)
                error_code = 2;
        } else if (type == 3) {
            if (CodeUtils.mPermissionsModle.gettype_4_blue() != 1)
                error_code = 3;
        } else if (type == 5) {
            if (CodeUtils.mPermissionsModle.gettype_14_blue() != 1)
                error_code = 4;
        }
        return error_code;
    }

    private void initBroad() {

        // 根据试纸返回结果在处理：
        resultCast = new updateResult();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Type_Broad_SCAN_NORIGHT);
        // From API 33, receivers registered at runtime must declare export status; NOT_EXPORTED
        // restricts delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultCast, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultCast, filter);
        }
    }

    /**
     * Shared by the sender in handler14items and the receiver's filter; both must use the same
     * string.
     */
    public static String Type_Broad_SCAN_NORIGHT = "Type_Broad_Scan";

    @Override
    public void resultOfBitmapAndJson(Bitmap bitmap, Mat mat, JSONObject result, int status) {

    }


    private SensorManager mSensorManager;
    private boolean mRegisteredSensor;
    private String action;
    private String org_id;


    @Override
    public void handler14items(Bitmap bitmap, Mat mat, List<List<float[]>> resultArray, int paperColor) {
        checkTimer.cancel();
        animation.cancel();
        mOpencvCameraView.releaseCamera();
        int rightsError = checkPaperRights(paperColor);
        if (rightsError > 0) {
            Intent intent = new Intent();
            intent.setAction(Type_Broad_SCAN_NORIGHT);
            intent.putExtra("code", rightsError);
            sendBroadcast(intent);
            return;
        }
        JSONArray array = NDFUtils.toArray14(resultArray);
        handlerResult(array, paperColor);
    }


    @Override
    public void handlerOVAndhHCG(Bitmap bitmap, Mat mat, float[][] data, int status, int paperColor, int type) {
        checkTimer.cancel();
        animation.cancel();
        mOpencvCameraView.releaseCamera();
        Log.e(TAG, NDFUtils.toArrayOVandPREG(data).toString());
        handlerResult(NDFUtils.toArrayOVandPREG(data));
    }

    /**
     * papertype is 1 for ovulation paper, 0 for early-pregnancy paper, and omitted for other
     * types; type comes from the intent action.
     */
    private void handlerResult(JSONArray array){
        JSONObject result = new JSONObject();
        long time = System.currentTimeMillis()/1000;
        try {
            result.put("type", Integer.parseInt(action));
            result.put("isnegative", 0);
            if(paperType==ImageLocation.PaperType.Type_Ovulation_Green) {
                result.put("papertype", 1);
            }else if(paperType==ImageLocation.PaperType.Type_Early_Pregnancy) {
                result.put("papertype", 0);
            }
            result.put("data", array);
            Logger.i(TAG,result.toString());
            postHttp(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * isnegative is always 0. extend.color_14i is added only when paperColor is positive.
     */
    private void handlerResult(JSONArray array, int paperColor) {
        JSONObject result = new JSONObject();
        long time = System.currentTimeMillis()/1000;
        try {
            result.put("type", Integer.parseInt(action));
            result.put("isnegative", 0);
            // A paperColor of 0 or less sends no extend object.
            if(paperColor>0){
                JSONObject extend = new JSONObject();
                extend.put("color_14i",paperColor);
                result.put("extend",extend);
            }
            result.put("data", array);
            Logger.i(TAG,result.toString());
            postHttp(result);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    // 分段输出长日志，每段2000字符，最多100段
    @SuppressWarnings("unused")
    private void logLongMessage(String key, String result) {
        int length = result.length();
        int end = 2000;
        int i = 0;
        int start = 0;
        // For a 4500-character string: key0 gets 0–2000, key1 gets 2000–4000, and the last 500 go
        // under plain key. Text beyond 100 segments (200 000 characters) is not logged.
        while (i < 100) {
            if (length <= end) {
                Log.e(key, result.substring(start, length));
                break;
            }
            Log.e(key + i, result.substring(start, end));
            i++;
            start = end;
            end += 2000;
        }
    }

    @Override
    public void setExposureCompensationCompensation(int value) {
        // Called by the strategy; the value goes straight to the camera, and the clarity hint
        // replaces any earlier message.
        mOpencvCameraView.setExposureCompensation(value);
        messageTextView.setText("请确保图像清晰，在光线适宜、浅色背景上扫描");
    }

    @Override
    public void handlerMessage(int status, int error) {
        Log.e("ScanActivity", status +" error:" +error);
        String msg = " 请在光线适宜、浅色背景上扫描";
        switch (error) {
            case 0:
                msg = "";
                break;
            case 1:
            case 4:
            case 99:
                msg = "请确保图像清晰";
                break;
            case 2:
            case 3:
                break;
            case 5:
                msg = "请在光线适宜、浅色背景上扫描";
                break;
            case 6:
                msg = "试纸条两端要完整扫描";
                break;
            case 96:
                msg = "请放在白色背景上扫描";
                break;
            default:
                return;
        }
        messageTextView.setText(msg);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Orientation sensors give values[2] as roll; the phone counts as level when roll is
        // between 0 and 1 or between −0.9 and 0, e.g. 0.5 clears the hint and 5 shows it.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION){
            if (event.values.length < 3) {
                return;
            }else{
                long curTime = System.currentTimeMillis();
                if ((curTime - lastUpdate) > 1500) {
                    lastUpdate = curTime;
                    float mGX = event.values[0];
                    float mGY = event.values[1];
                    float mGZ = event.values[2];
                    if(!(mGZ<1&mGZ>0)&&!(mGZ<0&mGZ>-0.9)){
                        messageTextView.setText("请将手机保持水平方向 ");
                    }else{
                        messageTextView.setText(" ");
                    }
                }

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 扫描结果回调
    class updateResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Type_Broad_SCAN_NORIGHT.equals(action)) {
                AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NiaoScanActivity.this);
                builder.setCancelable(false);
                builder.setMessage("不支持该试纸!");
                builder.setTitle("提示");
                builder.setPositiveButton("结束扫描", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NiaoScanActivity.this.finish();
                    }
                });
                builder.create();
                builder.show();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Start skips the remaining countdown and opens the scan window at once; Restart brings
        // the countdown back and hides the camera again.
        switch (v.getId()) {
            case R.id.scan_left:
                onBackPressed();
                break;
            case R.id.scan_start:
                timer.cancel();
                time_layout.setVisibility(View.GONE);
                mOpencvCameraView.setVisibility(View.VISIBLE);
                scanImg.setVisibility(View.VISIBLE);
                _start.setVisibility(View.INVISIBLE);
                _restart.setVisibility(View.INVISIBLE);
                checkTimer.start();
                break;
            case R.id.scan_restart:
                // For action 3 a fresh 10-minute timer replaces the old one; for other actions
                // onTick(tipsTime) shows "60" at once and start() reruns the existing timer with
                // the length it was built with.
                tipsTime = 1 * 60 * 1000;
                if (action.equals("3")) {
                    tipsTime = 10 * 60 * 1000;
                    timer.cancel();
                    timer = new CountDownTimer(tipsTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            timeTextView.setText(millisUntilFinished / 1000 + "");
                        }

                        @Override
                        public void onFinish() {
                            _start.setVisibility(View.INVISIBLE);
                            _restart.setVisibility(View.INVISIBLE);
                            time_layout.setVisibility(View.GONE);
                            mOpencvCameraView.setVisibility(View.VISIBLE);
                            scanImg.setVisibility(View.VISIBLE);
                            checkTimer.start();
                        }
                    };
                    timer.start();
                    mOpencvCameraView.setVisibility(View.INVISIBLE);
                    return;
                }
                timer.cancel();
                timer.onTick(tipsTime);
                timer.start();
                mOpencvCameraView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 上传体检结果到服务器
     */
    private void postHttp(JSONObject result){
        // A null result uploads nothing; otherwise the caller IDs are added, and a successful
        // upload shows a toast and closes the activity.
        if(result==null)
            return;
        try {
            result.put("thirdOrgId",org_id);
            result.put("thirdUserId",account_sn);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Logger.i(TAG,"org_id="+org_id+",account_sn="+account_sn);
        ApiService.uploadNiaoScan(result, new DefaultCallBack(this) {
            @Override
            public void onSuccessResult(String data) throws Exception {
                Logger.i(TAG,"结果上传成功");
                ToastUtil.show("结果上传成功");
                finish();
            }
        });
    }
}

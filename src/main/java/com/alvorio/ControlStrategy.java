/*
 * Drives a camera-frame loop for test strips. Each call to analysis locates the strip through
 * ImageLocation, which fills the shared value, positionPoint and roiMat. It then steers exposure
 * one step, reports an error code, or hands the strip to an 11-item, 14-item or ovulation-style
 * path, chosen by the detected type. Results reach the ImageAnalyzer directly on the caller's
 * thread, while errors, exposure changes and the timeout travel as Messages handled by mHandler. A
 * one-shot 60-second Timer flips mStatus to TIME_OUT, which changes what the 11-item path reports.
 * Callers set the analyzer and exposure range, call start before analysis or analysisTest, and
 * call stop at the end.
 */
package com.alvorio;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.alvorio.algorithm.UdoctorAlgorithm;

import com.alvorio.ImageLocation.PaperType;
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

import org.json.JSONObject;

public class ControlStrategy {
    private final String TAG = "opencv";
    private ImageAnalyzer mAnalyzer;
    /**
     * Highest exposure step the camera allows; zero equals EXPOSURE_NOT_SUPPORT, which disables
     * every exposure adjustment in analysis.
     */
    private int mMaxExposureCompensation = 0;
    /**
     * Moves by one per frame and stays between minus and plus mMaxExposureCompensation; for
     * example, with a maximum of 2, a run of dark frames sends 1, then 2, then nothing more.
     */
    private int mCurrentExposureCompensation = 0;
    private final int EXPOSURE_NOT_SUPPORT = 0;
    private final int FOUNDED = 0;
    private final int OV_NOT_FOUNDED = 100;
    /**
     * Error code posted when a strip is located but its detected type is none of the handled ones.
     */
    private final int PIC_CLEAR = 99;
    /**
     * Exclusive bounds on the mean background brightness: a mean strictly between 120 and 250 is
     * analysed, 120 or below raises exposure, and 250 or above lowers it.
     */
    private final int RGBMINVALUE = 120;
    private final int RGBMAXVALUE = 250;
    private double mRgbValue = 0;
    public final int TIME_OUT = 0;
    public final int TIME_NORMAL = 1;
    /**
     * Written only from handleMessage when the timer fires and read by the analysis paths; nothing
     * in this class sets it back to TIME_NORMAL.
     */
    private int mStatus = TIME_NORMAL;  // timeout

    private final int HANDLER_MSG_CODE_TIMER = 0;
    private final int HANDLER_MSG_CODE_EXPOSURE = 1;
    private final int HANDLER_MSG_CODE_ERROR = 2;

    /**
     * Timer delay in milliseconds, so the timeout comes 60 seconds after start.
     */
    private final int DELAYS = 60000;

    /**
     * Built in initTimer with the no-argument constructor, so it is bound to the Looper of the
     * thread that constructs this object.
     */
    private Handler mHandler;  // handler 的作用用来调用UI线程操作
    private Timer mTimer;
    private TimerTask mTimerTask;

    private Mat resultMat;
    private Mat roiMat;
    private ArrayList<Point> positionPoint;
    private Scalar value;
    private ImageLocation.PaperType mPaperType = ImageLocation.PaperType.Type_Unknown;
    /**
     * Number of negative-code frames counted by mCounter before a non-zero exposure step is sent
     * back to 0.
     */
    private final int MCOUNTER_NUM = 50;
    private final int NCOUNTER_NUM = 5;
    private final int FCOUNTER_NUM = 15;  // number of frames collected before the 14-item result is reported
    private int fCounter = 0;
    private int mCounter = 0;
    private int nCounter = 0;

    private int CONFIDENCE_HIGH = 90;  // 可信度高(90~100)
    private int CONFIDENCE_MINDDLE = 50;  // 可信度中（50~90）
    private int CONFIDENCE_LOW = 25;  // 可信度低(25~50)
    private int CONFIDENCE_ZERO = 0;  // 可信度为0
    private int mCondfidence = 0;
    private int mIndexOV = 0;
    private int mIndexOVzero = 0;
    private int mIndexOVone = 0;
    private int mIndexOVtwo = 0;
    private int mIndexOVthree = 0;
    private int mIndexOVfour = 0;
    private int mIndexOVfive = 0;
    private int mIndexOVsix = 0;
    private int mIndexOVseven = 0;
    private int mIndexOVeight = 0;
    private int mOV_NUM = 7;
    private int[] mIdexsOVArray = new int[mOV_NUM];
    /**
     * One row per collected ovulation frame with 54 floats each; the same array is handed to the
     * analyzer, and its rows are overwritten by the next collection.
     */
    private float attsArray[][]=new float[mOV_NUM][54];
    /**
     * Next row of attsArray to fill, from 0 to mOV_NUM - 1.
     */
    private int ovcounter;
    /**
     * Used only by the ovulation path to sample colours; the 14-item path uses the UrineCheck
     * passed into analysis.
     */
    private final UrineCheck ovUrineCheck = new UrineCheck();
    private UdoctorAlgorithm mUdoctorAlgorithm;
    private ImageLocation imageLocation;
    private Bitmap mShowBitmap;
    /**
     * Pad colour lists for the 14-item path, one entry per collected confident frame.
     */
    private List<List<float[]>> hsvLabResultArray;
    private Mat rawMat;
    private Mat mtestMat;
    long startTime,startTime0;

    public ControlStrategy() {
        // initTimer builds mHandler. Because the Handler takes the current thread's Looper, this
        // object has to be constructed on a thread that has one.
        initTimer();
        mUdoctorAlgorithm = new UdoctorAlgorithm();
        imageLocation = new ImageLocation();
        hsvLabResultArray = new ArrayList<List<float[]>>();
    }

    public void start(Rect ovRect) {
        // Allocates the shared outputs that LocationProc fills; analysis and analysisTest read
        // value.val and positionPoint, so start has to run first.
        resultMat = new Mat();
        positionPoint = new ArrayList<>();
        value = new Scalar(0, 0, 0, 0);
        roiMat = new Mat(ovRect.height, ovRect.width, CvType.CV_8UC4);
        // java.util.Timer refuses to schedule an already scheduled TimerTask or to use a cancelled
        // Timer, so start works once per instance, and the task fires once.
        mTimer.schedule(mTimerTask, DELAYS); // 开始计时
        mtestMat = new Mat();
        rawMat = new Mat();
    }

    public void stop() {
        nCounter=0;
        if (resultMat != null) {
            resultMat.release();
        }
        if (roiMat != null) {
            roiMat.release();
        }
        if (rawMat != null) {
            rawMat.release();
        }
        // Cancelling drops a pending timeout, so mStatus keeps whatever value it has.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void setMaxExposureCompensation(int maxExposureCompensation) {
        mMaxExposureCompensation = maxExposureCompensation;
    }

    public void setImageAnalyzer(ImageAnalyzer analyzer) {
        mAnalyzer = analyzer;
    }

    /**
     * The rawMat parameter shadows the field. After location, value.val[3] is a code: 0 means
     * located, a positive code is forwarded as an error, and a negative one leads to the exposure
     * reset branch.
     */
    public Mat analysis(Mat rawMat, Rect ovRect,
        ImageLocation.PaperType paperType, UrineCheck urineCheck) {
       // Fills value, positionPoint and roiMat in place for the steps below; the returned Mat
       // replaces the resultMat made in start.
       resultMat = imageLocation.LocationProc(rawMat, ovRect, true, paperType,value,positionPoint,roiMat);
        if ((int) value.val[3] == 0) {
            // For example, channels (200, 180, 160) give 180, which lies inside the analysed
            // window.
            mRgbValue=(value.val[0]+value.val[1]+value.val[2])/3.0;    //背景RGB值
            Log.d(TAG, "rgbValue: " + mRgbValue);

            if (nCounter==1){
                startTime0=System.currentTimeMillis();
            }

            if (mRgbValue < RGBMAXVALUE&& mRgbValue > RGBMINVALUE) {
                Log.d(TAG, "enter");
                Log.d(TAG, "positionPoint:" +positionPoint.toString());

                // The branch uses the type ImageLocation detected, not the paperType argument
                // given to LocationProc.
                PaperType  mType = imageLocation.GetPaperType();
                if (PaperType.Type_11i==mType  || PaperType.Type_14i==mType ) {
                    // roiMat goes in as the HSV image, the paper height as score, and the location
                    // score as confidence.
                    analysisImage(rawMat,roiMat, positionPoint,imageLocation.GetPaperHeight(),mType,imageLocation.GetScore(),urineCheck);
                }
                else if ((PaperType.Type_Ovulation_Green==mType) ||(PaperType.Type_Early_Pregnancy==mType)||(PaperType.Type_Mau==mType)   ){
                    Log.d(TAG, "enter  OV");
                    analysisOVImageWeb(imageLocation.GetLeftImg(),imageLocation.GetRightImg(),imageLocation.GetWbImg(),mType,rawMat,ovRect);
                }else {
//                    试纸检测不到
                    Message message = new Message();
                    message.what = HANDLER_MSG_CODE_ERROR;
                    message.arg2 = PIC_CLEAR;
                    mHandler.sendMessage(message);
                }
            }
            else if (mRgbValue <= RGBMINVALUE ) {
                Log.d(TAG, "exp");

                if (mMaxExposureCompensation != EXPOSURE_NOT_SUPPORT
                        && mCurrentExposureCompensation <  mMaxExposureCompensation   ) { //在范围内的话增加曝光
                    Message message = new Message();
                    message.what = HANDLER_MSG_CODE_EXPOSURE;
                    message.arg1 = ++mCurrentExposureCompensation;
                    mHandler.sendMessage(message);
                }
            }
            else  if (mRgbValue >=RGBMAXVALUE ) {
                Log.d(TAG, "exp");

                if (mMaxExposureCompensation != EXPOSURE_NOT_SUPPORT
                        && mCurrentExposureCompensation >   - mMaxExposureCompensation  ) {  //在范围内的话减小曝光
                    Message message = new Message();
                    message.what = HANDLER_MSG_CODE_EXPOSURE;
                    message.arg1 = --mCurrentExposureCompensation;
                    mHandler.sendMessage(message);
                }

            }
        }   // background/sample located failed
        else if ((int) value.val[3] > 0) {
            Message message = new Message();
            message.what = HANDLER_MSG_CODE_ERROR;
            message.arg2 = (int) value.val[3];
            mHandler.sendMessage(message);
        }
        else if (( mMaxExposureCompensation != EXPOSURE_NOT_SUPPORT )&&(MCOUNTER_NUM < ++mCounter&&mCurrentExposureCompensation!=0)) {

            mCurrentExposureCompensation = 0;
            Message message = new Message();
            message.what = HANDLER_MSG_CODE_EXPOSURE;
            message.arg1 = mCurrentExposureCompensation;
            mHandler.sendMessage(message);
            mCounter = 0;

        }


        return resultMat;
    }


    //    测试用
    public Mat  analysisTest(Bitmap editmap,byte[] data) {

        // Runs LocationProc over the whole bitmap and feeds the detected type back as the hint for
        // the next call; it needs start to have created mtestMat, value and positionPoint.
        Utils.bitmapToMat(editmap,mtestMat);

        resultMat = imageLocation.LocationProc(mtestMat, new Rect(0, 0, mtestMat.width(), mtestMat.height()), true, mPaperType,value,positionPoint,roiMat);
        mPaperType = imageLocation.GetPaperType();

        double errorcode= value.val[3] ;
        return resultMat;
    }

    /**
     * Ovulation, early-pregnancy and MAU strips. Each frame of at least 90 confidence fills one row
     * of attsArray: the colour {H, S, V, L, a, b} at three points across each of the left (test
     * line), right (control line) and white-balance images, 9 x 6 = 54 values. The mOV_NUM-th row
     * hands the rows to the analyzer with the timer status, the paper colour and the type's
     * ordinal, and starts a new collection.
     */
    public void analysisOVImageWeb(Mat leftMat,Mat rightMat,Mat wbMat,
                            PaperType paperType, Mat rawMat,Rect ovRect) {
        // Frames below 90 confidence add nothing and do not advance ovcounter.
        if (imageLocation.GetScore() < CONFIDENCE_HIGH) {
            return;
        }
        // k is the running column in the current row; three images times three points times six
        // values ends at 54.
        int k = 0;
        for (Mat img : new Mat[]{leftMat, rightMat, wbMat}) {
            ArrayList<Point> points = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                // Samples at a quarter, half and three quarters of the width on the middle row;
                // for example, width 40 and height 12 give x 10, 20, 30 at y 6.
                points.add(new Point(img.width() * i / 4.0, img.height() / 2.0));
            }
            for (float[] vals : ovUrineCheck.GetHsvLabVals(points, img)) {
                // A row fits 54 columns only when each sample holds six values; longer samples
                // would make System.arraycopy throw.
                System.arraycopy(vals, 0, attsArray[ovcounter], k, vals.length);
                k += vals.length;
            }
        }
        // With mOV_NUM at 7, the seventh confident frame triggers the report. ovcounter returns to
        // 0 first, so the next frame overwrites row 0 of the array the analyzer just received.
        if (++ovcounter == mOV_NUM) {
            ovcounter = 0;
            Mat mShowMat = imageLocation.GetPaperImg();
            mShowBitmap = Bitmap.createBitmap(mShowMat.width(), mShowMat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mShowMat, mShowBitmap);
            mAnalyzer.handlerOVAndhHCG(mShowBitmap, rawMat, attsArray, mStatus, imageLocation.GetPaperColor(), paperType.ordinal());
        }
    }




    public void analysisImage(Mat rawMat,Mat hsvMat, ArrayList<Point> position,int score,
                              PaperType type,int confidenceScore,UrineCheck  urineCheck) {
        // 11-item strips go to the UdoctorAlgorithm path, which uses neither rawMat nor
        // confidenceScore; every other type, 14i when called from analysis, takes the 14-item
        // path.
        if (type == PaperType.Type_11i) {
            analysisImage11Items(hsvMat,type,position,score,urineCheck);
            return;
        }
        else {
            analysisImage14ItemsWeb(rawMat,hsvMat,type,position,score,confidenceScore,urineCheck);
        }
    }

    public void analysisImage14ItemsWeb(Mat rawMat, Mat hsvMat, PaperType type, ArrayList<Point> position, int score, int confidenceScore, UrineCheck urineCheck) {
        try {
            // A display bitmap is built on every call, including frames then rejected by the
            // confidence check.
            Mat mShowMat = imageLocation.GetPaperImg();
            mShowBitmap = Bitmap.createBitmap(mShowMat.width(), mShowMat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mShowMat, mShowBitmap);

            Log.d(TAG, "add");
            if (confidenceScore < CONFIDENCE_HIGH) {
                return;
            }

            // fCounter counts only confident frames; startTime marks the first frame of a
            // collection for the timing logs.
            ++fCounter;
            if (fCounter == 1){
                startTime = System.currentTimeMillis();
            }
            // Confident frames 1 to 15 are only collected. Frame 16 reports all collected values
            // and starts a new collection.
            if ( fCounter > FCOUNTER_NUM ) {
                long endTime = System.currentTimeMillis();
                Log.d(TAG, "\u6d5c\u65c0\ue0bc\u7ee0\u6941\u7876\u9351\u8679\u7ca8\u93cb\u6ec6\u7e4d\u741b\u5c7e\u6902\u95c2\u8fbe\u7d30 " + (endTime - startTime) + "ms");
                Log.d(TAG, "\u7ed7\ue0ff\u7af4\u5a06\u2033\u757e\u6d63\u5d85\u57cc\u6d5c\u65c0\ue0bc\u7ee0\u6941\u7876\u9351\u8679\u7ca8\u93cb\u6ec6\u7e4d\u741b\u5c7e\u6902\u95c2\u8fbe\u7d30 " + (endTime - startTime0) + "ms");
                System.out.println("\u7ecb\u5b2a\u7c2d\u6769\u612f\ue511\u93c3\u5815\u68ff\u951b\ufffd " + (endTime - startTime) + "ms");
                // This frame's own colours are not sampled; hsvMat here is its roiMat.
                mAnalyzer.handler14items(mShowBitmap,hsvMat,hsvLabResultArray, imageLocation.GetPaperColor());
                fCounter = 0;
                // A new list replaces the old one rather than clearing it, so the list the
                // analyzer received is not changed by later frames.
                hsvLabResultArray = new ArrayList<List<float[]>>();
            } else {
                // Holds one float array per position point; only index 0 of each is read below.
                List<float[]> hsvLabVals = urineCheck.GetHsvLabVals(position,hsvMat);
                Log.d(TAG, "urineAnarly: 14hsvlab"+hsvLabVals.get(0).toString());
                // Only paper colour 2 gets this check, which reads entries 0 to 13. With fewer
                // entries get throws, the catch logs it, and the frame is lost even though
                // fCounter already advanced.
                if (imageLocation.GetPaperColor() == 2) {
                    // sum of relative deviations from the reference values
                    float div = 0.0f;
                    float item = hsvLabVals.get(0)[0];
                    div += (float)Math.abs(item - 83.3875) / 83.3875;
                    item = hsvLabVals.get(1)[0];
                    div += (float)Math.abs(item - 23.45) / 23.45;
                    item = hsvLabVals.get(2)[0];
                    div += (float)Math.abs(item - 22.625) / 22.625;
                    item = hsvLabVals.get(3)[0];
                    div += (float)Math.abs(item - 22.45) / 22.45;
                    item = hsvLabVals.get(4)[0];
                    div += Math.abs(item - 23.0f) / 23.0f;
                    item = hsvLabVals.get(5)[0];
                    div += (float)Math.abs(item - 15.837) / 15.837;

                    item = hsvLabVals.get(6)[0];
                    div += (float)Math.abs(item - 24.625) / 24.625;
                    item = hsvLabVals.get(7)[0];
                    div += (float)Math.abs(item - 21.65) / 21.65;
                    item = hsvLabVals.get(8)[0];
                    div += (float)Math.abs(item - 16.525) / 16.525;

                    item = hsvLabVals.get(9)[0];
                    div += (float)Math.abs(item - 26.25) / 26.25;
                    item = hsvLabVals.get(10)[0];
                    div += (float)Math.abs(item - 21.75) / 21.75;
                    item = hsvLabVals.get(11)[0];
                    div += (float)Math.abs(item - 25.337) / 25.337;

                    item = hsvLabVals.get(12)[0];
                    div += (float)Math.abs(item - 11.962) / 11.962;
                    item = hsvLabVals.get(13)[0];
                    div += (float)Math.abs(item - 94.812) / 94.812;

                    Log.d(TAG, "total : divration:" + div);
                    // A low total posts error 80, but the frame is still collected; for example,
                    // every pad off by 20 percent gives 14 x 0.2 = 2.8, which is under 3.
                    if (div<3) {
                        Message message = new Message();
                        message.what = HANDLER_MSG_CODE_ERROR;
                        message.arg2 = 80;
                        mHandler.sendMessage(message);
                    }
                }

                hsvLabResultArray.add(hsvLabVals);
            }
        } catch (Exception e) {
            // Any exception from bitmap conversion or sampling ends the frame with only this log
            // line.
            Log.d(TAG, "postion error:" + e.getMessage());
        }
    }

    private void analysisImage11Items(Mat hsvMat,PaperType type,ArrayList<Point> position,int score,UrineCheck  urineCheck) {
        // resultOfMat fills the 11 slots; a 14-item algorithm type is also passed, but this path
        // reads only the 11-item confidence and JSON.
        int[] result = new int[11];
        mUdoctorAlgorithm.resultOfMat(hsvMat,type
            ,UdoctorAlgorithm.Udoctor11AlgorithmType.LiuWei11
            , UdoctorAlgorithm.Udoctor14AlgorithmType.MachineLearning14
            ,position,score,result);
        mCondfidence = mUdoctorAlgorithm.get11ItemsConfidence();  // 得到可信度

        JSONObject jsonObj =  mUdoctorAlgorithm.get11ItemsJsonResult(result);
        // On this path the display bitmap comes from the algorithm, not from ImageLocation.
        mShowBitmap = mUdoctorAlgorithm.getPositionMat();

        Message message = new Message();
        // The message is posted only when the algorithm reports a non-zero error code.
        message.what = HANDLER_MSG_CODE_ERROR;
        message.arg2 = mUdoctorAlgorithm.getErrorCode();
        if (message.arg2 != 0) {
            mHandler.sendMessage(message);
        }


        // Before the timeout only results of at least 90 confidence are reported; after it, every
        // frame's result is reported whatever its confidence.
        if (TIME_NORMAL == mStatus) {   // 保持正常，准备展示，了解可信度
            if (mCondfidence >=  CONFIDENCE_HIGH) {
                mAnalyzer.resultOfBitmapAndJson(mShowBitmap,
                    roiMat,jsonObj,mStatus);
            }
        }
        else if (mStatus == TIME_OUT){
            mAnalyzer.resultOfBitmapAndJson(mShowBitmap,
                roiMat,jsonObj,mStatus);
        }
    }

    private void initTimer()
    {
        mTimer = new Timer();
        // The task runs on the Timer's background thread, so it only posts a message, and mStatus
        // then changes on mHandler's thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                    Message message = new Message();
                    message.what = HANDLER_MSG_CODE_TIMER;
                    mHandler.sendMessage(message);
            }
        };
        // Error and exposure messages call into mAnalyzer, so setImageAnalyzer must be called
        // before the first such message is handled.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == HANDLER_MSG_CODE_TIMER ) {
                    mStatus = TIME_OUT;  // time out, 准备展示
                }
                else if (HANDLER_MSG_CODE_ERROR == msg.what) {
                    // arg2 carries the code: a location code, PIC_CLEAR, 80, or the algorithm's
                    // error code.
                    mAnalyzer.handlerMessage(mStatus, msg.arg2);
                }
                else if (HANDLER_MSG_CODE_EXPOSURE == msg.what) {
                    // arg1 is the new absolute exposure step, not a change by one.
                    mAnalyzer.setExposureCompensationCompensation(msg.arg1);
                }
            }
        };
    }

    /**
     * handlerMessage and setExposureCompensationCompensation run on mHandler's thread, while the
     * other three callbacks run directly on the thread that called analysis.
     */
    public interface ImageAnalyzer {
        void resultOfBitmapAndJson(Bitmap bitmap, Mat mat, JSONObject jsonObject, int status);
        void handlerMessage(int status, int error);
        void handler14items(Bitmap mShowBitmap, Mat originMat, List<List<float[]>> hsvLabVals, int paperColor);
        void setExposureCompensationCompensation(int exposureCompensation);
        void handlerOVAndhHCG(Bitmap showBitmap, Mat newSourceMat,float attsArray[][] ,int status,int paperColor,int type);

    }

}

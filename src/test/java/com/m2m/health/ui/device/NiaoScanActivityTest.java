/*
 * Drives the urine strip scan screen through Robolectric with camera frames drawn by OpenCV.
 * AlvorioCameraView.setScene sets the picture each delivered frame is made from, and
 * CodeUtils.mPermissionsModle holds the state a licence check leaves. Tests open the screen with
 * an action and the extras MainActivity passes, press scan_start, deliver frames, then check
 * prompts, exposure, countdowns, dialogs and the scans the backend records. tearDown destroys
 * every opened screen before clearing both static settings, so no test inherits another's scene or
 * permissions. The last test drives ControlStrategy without a screen.
 */
package com.m2m.health.ui.device;

import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvorio.ControlStrategy;
import com.alvorio.ImageLocation;
import com.alvorio.UrineCheck;
import com.alvorio.core.CvType;
import com.alvorio.core.Mat;
import com.alvorio.core.Rect;
import com.m2m.health.R;
import com.m2m.health.http.HttpTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import alvorio.sdk.AlvorioCameraView;
import alvorio.sdk.CodeUtils;
import backend.BackendServer;

/**
 * The strip scan screen as the page starts it, fed pictures of strips drawn here: a white strip
 * with coloured pads (or test lines) across the scan band of a 480x800 portrait picture.
 */
@RunWith(RobolectricTestRunner.class)
public class NiaoScanActivityTest {
    /**
     * One colour per pad, 14 in all. picture draws the first marks entries in order, so marks must
     * not exceed 14. scan14ItemsUploadsTheResult checks each pad's V against the largest of its
     * three values.
     */
    private static final double[][] PADS = {{230, 190, 90}, {200, 120, 60}, {150, 200, 90}, {90, 160, 200},
            {200, 90, 140}, {240, 150, 60}, {120, 120, 200}, {180, 220, 120}, {220, 110, 110}, {100, 190, 160},
            {160, 100, 60}, {210, 200, 60}, {130, 80, 160}, {60, 140, 90}};
    private BackendServer server;
    /**
     * Every screen a test opened, so tearDown can destroy each one.
     * otherStripTypesRunTheirOwnPaths opens two.
     */
    private final List<ActivityController<NiaoScanActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        server = HttpTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        for (ActivityController<NiaoScanActivity> c : controllers) {
            c.pause().stop().destroy();
        }
        HttpTestSupport.stopBackend(server);
        CodeUtils.mPermissionsModle = null;
        AlvorioCameraView.setScene(null);
    }

    /** Background grey bg, a strip of grey strip from x0 to x1 (none if 0), marks of the given width and pitch. */
    private static Mat picture(double bg, double strip, int x0, int x1, int marks, int width, int pitch) {
        // 800 rows by 480 columns gives a portrait picture 480 wide, with four channels and alpha
        // 255.
        Mat m = new Mat(800, 480, CvType.CV_8UC4);
        m.setTo(new Scalar(bg, bg, bg, 255));
        if (strip > 0) {
            // The strip band covers rows 205 to 234 (30 rows) and columns x0 to x1 − 1, since
            // rectangle includes both corner points.
            Imgproc.rectangle(m, new Point(x0, 205), new Point(x1 - 1, 234), new Scalar(strip, strip, strip, 255), -1);
        }
        for (int i = 0; i < marks; i++) {
            double[] c = PADS[i];
            // Marks sit three rows inside the band, rows 208 to 231, starting at x 60 and moving
            // by pitch. With strip14's width 18 and pitch 24, pad 0 covers x 60–77 and pad 13
            // covers x 372–389, inside the strip's 40–439.
            Imgproc.rectangle(m, new Point(60 + i * pitch, 208), new Point(60 + i * pitch + width - 1, 231),
                    new Scalar(c[0], c[1], c[2], 255), -1);
        }
        return m;
    }

    private static Mat strip14() {
        // Background grey 190, strip 250, and 14 pads of width 18 every 24 pixels.
        return picture(190, 250, 40, 440, 14, 18, 24);
    }

    /** The intent MainActivity.JsToBrowser.goService builds ("alvorio-paper" gives action "2"). */
    private NiaoScanActivity open(String action) {
        // org_id and account_sn come back in uploads as thirdOrgId and thirdUserId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NiaoScanActivity.class).setAction(action)
                .putExtra("org_id", "301").putExtra("account_sn", "M2M000001");
        ActivityController<NiaoScanActivity> c = Robolectric.buildActivity(NiaoScanActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static AlvorioCameraView camera(NiaoScanActivity activity) {
        return activity.findViewById(R.id.opencvCameraView);
    }

    private static String text(NiaoScanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** One camera frame, then the messages it posted; returns the blue of the shown frame's corner. */
    private static double frame(AlvorioCameraView camera) {
        // deliverFrame returns the frame as shown. The idle then runs the messages its analysis
        // posted, so prompts are current when checked.
        Mat shown = camera.deliverFrame();
        shadowOf(Looper.getMainLooper()).idle();
        // Pixel (10, 10) lies outside the strip band. On a grey background all channels are equal,
        // so index 2 tracks the background brightness as exposure changes it.
        return shown.get(10, 10)[2];
    }

    @Test
    public void scan14ItemsUploadsTheResult() throws Exception {
        // The state a passed licence check leaves: the 14-item strip allowed.
        CodeUtils.PermissionsModle model = new CodeUtils.PermissionsModle();
        // type_14 set to 1 allows the 14-item strip.
        model.type_14 = 1;
        CodeUtils.mPermissionsModle = model;
        AlvorioCameraView.setScene(strip14());
        NiaoScanActivity activity = open("2");
        AlvorioCameraView camera = camera(activity);
        // No frame is delivered before scan_start.
        assertNull(camera.deliverFrame());

        activity.findViewById(R.id.scan_start).performClick();
        // 16 frames are accepted, and the upload below holds 15 of them.
        for (int i = 0; i < 16; i++) {
            assertNotNull(camera.deliverFrame());
        }
        await(() -> "结果上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // Once the screen is finishing, the camera delivers no more frames.
        assertNull(camera.deliverFrame());

        assertEquals(1, server.niaoScans().size());
        Map<String, Object> scan = server.niaoScans().get(0);
        // Numbers in the recorded JSON come back as doubles, so type 2 is compared as 2.0, and the
        // other numeric fields likewise.
        assertEquals(2.0, scan.get("type"));
        assertEquals(0.0, scan.get("isnegative"));
        assertEquals(2.0, ((Map<?, ?>) scan.get("extend")).get("color_14i"));
        assertEquals("301", scan.get("thirdOrgId"));
        assertEquals("M2M000001", scan.get("thirdUserId"));
        List<?> frames = (List<?>) scan.get("data");
        // The upload has 15 frames, each with 14 pads of 6 values.
        assertEquals(15, frames.size());
        for (Object f : frames) {
            assertEquals(14, ((List<?>) f).size());
            for (int pad = 0; pad < 14; pad++) {
                List<?> hsvLab = (List<?>) ((List<?>) f).get(pad);
                assertEquals(6, hsvLab.size());
                // V is the pad's largest channel
                double[] c = PADS[pad];
                // Index 2 is HSV's V, the largest channel, within 0.5. For example, pad 0 (230,
                // 190, 90) gives 230.
                assertEquals(Math.max(c[0], Math.max(c[1], c[2])), (Double) hsvLab.get(2), 0.5);
            }
        }
    }

    @Test
    public void withoutPermissionModelTheStripIsRefused() {
        // With no permission model set, the same strip and 16 frames end in a refusal dialog
        // instead of an upload.
        AlvorioCameraView.setScene(strip14());
        NiaoScanActivity activity = open("2");
        AlvorioCameraView camera = camera(activity);
        activity.findViewById(R.id.scan_start).performClick();
        for (int i = 0; i < 16; i++) {
            camera.deliverFrame();
        }
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不支持该试纸!", shadowOf(dialog).getMessage().toString());
        // Frames stop as soon as the dialog is shown.
        assertNull(camera.deliverFrame());
        // The positive button finishes the screen, and nothing is uploaded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(server.niaoScans().isEmpty());
    }

    @Test
    public void promptsFollowThePictureAndTheTilt() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The orientation sensor is added before open so that it exists when the screen starts.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        AlvorioCameraView.setScene(strip14());
        NiaoScanActivity activity = open("2");
        AlvorioCameraView camera = camera(activity);
        activity.findViewById(R.id.scan_start).performClick();

        Mat blurred = new Mat();
        // A 15x15 Gaussian blur with sigma 5 softens every edge, which should bring up the clarity
        // prompt.
        Imgproc.GaussianBlur(strip14(), blurred, new Size(15, 15), 5);
        AlvorioCameraView.setScene(blurred);
        frame(camera);
        assertEquals("请确保图像清晰", text(activity, R.id.MessageTextView));

        Mat coloured = strip14();
        // Everything above row 205 and below row 234 is painted a non-grey colour. The strip band
        // is left untouched, isolating the background prompt.
        Imgproc.rectangle(coloured, new Point(0, 0), new Point(479, 204), new Scalar(150, 190, 240, 255), -1);
        Imgproc.rectangle(coloured, new Point(0, 235), new Point(479, 799), new Scalar(150, 190, 240, 255), -1);
        AlvorioCameraView.setScene(coloured);
        frame(camera);
        assertEquals("请放在白色背景上扫描", text(activity, R.id.MessageTextView));

        Mat shadow = strip14();
        // Only the right half, x 240 to 479, is darkened to 110 outside the band, against 190 on
        // the left. This uneven light gives the lighting prompt.
        Imgproc.rectangle(shadow, new Point(240, 0), new Point(479, 204), new Scalar(110, 110, 110, 255), -1);
        Imgproc.rectangle(shadow, new Point(240, 235), new Point(479, 799), new Scalar(110, 110, 110, 255), -1);
        AlvorioCameraView.setScene(shadow);
        frame(camera);
        assertEquals("请在光线适宜、浅色背景上扫描", text(activity, R.id.MessageTextView));

        // A strip from 0 to 480 fills the full width, so neither end is visible.
        AlvorioCameraView.setScene(picture(190, 250, 0, 480, 14, 18, 24));
        frame(camera);
        assertEquals("试纸条两端要完整扫描", text(activity, R.id.MessageTextView));

        // A roll of 30 in the orientation event's third value.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[]{0, 0, 30}).build());
        // The message changes on the sensor event alone, with no frame in between. The expected
        // text ends with a space.
        assertEquals("请将手机保持水平方向 ", text(activity, R.id.MessageTextView));
    }

    @Test
    public void exposureStepsWithinBoundsAndResets() {
        // A white strip on a dark table: exposure goes up a step a frame, to the camera's 4 steps.
        AlvorioCameraView.setScene(picture(20, 200, 40, 440, 14, 18, 24));
        NiaoScanActivity activity = open("2");
        AlvorioCameraView camera = camera(activity);
        activity.findViewById(R.id.scan_start).performClick();
        List<Double> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            shown.add(frame(camera));
        }
        // Each step multiplies the corner brightness by about 1.41, giving 20 → 28 → 40 → 57 → 80,
        // and it stays at 80 after the fourth step.
        assertEquals(List.of(20.0, 28.0, 40.0, 57.0, 80.0, 80.0), shown);
        assertEquals("请确保图像清晰，在光线适宜、浅色背景上扫描", text(activity, R.id.MessageTextView));

        // No strip found: on the 51st such frame exposure goes back to 0.
        AlvorioCameraView.setScene(picture(20, 0, 0, 0, 0, 0, 0));
        for (int i = 0; i < 50; i++) {
            // Each of the first 50 strip-less frames keeps exposure at 80.
            assertEquals(80.0, frame(camera), 0);
        }
        // The 51st frame triggers the reset but is not checked. The reset shows on the next frame
        // as 20, the unadjusted background.
        frame(camera);
        assertEquals(20.0, frame(camera), 0);

        // A background of 254 is too bright: one step down, and the strip is then analysed.
        AlvorioCameraView.setScene(picture(254, 255, 40, 440, 14, 18, 24));
        // The first frame at exposure 0 shows 254. One step down then gives 180 ≈ 254 / 1.41,
        // which holds once the strip is found.
        assertEquals(254.0, frame(camera), 0);
        assertEquals(180.0, frame(camera), 0);
        assertEquals(180.0, frame(camera), 0);
    }

    @Test
    public void countdownButtonsAndBestTimeDialog() {
        AlvorioCameraView.setScene(strip14());
        NiaoScanActivity activity = open("2");
        AlvorioCameraView camera = camera(activity);
        // Shows 59 on open and drops by one per second of Looper time.
        assertEquals("59", text(activity, R.id.timeTextView));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("58", text(activity, R.id.timeTextView));
        // onKeyDown returns true for HOME, so the key is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));

        // The countdown's end starts the scan as scan_start does.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // At the end of the countdown the camera is shown, scan_start is hidden and frames are
        // delivered.
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scan_start).getVisibility());
        assertNotNull(camera.deliverFrame());

        // The best detection time (60 s for action 2) ends in a dialog; continuing only closes it.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("本次最佳检测时间已结束"));
        // The negative button closes the dialog without finishing the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // scan_restart hides the camera and counts down again.
        activity.findViewById(R.id.scan_restart).performClick();
        // Restart shows 60, not 59 as on open, and delivers no frames until the new countdown
        // ends.
        assertEquals("60", text(activity, R.id.timeTextView));
        assertNull(camera.deliverFrame());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("58", text(activity, R.id.timeTextView));

        // scan_left finishes the screen.
        activity.findViewById(R.id.scan_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherStripTypesRunTheirOwnPaths() throws Exception {
        // Action 3, ovulation: 10 minutes' countdown; a strip with test and control lines gives 7
        // frames of 54 colour values to handlerOVAndhHCG, which ends the scan and uploads them.
        ShadowLog.clear();
        // Two marks 4 pixels wide and 40 apart, at x 60–63 and 100–103, act as the lines.
        AlvorioCameraView.setScene(picture(190, 250, 40, 440, 2, 4, 40));
        NiaoScanActivity activity = open("3");
        // Action 3 shows 599 on open, a ten-minute countdown.
        assertEquals("599", text(activity, R.id.timeTextView));
        AlvorioCameraView camera = camera(activity);
        activity.findViewById(R.id.scan_start).performClick();
        for (int i = 0; i < 7; i++) {
            assertNotNull(camera.deliverFrame());
        }
        // After seven frames the scan has ended by itself, so the eighth is null.
        assertNull(camera.deliverFrame());
        await(() -> server.niaoScans().size() == 1);
        Map<String, Object> scan = server.niaoScans().get(0);
        assertEquals(3.0, scan.get("type"));
        assertEquals(1.0, scan.get("papertype"));
        assertEquals("M2M000001", scan.get("thirdUserId"));
        List<?> rows = (List<?>) scan.get("data");
        assertEquals(7, rows.size());
        // Row 6, the last of the seven, is checked for its 54 values.
        assertEquals(54, ((List<?>) rows.get(6)).size());
        await(() -> "结果上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());

        // Action 1, 11 items: graded frame by frame without a fault; the screen keeps scanning.
        AlvorioCameraView.setScene(picture(190, 250, 40, 440, 11, 18, 24));
        NiaoScanActivity eleven = open("1");
        AlvorioCameraView camera11 = camera(eleven);
        eleven.findViewById(R.id.scan_start).performClick();
        for (int i = 0; i < 20; i++) {
            assertNotNull(camera11.deliverFrame());
        }
        // After 20 accepted frames the 11-item screen has neither finished nor uploaded.
        assertFalse(eleven.isFinishing());
        assertEquals("请将试纸放在浅色背景上，对准扫描框", text(eleven, R.id.MessageTextView));
        // Every opencv-tag message logged since the clear must not contain "error".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("opencv")) {
            assertFalse(item.msg, item.msg.contains("error"));
        }
    }

    @Test
    public void strategyStartsANewCollectionAfterEachReport() {
        List<Integer> reports = new ArrayList<>();
        ControlStrategy strategy = new ControlStrategy();
        // Only handler14items records anything: the number of frames in each report.
        strategy.setImageAnalyzer(new ControlStrategy.ImageAnalyzer() {
            public void resultOfBitmapAndJson(Bitmap bitmap, com.alvorio.core.Mat mat, JSONObject json, int status) {
            }

            public void handlerMessage(int status, int error) {
            }

            public void handler14items(Bitmap bitmap, com.alvorio.core.Mat mat, List<List<float[]>> values, int colour) {
                reports.add(values.size());
            }

            public void setExposureCompensationCompensation(int value) {
            }

            public void handlerOVAndhHCG(Bitmap bitmap, com.alvorio.core.Mat mat, float[][] data, int status, int paperColor, int type) {
            }
        });
        // The roi covers x 24–455 and y 160–279, which contains the strip band at rows 205–234 and
        // x 40–439.
        Rect roi = new Rect(24, 160, 432, 120);
        strategy.start(roi);
        Mat frame = strip14();
        for (int i = 0; i < 32; i++) {
            // A fresh UrineCheck and the 14-item paper type are passed on every call.
            strategy.analysis(frame, roi, ImageLocation.PaperType.Type_14i, new UrineCheck());
        }
        strategy.stop();
        // 32 analyses of the same frame give two reports of 15 frames each, so a new collection
        // starts after each report.
        assertEquals(List.of(15, 15), reports);
    }
}

// Stand-in for the vendor's camera view (alvorio.sdk.AlvorioCameraView, after OpenCV's
// JavaCameraView plus exposure calls), which no registry serves. No camera can be had here: the
// camera "sees" the scene set with setScene, a portrait RGBA picture as the user would see it.
// Each deliverFrame is one frame of the camera worker: the scene in the sensor's landscape
// orientation (a quarter turn counter-clockwise, which the screen turns back), brightened or
// darkened by the exposure compensation (0.5 EV a step, at most 4 steps either way). Without a
// scene there is no camera and the view never starts.
package alvorio.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.alvorio.core.Mat;

import org.opencv.core.Core;
import org.opencv.core.Scalar;

public class AlvorioCameraView extends AlvorioCameraBridgeViewBase {
    private static final int MAX_EXPOSURE_COMPENSATION = 4;
    private static final double EXPOSURE_COMPENSATION_STEP = 0.5;
    private static Mat scene;

    private final Mat frame = new Mat();
    private int exposureCompensation;
    private boolean cameraOpen;

    public AlvorioCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What is in front of the camera: a portrait CV_8UC4 RGBA picture, or null for no camera. */
    public static void setScene(Mat portraitRgba) {
        scene = portraitRgba;
    }

    @Override
    protected boolean connectCamera() {
        cameraOpen = scene != null;
        return cameraOpen;
    }

    @Override
    protected void disconnectCamera() {
        releaseCamera();
    }

    public void releaseCamera() {
        cameraOpen = false;
    }

    @Override
    protected int getFrameWidth() {
        return scene.cols();
    }

    @Override
    protected int getFrameHeight() {
        return scene.rows();
    }

    public int getMaxExposureCompensation() {
        return MAX_EXPOSURE_COMPENSATION;
    }

    public void setExposureCompensation(int value) {
        exposureCompensation = Math.max(-MAX_EXPOSURE_COMPENSATION, Math.min(MAX_EXPOSURE_COMPENSATION, value));
    }

    /**
     * Hands one frame to the listener and returns what it gives back to draw; null when the
     * camera is not running (not started, released, or no scene). The frame Mat is reused, as the
     * camera's frame buffer is.
     */
    public Mat deliverFrame() {
        if (!isStarted() || !cameraOpen || scene == null || mListener == null) {
            return null;
        }
        Core.rotate(scene, frame, Core.ROTATE_90_COUNTERCLOCKWISE);
        double gain = Math.pow(2, exposureCompensation * EXPOSURE_COMPENSATION_STEP);
        Core.multiply(frame, new Scalar(gain, gain, gain, 1), frame);
        return mListener.onCameraFrame(() -> frame);
    }
}

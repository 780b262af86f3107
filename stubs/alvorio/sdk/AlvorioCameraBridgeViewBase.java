// Stand-in for the camera view base of the vendor's camera SDK (alvorio.sdk), which no registry
// serves; it follows OpenCV's CameraBridgeViewBase. The camera runs while the view is enabled,
// visible (its surface exists) and a camera can be opened; the listener hears when it starts and
// stops, and gets each frame.
package alvorio.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.alvorio.core.Mat;

public abstract class AlvorioCameraBridgeViewBase extends SurfaceView {

    public interface AlvorioCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        /** Returns the Mat to draw on the view. */
        Mat onCameraFrame(AlvorioCameraViewFrame inputFrame);
    }

    public interface AlvorioCameraViewFrame {
        Mat rgba();
    }

    protected AlvorioCameraViewListener2 mListener;
    protected int mCameraIndex;
    private boolean mEnabled;
    private boolean mStarted;

    public AlvorioCameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlvorioCameraViewListener(AlvorioCameraViewListener2 listener) {
        mListener = listener;
    }

    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public void enableView() {
        mEnabled = true;
        checkCurrentState();
    }

    public void disableView() {
        mEnabled = false;
        checkCurrentState();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        checkCurrentState();
    }

    private void checkCurrentState() {
        boolean run = mEnabled && getVisibility() == VISIBLE;
        if (run && !mStarted && connectCamera()) {
            mStarted = true;
            if (mListener != null) {
                mListener.onCameraViewStarted(getFrameWidth(), getFrameHeight());
            }
        } else if (!run && mStarted) {
            mStarted = false;
            disconnectCamera();
            if (mListener != null) {
                mListener.onCameraViewStopped();
            }
        }
    }

    protected boolean isStarted() {
        return mStarted;
    }

    /** Opens the camera; false when there is none. */
    protected abstract boolean connectCamera();

    protected abstract void disconnectCamera();

    protected abstract int getFrameWidth();

    protected abstract int getFrameHeight();
}

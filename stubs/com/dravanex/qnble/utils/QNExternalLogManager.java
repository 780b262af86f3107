// Stand-in for the scale SDK's device-link layer (log hand-off; Bluetooth hardware and the vendor's
// device library can't be had): passes the device layer's log lines to the listener the app set.
package com.dravanex.qnble.utils;

public final class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();
    private volatile QNExternalLogListener listener;

    public interface QNExternalLogListener {
        void onLog(String log);
    }

    private QNExternalLogManager() {
    }

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    public void setQnExternalLogListener(QNExternalLogListener listener) {
        this.listener = listener;
    }

    public void log(String log) {
        QNExternalLogListener current = listener;
        if (current != null) {
            current.onLog(log);
        }
    }
}

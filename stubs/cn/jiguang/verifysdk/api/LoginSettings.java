// Stand-in for JVerification (cn.jiguang.verifysdk.api), not served by any registry. One-click
// sign-in needs a carrier network and the vendor's service, neither of which can be had here.
// Settings of one loginAuth call. Only the members this app calls.
package cn.jiguang.verifysdk.api;

public class LoginSettings {

    private boolean autoFinish;
    private int timeout;
    private AuthPageEventListener authPageEventListener;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAuthPageEventListener(AuthPageEventListener authPageEventListener) {
        this.authPageEventListener = authPageEventListener;
    }
}

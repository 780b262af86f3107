// Stand-in for JVerification (cn.jiguang.verifysdk.api), not served by any registry. One-click
// sign-in needs a carrier network and the vendor's service, neither of which can be had here.
// Only the members this app calls.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}

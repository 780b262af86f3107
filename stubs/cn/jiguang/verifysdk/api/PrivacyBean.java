// Stand-in for JVerification (cn.jiguang.verifysdk.api), not served by any registry. One-click
// sign-in needs a carrier network and the vendor's service, neither of which can be had here.
// An agreement shown on the authorization page. Only the members this app calls.
package cn.jiguang.verifysdk.api;

public class PrivacyBean {

    private final String name;
    private final String url;
    private final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }
}

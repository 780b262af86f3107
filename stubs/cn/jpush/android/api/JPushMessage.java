// Stand-in for JPush/JCore (cn.jpush.android.api.JPushMessage), not served by any registry.
// The result of an alias, tag or mobile-number request. Only the getters this app calls.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {

    private int sequence;
    private String alias;
    private Set<String> tags;
    private String checkTag;
    private String mobileNumber;

    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}

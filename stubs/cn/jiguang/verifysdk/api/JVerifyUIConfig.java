// Stand-in for JVerification (cn.jiguang.verifysdk.api), not served by any registry. One-click
// sign-in needs a carrier network and the vendor's service, neither of which can be had here.
// The look of the authorization page; this stand-in never shows the page, so the values are only
// kept. Only the members this app calls.
package cn.jiguang.verifysdk.api;

import android.widget.Toast;

import java.util.List;

/**
 * The Builder creates one JVerifyUIConfig when it is constructed, and each setter writes straight
 * into that object. build() hands back that same object rather than a copy, so a setter called on
 * the Builder after build() also changes the config already returned. Calling build() twice gives
 * the same instance both times.
 */
public class JVerifyUIConfig {

    private boolean statusBarColorWithNav;
    private int navColor;
    private boolean navTransparent;
    private String navText;
    private int navTextColor;
    private int logoWidth;
    private int logoHeight;
    private int logoOffsetY;
    private int numberColor;
    private int numberSize;
    private int numFieldOffsetY;
    private int sloganTextColor;
    private int sloganOffsetY;
    private String logBtnText;
    private int logBtnTextColor;
    private String logBtnImgPath;
    private int logBtnOffsetY;
    private List<PrivacyBean> privacyNameAndUrlBeanList;
    private boolean privacyWithBookTitleMark;
    private boolean privacyTextCenterGravity;
    private boolean privacyState;
    private boolean hintToastEnabled;
    private Toast hintToast;
    private int privacyCheckboxSize;
    private int privacyMarginL;
    private int privacyMarginR;
    private int privacyMarginB;

    private JVerifyUIConfig() {
    }

    public static class Builder {

        private final JVerifyUIConfig config = new JVerifyUIConfig();

        public Builder setStatusBarColorWithNav(boolean statusBarColorWithNav) {
            config.statusBarColorWithNav = statusBarColorWithNav;
            return this;
        }

        public Builder setNavColor(int navColor) {
            config.navColor = navColor;
            return this;
        }

        public Builder setNavTransparent(boolean navTransparent) {
            config.navTransparent = navTransparent;
            return this;
        }

        public Builder setNavText(String navText) {
            config.navText = navText;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            config.navTextColor = navTextColor;
            return this;
        }

        public Builder setLogoWidth(int logoWidth) {
            config.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            config.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoOffsetY(int logoOffsetY) {
            config.logoOffsetY = logoOffsetY;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            config.numberColor = numberColor;
            return this;
        }

        public Builder setNumberSize(int numberSize) {
            config.numberSize = numberSize;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            config.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            config.sloganTextColor = sloganTextColor;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            config.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            config.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            config.logBtnTextColor = logBtnTextColor;
            return this;
        }

        public Builder setLogBtnImgPath(String logBtnImgPath) {
            config.logBtnImgPath = logBtnImgPath;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            config.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> privacyNameAndUrlBeanList) {
            config.privacyNameAndUrlBeanList = privacyNameAndUrlBeanList;
            return this;
        }

        public Builder setPrivacyWithBookTitleMark(boolean privacyWithBookTitleMark) {
            config.privacyWithBookTitleMark = privacyWithBookTitleMark;
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean privacyTextCenterGravity) {
            config.privacyTextCenterGravity = privacyTextCenterGravity;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            config.privacyState = privacyState;
            return this;
        }

        public Builder enableHintToast(boolean enable, Toast toast) {
            config.hintToastEnabled = enable;
            config.hintToast = toast;
            return this;
        }

        public Builder setPrivacyCheckboxSize(int privacyCheckboxSize) {
            config.privacyCheckboxSize = privacyCheckboxSize;
            return this;
        }

        public Builder setPrivacyMarginL(int privacyMarginL) {
            config.privacyMarginL = privacyMarginL;
            return this;
        }

        public Builder setPrivacyMarginR(int privacyMarginR) {
            config.privacyMarginR = privacyMarginR;
            return this;
        }

        public Builder setPrivacyMarginB(int privacyMarginB) {
            config.privacyMarginB = privacyMarginB;
            return this;
        }

        public JVerifyUIConfig build() {
            return config;
        }
    }
}

// Stand-in for the Aliyun phone-number auth SDK (see PhoneNumberAuthHelper.java): the look of the
// auth page, kept by name as the builder receives it (the last value set wins).
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder set(String name, Object... value) {
            values.put(name, value.length == 1 ? value[0] : Arrays.asList(value));
            return this;
        }

        public Builder setPrivacyBefore(String value) { return set("privacyBefore", value); }
        public Builder setPrivacyEnd(String value) { return set("privacyEnd", value); }
        public Builder setAppPrivacyOne(String a, String b) { return set("appPrivacyOne", a, b); }
        public Builder setAppPrivacyTwo(String a, String b) { return set("appPrivacyTwo", a, b); }
        public Builder setAppPrivacyColor(int a, int b) { return set("appPrivacyColor", a, b); }
        public Builder setPrivacyTextSizeDp(int value) { return set("privacyTextSizeDp", value); }
        public Builder setPrivacyState(boolean value) { return set("privacyState", value); }
        public Builder setStatusBarColor(int value) { return set("statusBarColor", value); }
        public Builder setNavHidden(boolean value) { return set("navHidden", value); }
        public Builder setLogoHidden(boolean value) { return set("logoHidden", value); }
        public Builder setLightColor(boolean value) { return set("lightColor", value); }
        public Builder setSloganHidden(boolean value) { return set("sloganHidden", value); }
        public Builder setSwitchAccHidden(boolean value) { return set("switchAccHidden", value); }
        public Builder setSwitchAccText(String value) { return set("switchAccText", value); }
        public Builder setSwitchAccTextColor(int value) { return set("switchAccTextColor", value); }
        public Builder setSwitchAccTextSizeDp(int value) { return set("switchAccTextSizeDp", value); }
        public Builder setWebNavTextSizeDp(int value) { return set("webNavTextSizeDp", value); }
        public Builder setLogBtnHeight(int value) { return set("logBtnHeight", value); }
        public Builder setLogBtnTextColor(int value) { return set("logBtnTextColor", value); }
        public Builder setLogBtnText(String value) { return set("logBtnText", value); }
        public Builder setLogBtnBackgroundDrawable(Drawable value) { return set("logBtnBackgroundDrawable", value); }
        public Builder setNumberSizeDp(int value) { return set("numberSizeDp", value); }
        public Builder setNumberColor(int value) { return set("numberColor", value); }
        public Builder setCheckboxHidden(boolean value) { return set("checkboxHidden", value); }
        public Builder setLogBtnToastHidden(boolean value) { return set("logBtnToastHidden", value); }
        public Builder setAuthPageActIn(String a, String b) { return set("authPageActIn", a, b); }
        public Builder setAuthPageActOut(String a, String b) { return set("authPageActOut", a, b); }
        public Builder setVendorPrivacyPrefix(String value) { return set("vendorPrivacyPrefix", value); }
        public Builder setVendorPrivacySuffix(String value) { return set("vendorPrivacySuffix", value); }
        public Builder setNumFieldOffsetY(int value) { return set("numFieldOffsetY", value); }
        public Builder setLogBtnOffsetY(int value) { return set("logBtnOffsetY", value); }
        public Builder setSwitchOffsetY(int value) { return set("switchOffsetY", value); }
        public Builder setScreenOrientation(int value) { return set("screenOrientation", value); }
        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}

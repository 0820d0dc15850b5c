// Stand-in for the Aliyun phone-number auth SDK (see PhoneNumberAuthHelper.java): its logging.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private boolean loggerEnabled;

    public void setLoggerEnable(boolean enabled) {
        loggerEnabled = enabled;
    }
}

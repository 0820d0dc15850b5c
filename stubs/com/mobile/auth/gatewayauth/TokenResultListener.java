// Stand-in for the Aliyun phone-number auth SDK (see PhoneNumberAuthHelper.java): the results of
// a token request, as JSON with "code" and "msg".
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}

// Stand-in for the Aliyun phone-number auth SDK (see PhoneNumberAuthHelper.java): taps on the
// auth page's own controls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}

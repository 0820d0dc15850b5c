// Stand-in for the Aliyun phone-number auth SDK (see ../PhoneNumberAuthHelper.java): wires the
// views of a custom auth-page layout once it is inflated.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}

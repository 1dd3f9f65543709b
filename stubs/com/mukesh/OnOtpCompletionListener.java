// Stand-in for android-otpview-pinview (mukeshsolanki): com.mukesh.OnOtpCompletionListener.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}

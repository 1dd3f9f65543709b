// Stand-in for android-otpview-pinview (mukeshsolanki): com.mukesh.OtpView.
// A plain EditText for a code of itemCount digits (layout attribute app:itemCount, default 4). Input is
// capped at itemCount characters, and the completion listener is called each time the text reaches
// that length, whether typed or set.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {
    private int itemCount = 4;
    private OnOtpCompletionListener listener;

    public OtpView(Context context) {
        super(context);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads itemCount by its raw attribute name in any namespace, rather than through styled
        // attributes as the library does.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("itemCount".equals(attrs.getAttributeName(i))) {
                itemCount = attrs.getAttributeIntValue(i, itemCount);
            }
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null && text.length() == itemCount) {
            listener.onOtpCompleted(text.toString());
        }
    }
}

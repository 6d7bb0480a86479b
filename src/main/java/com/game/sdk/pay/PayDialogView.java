package com.game.sdk.pay;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.game.sdk.domain.OnPaymentListener;

// Filled by the issue "Payment: PayDialogView".
public class PayDialogView extends FrameLayout {
    public static OnPaymentListener paymentListener;

    public PayDialogView(Context context) {
        super(context);
    }

    public void setBundle(Bundle bundle) {
    }
}

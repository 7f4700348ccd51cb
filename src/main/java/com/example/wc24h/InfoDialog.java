package com.example.wc24h;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows one message from the string resources with an OK button that closes it.
 */
class InfoDialog extends AlertDialog {
    InfoDialog(Context context, int messageId) {
        super(context);
        setMessage(context.getString(messageId));
        setButton(BUTTON_POSITIVE, context.getString(R.string.OK), (DialogInterface.OnClickListener) null);
    }
}

/*
 * Builds a dialog with no title that the user cannot cancel, using a fixed layout that shows one
 * message. The constructor is private, so Builder.create is the only way to get one.
 */
package com.aldatra.mobilesdk.uilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.aldatra.mobilesdk.uilib.R;

/**
 * 模态等待框, 显示一段提示文字.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // Window features must be requested before the content is set, so this call has to
            // come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ui_loading_dialog);
            ((TextView) dialog.findViewById(R.id.ui_loading_message)).setText(message);
            // The back key will not dismiss the dialog; the caller has to dismiss it.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}

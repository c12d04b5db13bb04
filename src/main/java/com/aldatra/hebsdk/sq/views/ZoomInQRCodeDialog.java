/*
 * Full-screen dialog that shows a QR code bitmap over its owner activity and closes on a tap
 * anywhere. The constructor binds it to an Activity, onCreate builds and sizes the window, and
 * setImage fills the image view that onCreate looks up.
 */
package com.aldatra.hebsdk.sq.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aldatra.hebsdk.sq.R;

public class ZoomInQRCodeDialog extends Dialog {

    private Activity activity;
    private ImageView codeImageView;

    public ZoomInQRCodeDialog(@NonNull Context context) {
        super(context, R.style.full_screen_dialog);
        // The cast requires an Activity as context; any other Context throws ClassCastException.
        activity = (Activity) context;
        this.setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, so the title is removed before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View view = LayoutInflater.from(activity).inflate(R.layout.j_dialog_qrcode, null);
        this.setContentView(view);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Matching the display size makes the content view, and with it the tap-to-dismiss
        // listener, cover the whole screen.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        codeImageView = findViewById(R.id.j_qrcode_img);
    }

    /**
     * codeImageView is assigned only in onCreate, so this works only after show() has created the
     * dialog; called earlier it throws NullPointerException.
     */
    public void setImage(Bitmap bitmap) {
        codeImageView.setImageBitmap(bitmap);
    }

}

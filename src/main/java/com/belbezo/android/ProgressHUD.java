/*
 * Builds and shows a modal progress dialog in one call. show inflates the layout and hides the
 * message view when there is no text. It starts the spinner's frame animation only for
 * indeterminate use, sets cancelability and the cancel listener, then displays the dialog and
 * returns it so the caller can dismiss it later.
 */
package com.belbezo.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Progress dialog: a spinning animation above a message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context, R.style.ProgressHUD);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setContentView(R.layout.progress_hud);
        TextView txt = dialog.findViewById(R.id.message);
        // An empty message is treated like null: the view is hidden rather than left as a blank
        // line under the spinner.
        if (message == null || message.length() == 0) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(message);
        }
        ImageView spinner = dialog.findViewById(R.id.spinnerImageView);
        // The cast needs the spinner's background to be an AnimationDrawable; when indeterminate
        // is false the animation is never started.
        if (indeterminate) {
            ((AnimationDrawable) spinner.getBackground()).start();
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}

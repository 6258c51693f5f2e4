/*
 * Wraps a single ProgressDialog that the constructor builds completely: the given message, the
 * progressbarcolor drawable as its spinner, and cancelling by the back key switched on. Callers
 * show it with showd and close it with cancel or dismis. isshowing returns false unless the dialog
 * is on screen.
 */
package com.lt.ltrecruit.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.lt.ltrecruit.R;

public class myprogressdialog {
    private ProgressDialog progressDialog;

    public myprogressdialog(Context context, String strMessage) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(strMessage);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context,R.drawable.progressbarcolor));
        progressDialog.setCancelable(true);
    }

    public void showd() {
        progressDialog.show();
    }

    public void cancel() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    public void dismis() {
        // The isShowing check makes dismis do nothing on a dialog that was never shown or is
        // already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isshowing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog.isShowing();
        } else {
            return false;
        }
    }
}

/*
 * Stand-in for the maker's version library (com.wh.version.CommonProgressDialog): the download
 * progress dialog.
 */
package com.wh.version;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgressDialog extends ProgressDialog {
    public CommonProgressDialog(Context context) {
        super(context);
    }
}

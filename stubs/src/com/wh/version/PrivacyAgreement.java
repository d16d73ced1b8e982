/*
 * Stand-in for the maker's version library (com.wh.version.PrivacyAgreement): a dialog showing the
 * app's privacy agreement (its string "privacy_agreement") with one button, which runs the given
 * action, if any, and closes the dialog.
 */
package com.wh.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class PrivacyAgreement {
    private PrivacyAgreement() {
    }

    public static class Builder {
        private final Context context;
        private String buttonText;
        private View.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shown from inside the app's screens: the button only closes the dialog. */
        public Builder setInRegUI() {
            buttonText = null;
            listener = null;
            return this;
        }

        public Builder setButton(String text, View.OnClickListener listener) {
            this.buttonText = text;
            this.listener = listener;
            return this;
        }

        public AlertDialog create() {
            int id = context.getResources().getIdentifier("privacy_agreement", "string", context.getPackageName());
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(id == 0 ? "" : context.getString(id))
                    .create();
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText != null ? buttonText : context.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onClick(dialog.getButton(which));
                            }
                        }
                    });
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}

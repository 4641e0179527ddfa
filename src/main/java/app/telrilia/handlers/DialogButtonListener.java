/*
 * Click handler for an ErrorDialog's button. It dismisses the dialog and, when finishActivity was
 * true at construction, finishes the given activity.
 */
package app.telrilia.handlers;

import android.app.Activity;
import android.view.View;

import app.ui.theme.ErrorDialog;

/**
 * The OK button of an error dialog: closes the dialog, then the activity when asked to.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final boolean finishActivity;
    public final Activity activity;
    public final ErrorDialog dialogHandler;

    public DialogButtonListener(boolean finishActivity, Activity activity, ErrorDialog dialogHandler) {
        this.finishActivity = finishActivity;
        this.activity = activity;
        this.dialogHandler = dialogHandler;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first keeps the dialog's window from outliving an activity that finish then
        // closes.
        dialogHandler.dialog.dismiss();
        if (finishActivity) {
            activity.finish();
        }
    }
}

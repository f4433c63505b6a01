/*
 * Builds a progress dialog with a fixed title, message and accent color that the user cannot
 * cancel. The static methods return a Builder that the caller shows.
 */
package com.bratavo.me.ui.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.R;

public class PleaseWaitDialog extends MaterialDialog {

    public static Builder create(Context context) {
        return createWithMaxProgress(context, 0);
    }

    /**
     * A maxProgress of 0 or less gives an indeterminate spinner, which is what create uses. A
     * value of 10 gives a determinate bar out of 10.
     */
    public static Builder createWithMaxProgress(Context context, int maxProgress) {
        return new Builder(context)
                .title(R.string.progress_dialog_title)
                .content(R.string.progress_dialog_content)
                .progress(maxProgress <= 0, maxProgress)
                .cancelable(false)
                .progressIndeterminateStyle(false)
                .widgetColorRes(R.color.AccentColor_Secondary);
    }

    protected PleaseWaitDialog() {
        super(null);
    }
}

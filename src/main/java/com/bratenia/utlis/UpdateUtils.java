/*
 * Shows the new-version dialog. Tapping the positive button first posts message 3 to the caller's
 * handler and then opens the download url in whichever app handles ACTION_VIEW. isFlag decides
 * whether the user may skip the update.
 */
package com.bratenia.utlis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

public class UpdateUtils {
    private Context context;

    public UpdateUtils(Context context) {
        this.context = context;
    }

    /**
     * 提示更新
     * @param isFlag "1":强制更新，不能取消
     */
    public void updateAtttention(final String url, String content, String isFlag, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is sent before startActivity, so the handler hears of the tap even
                        // if opening the url fails.
                        handler.sendEmptyMessage(3);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        // Only "1" forces the update: the dialog cannot be cancelled and gets no negative button,
        // which the test sees as a GONE button. Any other value, null included, adds a button that
        // just closes the dialog.
        if ("1".equals(isFlag)) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}

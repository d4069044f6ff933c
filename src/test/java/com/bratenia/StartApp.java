/*
 * Gives every test the same start: a fixed device id, then MainActivity, then a wait until the
 * version check has answered. The wait counts untagged log lines, so it relies on the activity
 * logging a line when the answer arrives. The test here prints the loaded url and any dialog for a
 * person to read.
 */
package com.bratenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: a phone with a device id opens MainActivity from its launcher; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts MainActivity and runs the main looper until the version answer has come. */
    static MainActivity launch(Intent intent) throws InterruptedException {
        // Set before the activity is built, because the index url carries this id.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        // Counted before launch, so that only lines added afterwards count as an answer.
        int answers = ShadowLog.getLogsForTag("").size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // At most 100 tries of 50 ms, about five seconds. On timeout the activity is returned
        // anyway, in whatever state it reached.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("").size() == answers; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void start() throws InterruptedException {
        WebView webView = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).findViewById(R.id.main_webview);
        System.out.println("WebView: " + webView.getUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog means no update was offered.
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
    }
}

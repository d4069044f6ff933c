package com.bratenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.bratenia.net.RequestHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsUnlogged() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev1");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        WebView w = a.findViewById(R.id.main_webview);
        assertEquals(RequestHelp.UNLOGIN, shadowOf(w).getLastLoadedUrl());
    }
}

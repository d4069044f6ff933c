/*
 * Gson fills this from the download-count reply; ok mirrors the JSON ok field.
 */
package com.bratenia.bean;

public class DownloadTimeBean {
    private boolean ok;

    public boolean isOk() {
        return ok;
    }
}

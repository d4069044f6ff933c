/*
 * Gson fills this from the version-check reply. ok sits at the top level, and the nested data
 * object's fields are matched by name to the JSON keys versionNo, androidUrl,
 * androidVersionContent and isFlag.
 */
package com.bratenia.bean;

public class VersionBean {
    private boolean ok;
    private Data data;

    public boolean isOk() {
        return ok;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String androidUrl;
        private String versionNo;
        private String androidVersionContent;
        /**
         * Kept as a string because UpdateUtils compares it with "1" to decide on a forced update.
         */
        private String isFlag;

        public String getAndroidUrl() {
            return androidUrl;
        }

        public String getVersionNo() {
            return versionNo;
        }

        public String getAndroidVersionContent() {
            return androidVersionContent;
        }

        public String getIsFlag() {
            return isFlag;
        }
    }
}

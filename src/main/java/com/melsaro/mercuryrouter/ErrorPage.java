/*
 * Maps each local error page to its asset URL. isErrorUrl compares a URL exactly against every
 * entry, so a null or differently written URL is not an error page.
 */
package com.melsaro.mercuryrouter;

enum ErrorPage {
    WIFI_CLOSE("file:///android_asset/error-web/wifiClose.html"),
    LOCAL_ERROR("file:///android_asset/error-web/localError.html");
    private final String url;

    private ErrorPage(String url) {
        this.url = url;
    }

    public static boolean isErrorUrl(String url) {
        boolean isErrorUrl = false;
        for (ErrorPage errorPage : values()) {
            isErrorUrl = errorPage.getUrl().equals(url);
            if (isErrorUrl) {
                break;
            }
        }
        return isErrorUrl;
    }

    public String getUrl() {
        return this.url;
    }
}

package com.lorritor.develop.util.http;

import okhttp3.Request;

/**
 * <p><b>Package:</b> com.lorritor.develop.util.http </p>
 * <p><b>Classname:</b> HttpCallback </p>
 * <p><b>Description:</b> Results of HttpU calls, delivered on the main thread. </p>
 */
public abstract class HttpCallback {

    /** The body of a successful POST. */
    public abstract void onResponse(String response);

    public void onError(Request request, String errorMsg) {
    }

    /** Download progress, 0 to 100. */
    public void inProgress(float percent) {
    }

    /** The downloaded file's path. */
    public void downloadSuccess(String filePath) {
    }
}

/*
 * A one-shot AsyncTask: doInBackground builds the URL from the first map, runs a blocking OkHttp
 * call and records whether it succeeded, then onPostExecute hands that flag, the request code and
 * the body to MyService.onRequestResult. Every task shares one static OkHttpClient. On any
 * exception the body is "" and success stays false.
 */
package com.valtavel.dastan.connections;

import android.os.AsyncTask;
import android.util.Log;

import com.valtavel.dastan.services.MyService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests the URL under WebConstants.KEY_URL with the other entries as query parameters, off the
 * main thread, and hands (success, requestCode, body) to the service on the main thread.
 */
public class WebManager extends AsyncTask<HashMap<String, String>, Void, String> {

    private static final OkHttpClient client = new OkHttpClient();
    private final MyService service;
    private final int requestCode;
    /**
     * Written on the background thread and read in onPostExecute; it is false unless a response
     * arrived with a 2xx code.
     */
    private boolean success;

    public WebManager(MyService service, int requestCode) {
        this.service = service;
        this.requestCode = requestCode;
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(HashMap<String, String>... params) {
        try {
            // HttpUrl.get throws on a null or malformed URL, and the catch turns that into an
            // empty result.
            HttpUrl.Builder url = HttpUrl.get(params[0].get(WebConstants.KEY_URL)).newBuilder();
            for (Map.Entry<String, String> entry : params[0].entrySet()) {
                if (!entry.getKey().equals(WebConstants.KEY_URL)) {
                    url.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // try-with-resources closes the response and releases its connection; a non-2xx body
            // is still returned, with success false.
            try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                success = response.isSuccessful();
                return response.body().string();
            }
        } catch (Exception e) {
            Log.e("WebManager", "" + e.getMessage());
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        service.onRequestResult(success, requestCode, result);
    }
}

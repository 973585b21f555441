/*
 * Performs a GET on a background thread with the shared client and returns the body text, or an
 * empty string on any I/O failure or non-2xx status.
 */
package tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class GetAPI extends AsyncTask<String, Integer, String> {
    String finaString;
    String api;
    boolean reset;
    Context context;
    String jbstring;

    public GetAPI(Context context, String api) {
        this.api = api;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        return httpGet();
    }

    @Override
    protected void onPostExecute(String s) {
        // Callers subclass this to parse the result; the empty string from a failed request makes
        // a JSONObject parse throw, which SP.setGroup catches.
        super.onPostExecute(s);
    }


    private String httpGet() {
        String finaString = "";


        try {
            Log.d("asd","httpGet:api "+api);
            Request request = new Request.Builder()
                    .url(api)
                    .build();


            Response response = GlobalVar.getOkHttpClient().newCall(request).execute();
            // A non-success status closes the response and throws into the catch below, so the
            // caller gets "" rather than an error body.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // Get response headers
            Headers responseHeaders = response.headers();
            // Every response header is printed to standard output before the body is read.
            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
            }

            // Get response body
            finaString = response.body().string();


        } catch (IOException e) {
            e.printStackTrace();
        }
        return finaString;
    }
}

package com.android.inputmethod.latin.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * Translates the given text and reports the result, plus progress start and end, to the listener.
 */
public class NotificationTranslationTask extends BaseTask {
    /* System property naming the service's base address; runs and tests point it at a local server. */
    public static final String SERVICE_URL_SETTING = "translation.service.url";

    private final iOnDataFetched listener;
    private final Context context;
    private final String text;

    public NotificationTranslationTask(Context context,String text, iOnDataFetched listener) {
        this.context = context;
        this.text = text;
        this.listener = listener;
    }

    /* set any preLoading work here */
    @Override
    public void setUiForLoading() {
        /* show a progress bar */
        listener.showProgressBar();
    }

    /* set any post work here */
    @Override
    public void setDataAfterLoading(Object result) {
        try {
        /* get data and show in calling activity page */
            listener.setDataInPageWithResult(result);
        } catch (Exception exception) {
            // If the listener throws on the real result, it is called again with an empty string.
            // hideProgressBar runs in both cases.
            listener.setDataInPageWithResult("");
        }

        /* hide progressBar or any views .. */
        listener.hideProgressBar();
    }

    @Override
    public Object call() throws Exception {
        /* do background operations and fetch data for the calling page */
        return fetchTranslation();
    }

    /*  interface object so that the  background thread data can sent to the calling page */
    public interface iOnDataFetched {
        void setDataInPageWithResult(Object data);

        void showProgressBar();

        void hideProgressBar();
    }

    private Object fetchTranslation() {
        try {
            // The source and target languages are fixed here as "en" to "ar".
            return callUrlAndParseResult("en", "ar", text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, from network errors to an unexpected JSON shape, yields null instead of an
        // exception.
        return null;
    }

    // Translates 'wordToTranslate' from 'langFrom' to 'langTo' language.
    private String callUrlAndParseResult(String langFrom, String langTo,String wordToTranslate) throws Exception {

        String url = System.getProperty(SERVICE_URL_SETTING, "https://translate.googleapis.com/translate_a/") +
                "single?client=gtx&" +
                "sl=" + langFrom +
                "&tl=" + langTo +
                "&dt=t&q=" + URLEncoder.encode(wordToTranslate, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");

        StringBuilder response = new StringBuilder();
        // The reader is closed and the connection released on failure too.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String inputLine;

            // readLine drops line breaks. That is harmless to JSON, since raw newlines only occur
            // between tokens.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            connection.disconnect();
        }

        return parseResult(response.toString());
    }

    private String parseResult(String inputJson) throws Exception {
        // Joins the first element of every segment in the first array of the response.
        JSONArray jsonArray = new JSONArray(inputJson);
        JSONArray segments = (JSONArray) jsonArray.get(0);
        StringBuilder translatedText = new StringBuilder();
        // For [[["Hola","Hello"],[" mundo"," world"]]] this returns "Hola mundo". A differently
        // shaped element throws ClassCastException.
        for (int i = 0; i < segments.length(); i++) {
            JSONArray segment = (JSONArray) segments.get(i);
            translatedText.append(segment.get(0).toString());
        }
        return translatedText.toString();
    }
}

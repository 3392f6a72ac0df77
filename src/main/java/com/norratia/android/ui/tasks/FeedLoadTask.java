package com.norratia.android.ui.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.norratia.android.server.api.requests.FeedSort;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.utils.ResourceLookup;
import com.veldatro.plugins.utilities.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Fetches one page of one feed from the feed server (the norratia_feed_url setting) off the main
 * thread, then on the main thread adds the page's videos to the given list and reports to the
 * listener. Pages run from 0 to the last page, `pages`.
 */
public class FeedLoadTask extends AsyncTask<Void, Void, FeedLoadTask.FeedPage> {
    public enum FeedCategory {
        GAME
    }

    public interface FeedLoadListener {
        void onLoadComplete(FeedLoadTask task, int page, int pages, int count);

        void onLoadError(int page, StatusModel status);
    }

    /** The server's answer. */
    static final class FeedPage {
        StatusModel status;
        int page;
        int pages;
        int count;
        List<VideoModel> videos;
    }

    public final FeedSort sort;
    private final List<VideoModel> models;
    private final FeedLoadListener listener;
    private final FeedCategory category;
    private final String username;
    private final int page;

    /** username, when not null, keeps the feed to that user's videos. */
    public FeedLoadTask(List<VideoModel> models, FeedLoadListener listener, FeedCategory category, String username, FeedSort sort, int page) {
        this.models = models;
        this.listener = listener;
        this.category = category;
        this.username = username;
        this.sort = sort;
        this.page = page;
    }

    @Override
    protected FeedPage doInBackground(Void... params) {
        try {
            String url = ResourceLookup.getString("norratia_feed_url") + "?category=" + category.name().toLowerCase(Locale.US)
                    + "&sort=" + sort.name().toLowerCase(Locale.US) + "&page=" + page
                    + (username != null ? "&user=" + URLEncoder.encode(username, "UTF-8") : "");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            String body = Util.readDataFromInputStream(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            return new Gson().fromJson(body, FeedPage.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(FeedPage result) {
        if (result != null && result.status != null && result.status.status_code == 200 && result.videos != null) {
            models.addAll(result.videos);
            listener.onLoadComplete(this, result.page, result.pages, result.count);
        } else {
            listener.onLoadError(page, result == null ? null : result.status);
        }
    }
}

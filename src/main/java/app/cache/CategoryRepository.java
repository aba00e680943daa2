/*
 * Keeps the music categories for the current app and language, loaded through CachedRequest with a
 * one-day cache lifetime. Every outcome (a cached parse that succeeds, a network answer, or a
 * failure) calls onRefresh on each registered RefreshListener, which can then read categories.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ActivityStackManager;
import app.core.AppContextHolder;
import app.model.MusicCategory;

public final class CategoryRepository extends CachedRequest {

    public static final CategoryRepository INSTANCE;
    public final ArrayList categories;
    public final ArrayList listeners;

    static {
        INSTANCE = new CategoryRepository();
    }

    public CategoryRepository() {
        categories = new ArrayList();
        listeners = new ArrayList();
    }

    @Override
    public final long getCacheDuration() {
        // 24 hours in milliseconds.
        return 86400000L;
    }

    @Override
    public final void onFailed(int taskId) {
        // Listeners are called on failure as well, with categories as the last parse left it.
        notifyListeners();
    }

    @Override
    public final void onData(int taskId, String data) {
        this.parseCategories(data);
        notifyListeners();
    }

    @Override
    public final boolean parseData(String cachedData) {
        boolean success = this.parseCategories(cachedData);
        if (success) {
            notifyListeners();
        }

        return success;
    }

    public final void loadCategories() {
        TreeMap params = new TreeMap();
        ActivityStackManager context = AppContextHolder.current;

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(context.baseUrl);
        urlBuilder.append("/v1.0/music/categories/");
        urlBuilder.append(context.appId);
        urlBuilder.append("/");
        Locale locale = context.locale;
        String language;
        // Without a locale the language part falls back to "en"; a French locale instead ends the
        // URL in "/fr".
        if (locale == null) {
            language = "en";
        } else {
            language = locale.getLanguage();
        }

        urlBuilder.append(language);
        // The parameter map is empty, so the cache key is just the URL.
        this.request(urlBuilder.toString(), params);
    }

    public final boolean parseCategories(String jsonStr) {
        // Cleared first, so on failure categories is empty or holds only the entries before the
        // bad one. A non-object element makes optJSONObject return null, and the next call throws,
        // which returns false; missing fields default to 0 or an empty string.
        this.categories.clear();

        try {
            JSONArray array = new JSONArray(jsonStr);
            int len = array.length();

            for(int i = 0; i < len; ++i) {
                JSONObject obj = array.optJSONObject(i);
                int sort = obj.optInt("sort");
                String id = obj.optString("key");
                String name = obj.optString("name");
                this.categories.add(new MusicCategory(id, name, sort));
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void notifyListeners() {
        for(int index = 0; index < this.listeners.size(); ++index) {
            ArrayList list = this.listeners;

            RefreshListener refreshListener = (RefreshListener)list.get(index);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }

    }
}

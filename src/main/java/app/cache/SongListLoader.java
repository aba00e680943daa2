package app.cache;

import app.core.ActivityStackManager;
import app.core.AppContextHolder;
import app.listeners.MusicListFragment;
import app.model.MusicCategory;
import app.model.MusicItem;
import app.model.MusicLabel;

import util.TimeFormat;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses CachedRequest's cache lookup, parameter signing and request flow.
 */
public final class SongListLoader extends CachedRequest {
    public MusicListFragment loadingView;

    /** Songs of one label and category, fetched a page at a time. */
    public static final int PAGE_SIZE = 20;

    public final MusicLabel label;
    public final MusicCategory category;
    public final ArrayList<MusicItem> songs = new ArrayList<>();
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public int totalCount;
    public int pageIndex;

    public SongListLoader(MusicLabel label, MusicCategory category) {
        super(AppContextHolder.current.context);
        this.label = label;
        this.category = category;
    }

    /**
     * The list asks for its rows as they come into view: asking for the last song loaded while the
     * server has more loads the next page (after the current layout pass).
     */
    public MusicItem getSong(int index) {
        if (index == songs.size() - 1 && hasMore()) {
            TimeFormat.getMainHandler().post(this::loadNextPage);
        }
        return index >= 0 && index < songs.size() ? songs.get(index) : null;
    }

    public boolean hasMore() {
        return pageIndex == 0 || songs.size() < totalCount;
    }

    /**
     * Requests the next page: baseUrl + "/v1.0/music/songs/" + appId + "/" + language, with the
     * label id, category key, page and page size as parameters. Nothing happens while a page is
     * loading or when every song is in.
     */
    public void loadNextPage() {
        if (!hasMore() || !loading.compareAndSet(false, true)) {
            return;
        }
        ActivityStackManager context = AppContextHolder.current;
        String language = context.locale == null ? "en" : context.locale.getLanguage();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("label", String.valueOf(label == null ? 0 : label.id));
        params.put("category", category == null ? "" : category.id);
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(PAGE_SIZE));
        request(context.baseUrl + "/v1.0/music/songs/" + context.appId + "/" + language, params);
    }

    /** One page: {"total": n, "list": [{"id", "name", "url", "duration", "size"}]}. */
    public boolean parseSongs(String json) {
        try {
            JSONObject page = new JSONObject(json);
            JSONArray list = page.optJSONArray("list");
            ArrayList<MusicItem> items = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    items.add(new MusicItem(obj.getInt("id"), obj.optString("name"), obj.optString("url"),
                            obj.optInt("duration"), obj.optLong("size")));
                }
            }
            totalCount = page.optInt("total", songs.size() + items.size());
            songs.addAll(items);
            pageIndex++;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public long getCacheDuration() {
        return 86400000L;
    }

    @Override
    public boolean parseData(String json) {
        boolean ok = parseSongs(json);
        if (ok) {
            loading.set(false);
            TimeFormat.getMainHandler().post(new HideLoadingTask(this));
        }
        return ok;
    }

    @Override
    public void onData(int taskId, String data) {
        parseSongs(data);
        loading.set(false);
        TimeFormat.getMainHandler().post(new HideLoadingTask(this));
    }

    @Override
    public void onFailed(int taskId) {
        loading.set(false);
        TimeFormat.getMainHandler().post(new HideLoadingTask(this));
    }
}

/*
 * Holds the album labels for the music home screen, parsed from a JSON array that CachedRequest
 * reads from its disk cache or fetches. Each load that ends (a cached parse that succeeds, a
 * network answer, or a failure) refreshes the attached MusicHomeFragment in the same way: it hides
 * the loading group, redraws the label adapter and scrolls to row 12 once the adapter holds more
 * than 12 items. With no view set, only albums changes.
 */
package app.cache;

import app.listeners.MusicHomeFragment;
import app.model.MusicLabel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlbumRepository extends CachedRequest {

    public static final AlbumRepository INSTANCE = new AlbumRepository();
    public final ArrayList albums = new ArrayList();
    public MusicHomeFragment view;

    public AlbumRepository() {
    }

    @Override
    public final long getCacheDuration() {
        // Ten days in milliseconds (864,000,000 / 86,400,000 per day).
        return 864000000L;
    }

    @Override
    public final void onFailed(int taskId) {
        // The view is refreshed on failure too, so the loading group is hidden whatever the
        // outcome.
        MusicHomeFragment view = this.view;
        if (view != null) {
            view.loadingGroup.setVisibility(8);
            view.labelAdapter.notifyDataSetChanged();
            if (view.labelAdapter.items.size() > 12) {
                view.labelList.scrollToPosition(12);
            }

        }
    }

    @Override
    public final void onData(int taskId, String result) {
        // The parse result is ignored, so the view is refreshed even when the answer could not be
        // read.
        this.parseAlbums(result);
        MusicHomeFragment view = this.view;
        if (view != null) {
            view.loadingGroup.setVisibility(8);
            view.labelAdapter.notifyDataSetChanged();
            if (view.labelAdapter.items.size() > 12) {
                view.labelList.scrollToPosition(12);
            }

        }
    }

    @Override
    public final boolean parseData(String cachedData) {
        boolean success = this.parseAlbums(cachedData);

        if (success) {
            MusicHomeFragment view = this.view;
            if (view != null) {
                view.loadingGroup.setVisibility(8);
                view.labelAdapter.notifyDataSetChanged();
                if (view.labelAdapter.items.size() > 12) {
                    view.labelList.scrollToPosition(12);
                }

            }
        }

        return success;
    }

    public final boolean parseAlbums(String json) {
        // Cleared first, so a failed parse leaves albums empty or holding only the entries before
        // the bad one; getInt and getString throw on a missing field, which ends the loop with
        // false.
        this.albums.clear();

        try {
            JSONArray array = new JSONArray(json);
            int count = array.length();

            for (int i = 0; i < count; ++i) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.getInt("id");
                String name = obj.getString("name");
                String coverUrl = obj.getString("cover_img");
                this.albums.add(new MusicLabel(coverUrl, name, id));
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

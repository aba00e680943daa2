package app.cache;

import config.ActivityStackManager;
import config.AppContextHolder;
import model.MusicCategory;
import model.MusicItem;
import model.MusicLabel;

import common.TimeFormat;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses CachedRequest's cache lookup, parameter signing and request flow.
 */
public final class SongListLoader extends CachedRequest {
    public MusicListFragmentHolder unusedHolderPlaceholder;
}

/*
 * Runs the push notification pipeline. The constructor creates a high-importance channel with
 * vibration and sound off, a notifier holder and a picture loader backed by a disk cache folder
 * and a BitmapLruCache. It then registers itself in AppUtils.pendingCallbacks and posts code 1 on
 * the global handler. Code 1 in handleMessage reads every push_data row, parses each one as a flat
 * JSON map and builds an envelope. Expired envelopes are cancelled, and the rest are recorded,
 * dispatched and offered to tryShow, which checks a daily time window before building a PushHolder
 * and loading the picture. Codes 2 to 4 insert, delete or update a stored row.
 */
package app.push2;

import app.core.BillingSetupHolder;
import app.core.TaskHelper;
import app.db.DatabaseHolder;
import app.db.PushDataStore;
import app.message.MessageContent;
import app.message.MessageEnvelope;
import app.message.MessageInfo;
import app.payload.PushMessage;
import app.worker.BackgroundWorker;

import audio.util.AdSessionHost;
import audio.util.AppSdkCore;
import audio.util.AppUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.icu.util.Calendar;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.diskcache.CacheConfig;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

import download.store.DownloadDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

import app.cache.BitmapLruCache;

public final class MessageHandler implements PushCallback {
    /**
     * Holds the NotificationManager and channel id; cancelMessage uses its manager to cancel
     * notifications by message id.
     */
    public final BillingSetupHolder notifier;
    /**
     * primary is the disk CacheConfig and secondary the BitmapLruCache; loadBitmap reads secondary
     * and passes the whole helper to BackgroundWorker.
     */
    public final TaskHelper pictureLoader;
    /**
     * Envelopes keyed by type string: a later envelope of the same type replaces an earlier one,
     * and cancelMessage removes by type.
     */
    public final HashMap pendingMessages;
    public final AdSessionHost timeSource;

    /**
     * Used for insert, delete and update on codes 2 to 4, while code 1 queries the database
     * directly.
     */
    public final PushDataStore messageStore;

    public MessageHandler(Context ctx) {
        // The id string also serves as the channel's visible name.
        String channelId = ctx.getString(R.string.default_notification_channel_id);
        NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, channelId,
                NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(false);

        channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        nm.createNotificationChannel(channel);
        BillingSetupHolder billingSetupHolder = new BillingSetupHolder(5, false);
        billingSetupHolder.manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        billingSetupHolder.channelId = channelId;
        notifier = billingSetupHolder;

        timeSource = new AdSessionHost(9);

        pendingMessages = new HashMap();
        messageStore = new PushDataStore();
        //创建缓存文件夹
        String folder = "push/pictures";
        File cDir = ctx.getCacheDir();
        TaskHelper taskHelper = new TaskHelper(5, false);
        File f = new File(cDir, folder);
        CacheConfig config = new CacheConfig();
        config.directory = f;
        if (!f.exists()) {
            f.mkdirs();
        }

        // Files younger than five days (or that cannot be deleted) count towards the cache size
        String[] list = f.list();
        // list is null when the folder is not a readable directory, in which case the size scan is
        // skipped.
        if (list != null) {
            long currentTimeMillis = System.currentTimeMillis();
            for (String str : list) {
                final File file = new File(f, str);
                long j = currentTimeMillis - file.lastModified();
                // The short-circuit tries deletion only for files at least five days old. A file
                // last modified two days ago (172800000 ms) is kept and counted. A six-day-old
                // file is deleted, and it is counted only if the delete fails.
                if (j < 432000000L || !file.delete()) {
                    config.totalSize += file.length();
                }
            }
        }
        // True only while the counted bytes stay below 104857600 (100 MiB): 50 MiB counted gives
        // true, exactly 100 MiB gives false.
        config.withinLimit = 104857600 > config.totalSize;

        taskHelper.primary = config;
        taskHelper.secondary = new BitmapLruCache(5);

        pictureLoader = taskHelper;

        // The shared list is created on first use, and each constructed handler adds itself.
        if (AppUtils.pendingCallbacks == null) {
            AppUtils.pendingCallbacks = new Vector<>();
        }

        AppUtils.pendingCallbacks.add(this);

        // Code 1 is the code that handleMessage uses to load the stored push_data rows.
        AppUtils.getGlobalHandler().sendEmptyMessage(1);
    }

    /**
     * Does nothing without a header. Otherwise it logs the info and adds this object to
     * AppUtils.pendingRequests, adding another entry on every call because a Vector keeps
     * duplicates. It then sends the MessageInfo as message 5 to a main-looper handler, which is
     * created on first use.
     */
    public final void dispatchMessage(MessageEnvelope mg) {
        if (mg.header != null) {
            MessageInfo info = mg.info;
            Log.e("SPush", "MessageHandler dealMessage messageInfo=" + info);
            if (AppUtils.pendingRequests == null) {
                AppUtils.pendingRequests = new Vector<>();
            }

            AppUtils.pendingRequests.add(this);

            if (AppUtils.auxHandler == null) {
                app.worker.MessageHandler mainHandler = new app.worker.MessageHandler(Looper.getMainLooper(), 0);
                AppUtils.auxHandler = mainHandler;
            }

            Message msg = Message.obtain(AppUtils.auxHandler, 5, info);
            msg.sendToTarget();
        }
    }

    /**
     * Returns false when there is no body. The daily window applies only when no positive
     * showTimeOverride is set and both duration and startPoint are positive.
     */
    public final boolean tryShow(MessageEnvelope mg) {
        MessageContent content = mg.body;
        if (content == null) {
            return false;
        }

        if (app.push.PushHolder.instance.showTimeOverride <= 0 && content.duration > 0 && content.startPoint > 0) {
            Log.e("SPush", "MessageHandler check show time");
            Calendar instance = Calendar.getInstance();
            int millisInDay = instance.get(Calendar.MILLISECONDS_IN_DAY);
            int t = content.startPoint;
            int duration = content.duration;
            Log.e("SPush", "MessageHandler startPoint=" + t + ", duration=" + duration +
                    ", milliseconds_in_day="+millisInDay);
            // Both ends are inclusive and use local time. With startPoint 36000000 (10:00) and
            // duration 7200000 (two hours), 11:00 (39600000) proceeds. 13:00 (46800000) is
            // outside: the picture is still fetched with no holder, and false is returned.
            if (millisInDay < t || millisInDay > t + duration) {
                loadBitmap(content, null);
                return false;
            }
        }

        int messageId = mg.info.id;

        // Only a message that passes gets a PushHolder, which loadBitmap calls back with a bitmap
        // or null.
        PushHolder pushHolder = new PushHolder(this, messageId, content);
        loadBitmap(content, pushHolder);
        // Clearing the body makes any later tryShow on this envelope return false at once, so an
        // envelope is shown at most once.
        mg.body = null;

        return true;
    }

    /**
     * Only picture type 2 with a non-empty URL fetches a picture. Otherwise the notification is
     * shown without a picture, or nothing happens when push is null. A cache hit is removed, put
     * back under the same key and then shown. A miss starts a BackgroundWorker with the loader,
     * URL and holder.
     */
    public final void loadBitmap(MessageContent msg, PushHolder push) {
        int picType = msg.pictureType;
        String picUrl = msg.pictureUrl;
        if (picType != 2 || TextUtils.isEmpty(picUrl)){
            if (push != null) {
                push.showNotification(null);
            }
            return;
        }

        TaskHelper taskHelper = pictureLoader;
        if (TextUtils.isEmpty(picUrl)) {
            if (push != null) {
                push.showNotification(null);
            }
        } else {
            BitmapLruCache cache = (BitmapLruCache)taskHelper.secondary;
            Bitmap bm = (Bitmap) cache.remove(picUrl);
            if (bm == null) {
                BackgroundWorker pictureTask = new BackgroundWorker(taskHelper, picUrl, push);
                pictureTask.start();
            } else {
                cache.put(picUrl, bm);
                if (push != null) {
                    push.showNotification(bm);
                }
            }
        }
    }

    /**
     * Null is ignored. It removes the pending entry for the type and cancels the notification
     * whose id is the message id. It then posts code 3 with a PushMessage carrying only the type;
     * handleMessage maps code 3 to a messageStore delete.
     */
    public final void cancelMessage(MessageEnvelope mg) {
        if (mg == null) {
            return;
        }

        MessageInfo info = mg.info;
        String type = info.getType();
        pendingMessages.remove(type);
        NotificationManager nm = (NotificationManager)notifier.manager;
        nm.cancel(info.id);

        PushMessage deleteMsg = new PushMessage();
        deleteMsg.type = type;
        AppUtils.postMessage(this, 3, deleteMsg);
    }

    /** A push-thread message (codes 1 to 4) or a main-thread one (5, ignored). */
    @Override
    public final void onMessage(int what, Object obj) {
        handleMessage(what, obj);
    }

    /**
     * Code 1 reloads everything from push_data. Codes 2, 3 and 4 cast arg to PushMessage and
     * insert, delete or update it. Any other code only logs.
     */
    public final void handleMessage(int what, Object arg) {
        Log.e("SPush", "MessageHandler run what="+what+", thread="+Thread.currentThread().getName()+", obj="+arg);
        PushDataStore dataStore = messageStore;

        if (what == 1) {
            dataStore.getClass();
            PushDataStore.checkNotMainThread();
            ArrayList parseMsgs = new ArrayList();

            int version = DownloadDbHelper.SCHEMA_DTT;
            SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
            // Selects every row and column, with no filter and an empty selection-argument array.
            Cursor c = db.query("push_data", null, null, new String[0], null, null, null);
            while (c.moveToNext()) {
                PushMessage msg2 = new PushMessage();
                String typeStr;
                int typeIndex = c.getColumnIndex("type");
                // getColumnIndex gives -1 for a missing column, which becomes a null field rather
                // than an exception.
                if (typeIndex == -1) {
                    typeStr = null;
                } else {
                    typeStr = c.getString(typeIndex);
                }
                msg2.type = typeStr;

                String contentStr;
                int contentIndex = c.getColumnIndex("content");
                if (contentIndex == -1) {
                    contentStr = null;
                } else {
                    contentStr = c.getString(contentIndex);
                }
                msg2.content = contentStr;

                parseMsgs.add(msg2);
            }
            // Both are closed before parsing, so the loop below works only on the in-memory list.
            c.close();
            db.close();

            if (!parseMsgs.isEmpty()) {
                Iterator it = parseMsgs.iterator();

                while (it.hasNext()) {
                    PushMessage msg = (PushMessage) it.next();

                    //parse json object
                    HashMap obj;
                    String contentJson = msg.content;
                    try {
                        HashMap map = new HashMap();
                        // getString turns numbers and booleans into strings; content that fails to
                        // parse is caught and leaves obj null for parseEnvelope.
                        JSONObject jsonObj = new JSONObject(contentJson);
                        Iterator it2 = jsonObj.keys();
                        while (it2.hasNext()) {
                            String key = (String)it2.next();
                            String v = jsonObj.getString(key);
                            map.put(key, v);
                        }
                        obj = map;
                    } catch (Exception e) {
                        e.printStackTrace();
                        obj = null;
                    }

                    //根据push type分发消息
                    MessageEnvelope token = AppSdkCore.parseEnvelope(obj);

                    // Rows that yield no envelope are skipped.
                    if (token != null) {
                        AdSessionHost aspectd = timeSource;
                        aspectd.getClass();

                        long j = token.info.expirePoint;
                        // An expirePoint of 0 or less means no expiry. A past expirePoint cancels
                        // the message, which also deletes its row through code 3, and skips
                        // showing it.
                        if (j > 0 && System.currentTimeMillis() > j) {
                            cancelMessage(token);
                            continue;
                        }

                        // Keyed by the row's type, so a later row of the same type overwrites this
                        // entry.
                        pendingMessages.put(msg.getType(), token);

                        dispatchMessage(token);
                        // Runs after dispatchMessage because tryShow clears the body when it shows
                        // the message.
                        tryShow(token);
                    }
                }
            }

        } else if (what == 2) {
            dataStore.insert((PushMessage) arg);
        } else if (what == 3) {
            dataStore.delete((PushMessage) arg);
        } else if (what == 4) {
            dataStore.update((PushMessage) arg);
        }
    }
}

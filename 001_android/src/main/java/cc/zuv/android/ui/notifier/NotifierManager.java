/*
 * Posts and cancels status-bar notifications through the system NotificationManager, reusing one
 * NotificationCompat.Builder for every notification. Setters store the icons, sound, vibration,
 * auto-cancel flag and a session key, and each notify call copies them into the builder before
 * building. The short notify overloads derive the notification id from the session key's hash, or
 * use 0 when no key is set. As a result, notifications with the same key, or with no key, replace
 * one another.
 */
package cc.zuv.android.ui.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cc.zuv.android.ZuvConfig;
import cc.zuv.lang.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifierManager implements ZuvConfig {

    private final static Logger logger = LoggerFactory.getLogger(NotifierManager.class.getSimpleName());

    private Context mcontext;
    private NotificationManager notifyMgr;
    private NotificationCompat.Builder builder;
    /**
     * Used only when positive, so the default 0 leaves the builder's small icon untouched.
     */
    private int smalliconid;
    private Bitmap largeicon;
    private Uri sounduri;

    public NotifierManager(Context context) {
        logger.trace("construct");

        this.mcontext = context;
        this.notifyMgr = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is shared, so each notify sets its content info, intent and vibration anew.
        this.builder = new NotificationCompat.Builder(mcontext);
    }

    /**
     * Vibration stays off and auto-cancel stays on until the setters change them.
     */
    private boolean usevibra = false;
    private boolean autocancel = true;
    /**
     * Set through setSessionKey; the short notify overloads hash it into the notification id.
     */
    private String sessionkey;

    public void setSmallIcon(int resid) {
        smalliconid = resid;
    }

    public void setLargeIcon(Bitmap bmp) {
        largeicon = bmp;
    }

    public void setUseVibra(boolean vibra) {
        usevibra = vibra;
    }

    public void setAutoCancel(boolean auto) {
        autocancel = auto;
    }

    public void setSoundUri(Uri uri) {
        sounduri = uri;
    }

    public void setSessionKey(String key) {
        sessionkey = key;
    }

    /**
     * Returns the same id that the notify overloads use for this key, so the result can be passed
     * to cancel. A null key throws in hashBKDR because it calls text.length().
     */
    public int getNotifieridBySession(String key) {
        return (int) hashBKDR(key);
    }

    public void notify(Intent intent, String contenttitle, String contenttext) {
        int notifierid = 0;
        if (StringUtils.NotEmpty(sessionkey)) {
            notifierid = (int) hashBKDR(sessionkey);
        }
        // With no ticker given, a fixed default ticker string is used and no content info is set.
        notify(notifierid, intent, contenttitle, contenttext, "新消息", null);
    }

    public void notify(Intent intent, String contenttitle, String contenttext, String ticker) {
        int notifierid = 0;
        if (StringUtils.NotEmpty(sessionkey)) {
            notifierid = (int) hashBKDR(sessionkey);
        }
        notify(notifierid, intent, contenttitle, contenttext, ticker, null);
    }

    public void notify(Intent intent, String contenttitle, String contenttext, String ticker, String info) {
        int notifierid = 0;
        if (StringUtils.NotEmpty(sessionkey)) {
            notifierid = (int) hashBKDR(sessionkey);
        }
        notify(notifierid, intent, contenttitle, contenttext, ticker, info);
    }

    public void notify(int notifierid, Intent intent, String contenttitle, String contenttext, String ticker, String info) {
        if (notifyMgr == null) {
            return;
        }
        // The default sound is requested only without a custom sound, since the default flags take
        // precedence over the custom sound and pattern set below; the device vibrates only with the
        // pattern, when vibration is on.
        int defaultType = 0;
        defaultType |= Notification.DEFAULT_LIGHTS; //LED灯
        if (sounduri == null) {
            defaultType |= Notification.DEFAULT_SOUND; //声音
        }
        this.builder.setDefaults(defaultType);
        this.builder.setContentTitle(contenttitle);
        this.builder.setContentText(contenttext);
        this.builder.setTicker(ticker);
        // The time is stamped on every call, so the shared builder never keeps an earlier
        // notification's time.
        this.builder.setWhen(System.currentTimeMillis());
        this.builder.setAutoCancel(autocancel);
        // Content info is set on every call, so a null info clears whatever an earlier call left
        // on the shared builder.
        this.builder.setContentInfo(info);

        if (sounduri != null) {
            this.builder.setSound(sounduri);
        }
        if (usevibra) {
            // Pattern in milliseconds, alternating off and on: start at once, vibrate 200, pause
            // 250, vibrate 200.
            long[] vibrate = {0, 200, 250, 200};
            this.builder.setVibrate(vibrate);
        } else {
            // Clearing the pattern is needed because the builder is shared, and a previous call
            // with vibration on would otherwise leave its pattern in place.
            this.builder.setVibrate(null);
        }
        if (smalliconid > 0) {
            this.builder.setSmallIcon(smalliconid);
        }
        if (largeicon != null) {
            this.builder.setLargeIcon(largeicon);
        }

        if (intent != null) {
            // The notification id doubles as the request code, so each id gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one that
            // matches that id and intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(mcontext, notifierid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.builder.setContentIntent(pendingIntent);
        } else {
            // Clears any content intent an earlier call left on the shared builder, so tapping
            // this notification opens nothing.
            this.builder.setContentIntent(null);
        }
        // Posting with an id that is already shown updates that notification in place instead of
        // adding a new one.
        notifyMgr.notify(notifierid, this.builder.build());
    }

    public void cancel(int notifierid) {
        if (notifyMgr == null) {
            return;
        }
        notifyMgr.cancel(notifierid);
    }

    public void cancelAll() {
        if (notifyMgr == null) {
            return;
        }
        notifyMgr.cancelAll();
    }

    /**
     * Polynomial string hash with seed 131; for "ab", 97 becomes 97*131+98 = 12805. Long strings
     * overflow silently, and the int cast in callers keeps only the low 32 bits. An empty string
     * gives 0, the same id as having no session key.
     */
    private long hashBKDR(String text) {
        long seed = 131;
        long hash = 0;
        for (int i = 0; i < text.length(); i++) {
            hash = (hash * seed) + text.charAt(i);
        }
        return hash;
    }
}

/*
 * Holds one notification of one package: the sender package, a display message built from the
 * original text and a count, a type chosen from the sender, and either a posted
 * android.app.Notification or a PendingIntent of its own. elaborateTypeMessage runs from both
 * constructors and from increase, and increase folds a newer item into this one. Text and icons
 * are looked up along fallback chains: notification extras first, then views inflated from the big
 * content view, then the stored message, the app label or bundled drawables. Items sort by sender
 * with a Collator and then by creation time, while equality compares only sender and id.
 */
package fenrelia.locker.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import fenrelia.locker.R;
import fenrelia.locker.preferences.LockPreferences;
import fenrelia.logger.Log;

import java.text.Collator;
import java.util.Random;

/**
 * One notification of one application
 */
public class NotificationItem implements Comparable<NotificationItem> {
    private static final String TAG = Notification.TAG;
    /**
     * Type codes that elaborateTypeMessage sets from the sender package and getIconResid maps to
     * fallback drawables.
     */
    private static final int TYPE_CALL = 0;
    private static final int TYPE_SMS = 1;
    private static final int TYPE_MAIL = 2;
    private static final int TYPE_OTHER = 9;
    private Context mContext;
    // Fields
    String sender;
    /**
     * omessage is the text given at construction or by increase; message is what
     * elaborateTypeMessage builds from it, either that text itself or a plural count string.
     */
    private CharSequence message, omessage;
    private int type, count;
    // id per quella notifica dentro la lista
    private int id = Notification.IGNORE_ID;
    // resource id of the icon of the notification
    private int icon_resid = 0;
    private PendingIntent pendingIntent;
    private android.app.Notification notification;

    /**
     * Used by getBigContentView only when there is no posted notification or the platform is older
     * than Jelly Bean.
     */
    private RemoteViews bigContentView;
    String tag;
    String key;
    /**
     * Creation time in ms; compareTo orders items from the same sender by it.
     */
    private long when;
    private int requestId;

    public NotificationItem(Context context, String sender, CharSequence message, int count, android.app.Notification notification, int requestId) {
        mContext = context;
        this.notification = notification;

        this.sender = sender;
        omessage = message;
        this.count = count;
        this.requestId = requestId;

        when = System.currentTimeMillis();
        // Must run after sender, omessage and count are set, because it reads all three.
        elaborateTypeMessage();
    }

    /**
     * @param fakePendingIntent The random pendingIntent
     */
    private NotificationItem(Context context, String sender, CharSequence message, int count, PendingIntent fakePendingIntent) {
        mContext = context;
        this.pendingIntent = fakePendingIntent;
        this.sender = sender;
        omessage = message;
        this.count = count;
        requestId = -1;
        when = System.currentTimeMillis();
        elaborateTypeMessage();
    }

    public RemoteViews getBigContentView() {
        // The bigContentView field of Notification is read only from Jelly Bean on; otherwise the
        // value from setBigContent is returned.
        if (notification != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            return notification.bigContentView;
        else
            return bigContentView;
    }

    /**
     * Generates a fake notification to show the user an example of
     * the notification.
     */
    public static NotificationItem generateFakeNotification(Context context, boolean editmode) {
        // In edit mode no PendingIntent is created, so the sample item carries null.
        return new NotificationItem(context, "com.facebook.katana", "Emily tagged you in a picture", 1, editmode ? null : Notification.generatePendingIntent(context));
    }

    /**
     * Returns the pending intent of the notification
     */
    public PendingIntent getPendingIntent() {
        // A posted notification's contentIntent takes priority over the field, even when that
        // contentIntent is null.
        if (notification != null)
            return notification.contentIntent;
        else
            return pendingIntent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public NotificationItem setIcon(int resid) {
        icon_resid = resid;
        return this;
    }

    public NotificationItem setBigContent(RemoteViews views) {
        bigContentView = views;
        return this;
    }

    /**
     * The id, tag and key identify the posted notification; equals compares only id and sender.
     */
    public NotificationItem setNotInfo(int id, String tag, String key) {
        this.id = id;
        this.tag = tag;
        this.key = key;

        return this;
    }

    /**
     * Increases the notification count
     * Takes the pending intent, the notification, the request id and the original message of n
     */
    public NotificationItem increase(NotificationItem n) {
        // The message is built again from n's original message and the new count.
        count++;
        pendingIntent = n.pendingIntent;
        notification = n.notification;

        requestId = n.requestId;
        omessage = n.omessage;
        elaborateTypeMessage();
        Log.d(TAG, "increase: " + sender + " " + count + " " + message);
        return this;
    }

    /*
     * ********************* GETTER ******************************
     */

    /**
     * Returns the name of the application that shows the notification
     */
    public String getAppLabel() {
        final PackageManager lPackageManager = mContext.getPackageManager();
        ApplicationInfo lApplicationInfo = null;
        try {
            // Any exception from the lookup leaves the info null, and the label then falls back to
            // Unknown.
            lApplicationInfo = lPackageManager.getApplicationInfo(sender, 0);
        } catch (final Exception e) {

        }
        return (String) ((lApplicationInfo != null) ? lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
    }

    public String getSender() {
        return sender;
    }

    /**
     * Returns a copy of the lock message
     */
    public String getMessage() {
        // Copies the characters into a new String, so any styling spans in the CharSequence are
        // lost.
        StringBuilder b = new StringBuilder(message.length());
        b.append(message);
        return b.toString();
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Creates the right message for the widget
     * from omessage and count (the constructor and increase call it).
     */
    private void elaborateTypeMessage() {
        // sameMessage stays true when omessage has text, and message then reuses it; otherwise
        // message becomes a plural string for count.
        boolean sameMessage = true;

        // A null sender becomes an empty string so that the package checks here, equals and
        // compareTo never call a method on null.
        if (sender == null)
            sender = "";

        if (omessage == null || omessage.equals("")) {
            sameMessage = false;
        }

        if (sender.equals("com.android.phone") || sender.equals("com.android.contacts")) {
            if (!sameMessage)
                message = mContext.getResources().getQuantityString(R.plurals.missedCalls, count, count);
            else
                message = omessage;
            type = TYPE_CALL;
        } else if (sender.equals("com.android.mms")) {
            if (!sameMessage)
                message = mContext.getResources().getQuantityString(R.plurals.unreadMessages, count, count);
            else
                message = omessage;
            type = TYPE_SMS;
        } else if (sender.equals("com.google.android.gm") || sender.equals("com.android.email")) {
            if (!sameMessage)
                message = mContext.getResources().getQuantityString(R.plurals.unreadMails, count, count);
            else
                message = omessage;

            type = TYPE_MAIL;
        } else {
            if (!sameMessage)
                message = mContext.getResources().getQuantityString(R.plurals.unreadNotifications, count, count);
            else
                message = omessage;

            type = TYPE_OTHER;
        }
    }

    /**
     * @return the original resolution application Drawable
     */
    public Drawable getAppIcon() {
        ApplicationInfo appInfo;
        final PackageManager pm = mContext.getPackageManager();
        Drawable bDrawable = null;
        try {
            appInfo = pm.getApplicationInfo(sender, 0);
            bDrawable = appInfo.loadIcon(pm);
        } catch (final PackageManager.NameNotFoundException e) {
            // Returns null when the sender package is not installed.
            bDrawable = null;
        }
        return bDrawable;
    }

    /**
     * Returns a version of the Notification icon for the designated resolution
     * It applies a mask
     */
    public Drawable getDrawable(int resolution) {
        final PackageManager pm = mContext.getPackageManager();
        // Tries, in order: the notification's large icon combined with the app icon, the app icon
        // alone, the sender's icon_resid drawable, and finally the bundled fallback for the type.
        Drawable bDrawable = getAppIcon();

        try {
            Bitmap notIcon = getLargeIcon();
            if (notIcon != null) {
                bDrawable = new BitmapDrawable(createNotificationIcon(resolution, notIcon, bDrawable));
                return bDrawable;
            }
        } catch (Exception e) {
        }

        if (bDrawable == null) {
            try {
                Resources res = pm.getResourcesForApplication(sender);
                // icon_resid stays 0 unless setIcon ran; an id that cannot be resolved throws,
                // which leads to the bundled fallback.
                bDrawable = res.getDrawable(icon_resid);
            } catch (final Exception e) {
                final Drawable appNotIcon = mContext.getResources().getDrawable(getIconResid());
                // the icon we're looking for doesn't actually exist!
                bDrawable = appNotIcon;
            }
        }
        return bDrawable;
    }

    public Bitmap getLargeIcon() {

        if (notification != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                try {
                    // Reads EXTRA_LARGE_ICON from extras on KitKat and later; a failed cast or any
                    // other exception or IllegalAccessError gives null.
                    return (Bitmap) notification.extras.getParcelable(android.app.Notification.EXTRA_LARGE_ICON);
                } catch (Exception | IllegalAccessError e) {
                }
        }

        return null;
    }

    @NonNull
    private Bitmap createNotificationIcon(int res, Bitmap notIcon, Drawable icon) {
        // For res = 100 the size is 95, and the large icon is drawn into the square from 2.5 to
        // 97.5.
        final Bitmap dest = Bitmap.createBitmap(res, res, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(dest);

        final int size = (int) (res * 0.95f);
        c.drawBitmap(notIcon, null, new RectF((res - size) / 2f, (res - size) / 2f, (res + size) / 2f, (res + size) / 2f),
                new Paint(Paint.FILTER_BITMAP_FLAG));

        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(size);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The stroke is 95 wide at radius 95, so with DST_OUT it erases everything between 47.5
        // and 142.5 from the centre, leaving a round disc 95 across.
        c.drawCircle(res / 2f, res / 2f, size, p);

        if (icon != null) {
            // The app icon is drawn as a badge over the bottom-right quarter, from 50 to 100 for
            // res = 100.
            icon.setBounds(res / 2, res / 2, res, res);
            icon.draw(c);
        }
        return dest;
    }

    /**
     * Returns a FALLBACK notification icon
     * TO use in case the application icon couldn't be loaded
     */
    private int getIconResid() {
        switch (getType()) {
            case TYPE_CALL:
                return R.drawable.not_call;
            case TYPE_SMS:
                return R.drawable.not_message;
            case TYPE_MAIL:
                return R.drawable.not_mail;
            case TYPE_OTHER:
                try {
                    // For other senders, looks up a bundled drawable named not_ followed by the
                    // package with dots turned into underscores, so com.example.app becomes
                    // not_com_example_app; an id of 0 means there is none.
                    int resId = mContext.getResources().getIdentifier("not_" + sender.replace(".", "_"), "drawable", mContext
                            .getPackageName());
                    if (resId > 0)
                        return resId;
                } catch (Exception e) {

                }
        }
        // Also reached for TYPE_OTHER when no drawable matched, since that case has no return
        // after the lookup.
        return R.drawable.not_other;
    }// ritorna il drawable in base al tipo di notifica, ma sempre originale

    @Override
    public boolean equals(Object o) {

        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        // Two items from the same sender that both still have IGNORE_ID count as equal.
        return sender.equals(((NotificationItem) o).sender) && id == ((NotificationItem) o).id;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    @Override
    public String toString() {
        return sender + ": " + message;
    }

    @Override
    public int compareTo(NotificationItem another) {
        // For the same sender, the older item comes first; different senders are ordered by a
        // Collator for the default locale.
        if (sender.equals(another.sender))
            return Long.compare(when, another.when);

        final Collator collator = Collator.getInstance();
        return collator.compare(sender, another.sender);
    }

    public String getKey() {
        return key;
    }

    public static NotificationItem generateEnableNotificationNotification(Context context) {
        final Random r = new Random();
        final Intent intent = new Intent(context, LockPreferences.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("enableNotifications");
        // The locker's own package is the sender, so the item gets TYPE_OTHER and its non-empty
        // text is kept; FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching
        // PendingIntent before making a new one.
        return new NotificationItem(context, context.getPackageName(), context.getString(R.string.enableNotificationButton), r.nextInt(), PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

    }

    // Most important Method
    @NonNull
    CharSequence getMessage(Context context) {
        // Looks first at EXTRA_TEXT; any non-null value is returned, even an empty one.
        if (notification != null) {
            try {
                CharSequence message = notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);

                if (message != null)
                    return message;
            } catch (Throwable t) {
            }
        }

        try {
            // apply inflates the RemoteViews; a null big view or a missing text2 view throws, and
            // the catch then returns the stored message.
            View v = getBigContentView().apply(context, null);
            CharSequence s;
            TextView view;
            view = (TextView) v.findViewById(android.R.id.text2);
            s = view.getText().toString();

            if (s.length() == 0) {
                // When text2 is empty, two more framework view ids are tried in turn, and a view
                // that is not found leaves s unchanged.
                view = (TextView) v.findViewById(16908405);
                if (view != null)
                    s = view.getText().toString();
            }

            if (s.length() == 0) {
                view = (TextView) v.findViewById(16908419);
                if (view != null)
                    s = view.getText().toString();
            }

            return s;
        } catch (Exception e) {
            return getMessage();
        }
    }

    @SuppressLint("NewApi")
    @NonNull
    CharSequence getTitle(Context context) {
        // Tries EXTRA_TITLE first, then the title view of the inflated big view, and finally the
        // app label; each failure is caught and the next source is tried.
        CharSequence ret = null;

        try {
            if (notification != null) {
                ret = notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
            }
        } catch (Throwable e) {
        }

        if (ret == null) {
            try {
                View v = getBigContentView().apply(context, null);
                TextView view = (TextView) v.findViewById(android.R.id.title);
                ret = view.getText().toString();
            } catch (Throwable t) {
            }

            ret = ret != null ? ret : getAppLabel();
        }

        return ret;
    }
}

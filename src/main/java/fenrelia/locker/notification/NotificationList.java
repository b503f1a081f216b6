/*
 * Shows the notifications reported by the notification plugin app as a vertical list of rows, and
 * rebuilds every row whenever the list changes. While attached to a window it listens for the
 * plugin's broadcasts, and on attach it asks the plugin to resend all current notifications. Each
 * broadcast adds, merges, replaces or removes a NotificationItem in items, matched through
 * NotificationItem's equals, and may wake the screen. Tapping a row tells the plugin to clear that
 * notification and asks the hosting LockScreen to unlock and run the item's pending intent.
 */
package fenrelia.locker.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.LockScreen;
import fenrelia.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notifications that the notification plugin broadcasts, one row each
 */
public class NotificationList extends LinearLayout {
    private static final String TAG = "NotificationList";
    /**
     * A notification arriving while the screen is off asks mWakeUpHelper to wake it
     */
    public static boolean wakeUpEnabled = true;
    public Notification.WakeUpHelper mWakeUpHelper;
    private final List<NotificationItem> items = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotification(intent);
        }
    };

    public NotificationList(Context context) {
        this(context, null);
    }

    public NotificationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mWakeUpHelper = new Notification.WakeUpHelper(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered before the refresh request goes out, so replies to it are not missed;
        // onDetachedFromWindow unregisters it, so attach and detach must come in pairs.
        getContext().registerReceiver(receiver, new IntentFilter(Notification.ACTION_MAIN));
        // Ask the plugin for every current notification
        getContext().sendBroadcast(new Intent(Notification.ACTION_REFRESH_NOTIFICATIONS)
                .setPackage(Notification.PLUGIN_NOTIFICATION)
                .putExtra(Notification.EXTRA_REQUESTEDBY, getContext().getPackageName()));
        // Builds rows from whatever items already holds, so the list is drawn even before any
        // reply arrives.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    void onNotification(Intent intent) {
        int action = intent.getIntExtra(Notification.EXTRA_ACTION, -1);
        NotificationItem item = new NotificationItem(getContext(), intent.getStringExtra(Notification.EXTRA_SENDER),
                intent.getCharSequenceExtra(Notification.EXTRA_MESSAGE), intent.getIntExtra(Notification.EXTRA_COUNT, 1),
                (android.app.Notification) intent.getParcelableExtra(Notification.EXTRA_NOTIFICATION),
                intent.getIntExtra(Notification.EXTRA_REQUEST_ID, 0))
                .setNotInfo(intent.getIntExtra(Notification.EXTRA_ID, Notification.IGNORE_ID),
                        intent.getStringExtra(Notification.EXTRA_TAG), intent.getStringExtra(Notification.EXTRA_KEY));
        Log.d(TAG, Notification.getActionLabel(action) + " " + item);
        // indexOf compares with NotificationItem.equals, so a freshly built item can match one
        // already listed.
        int index = items.indexOf(item);
        // Action 0 removes. Action 1 merges into the listed item through increase, and action 2
        // replaces it; both add the item when it is not listed. Any other value, such as the -1
        // read when the extra is missing, changes nothing but still refreshes.
        switch (action) {
            case 0:
                items.remove(item);
                break;
            case 1:
                if (index >= 0)
                    items.get(index).increase(item);
                else
                    items.add(item);
                break;
            case 2:
                if (index >= 0)
                    items.set(index, item);
                else
                    items.add(item);
                break;
        }
        // Only additions and updates wake the screen; a removal or an unknown action does not.
        if (wakeUpEnabled && action > 0)
            mWakeUpHelper.wakeUp();
        refresh();
    }

    private void refresh() {
        removeAllViews();
        // Sorting uses NotificationItem's natural order, so rows follow that order however the
        // broadcasts arrived.
        Collections.sort(items);
        for (NotificationItem item : items)
            addView(createRow(item));
        // When notifications are enabled but the plugin is not installed, one extra row prompts
        // the user to get it; that row is never stored in items.
        if (Notification.isNotificationEnabled(getContext())
                && !tool.isInstalled(getContext(), Notification.PLUGIN_NOTIFICATION))
            addView(createRow(NotificationItem.generateEnableNotificationNotification(getContext())));
    }

    /**
     * Builds one row with a 40dp icon beside a bold title over the message, both in white. The
     * click handler casts the view's context to LockScreen, so the list must be shown inside that
     * activity.
     */
    private View createRow(final NotificationItem item) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, tool.dpToPx(4), 0, tool.dpToPx(4));
        int size = tool.dpToPx(40);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getDrawable(size));
        row.addView(icon, new LayoutParams(size, size));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(tool.dpToPx(8), 0, 0, 0);
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(item.getTitle(context));
        texts.addView(title);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText(item.getMessage(context));
        texts.addView(message);
        row.addView(texts);

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal broadcast goes out only when the item was still listed, so a second
                // tap sends nothing; the unlock request runs either way.
                if (items.remove(item))
                    getContext().sendBroadcast(new Intent(Notification.ACTION_REMOVE_NOTIFICATION)
                            .setPackage(Notification.PLUGIN_NOTIFICATION)
                            .putExtra(Notification.EXTRA_SENDER, item.getSender())
                            .putExtra(Notification.EXTRA_ID, item.getId())
                            .putExtra(Notification.EXTRA_TAG, item.getTag())
                            .putExtra(Notification.EXTRA_KEY, item.getKey()));
                ((LockScreen) getContext()).requestUnlock(item.getPendingIntent());
            }
        });
        return row;
    }
}

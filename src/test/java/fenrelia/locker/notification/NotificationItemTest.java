/*
 * Checks NotificationItem: the text built from sender and count, how merging adds counts and keeps
 * the newest intent, sort order, equality, and how title and message are read from a wrapped
 * notification. Items are built directly with no posted notification, except where a real
 * Notification is needed for its intent or texts.
 */
package fenrelia.locker.notification;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationItemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an item with no wrapped notification and a last argument of 0, so only sender,
     * message and count shape it.
     */
    private NotificationItem item(String sender, String message, int count) {
        return new NotificationItem(app, sender, message, count, null, 0);
    }

    @Test
    public void messageBySenderTypeAndCount() {
        // Phone and contacts give missed calls, mms gives unread messages, gm gives unread mail,
        // and any other package gives new notifications; a count of 1 is singular.
        assertEquals("1 missed call", item("com.android.phone", null, 1).getMessage());
        // An empty message counts as no message, so the count text is used.
        assertEquals("3 missed calls", item("com.android.contacts", "", 3).getMessage());
        assertEquals("3 unread messages", item("com.android.mms", null, 3).getMessage());
        assertEquals("1 unread mail", item("com.google.android.gm", null, 1).getMessage());
        assertEquals("2 new notifications", item("com.example.chat", null, 2).getMessage());
        // A non-empty message takes the place of the count text.
        assertEquals("Anna: hi", item("com.android.mms", "Anna: hi", 3).getMessage());
    }

    @Test
    public void increaseCountsAndTakesTheNewMessage() {
        NotificationItem sms = item("com.android.mms", null, 1);
        // Counts add up, 1 + 1 = 2; a merge with no message keeps the count text.
        sms.increase(item("com.android.mms", null, 1));
        assertEquals("2 unread messages", sms.getMessage());
        // A merged item with a message makes that message the one shown.
        sms.increase(item("com.android.mms", "Bob: there?", 1));
        assertEquals("Bob: there?", sms.getMessage());

        // A posted notification: a tap opens the newest one
        PendingIntent newest = PendingIntent.getActivity(app, 2, new Intent("newest"), PendingIntent.FLAG_IMMUTABLE);
        NotificationItem chat = new NotificationItem(app, "com.example.chat", null, 1, posted(PendingIntent.getActivity(app, 1, new Intent("first"), PendingIntent.FLAG_IMMUTABLE)), 0);
        chat.increase(new NotificationItem(app, "com.example.chat", null, 1, posted(newest), 0));
        // After the merge, a tap uses the PendingIntent of the notification merged in last.
        assertEquals(newest, chat.getPendingIntent());
    }

    private android.app.Notification posted(PendingIntent contentIntent) {
        return new android.app.Notification.Builder(app, "chat").setContentIntent(contentIntent).build();
    }

    @Test
    public void orderingAndEquality() {
        NotificationItem later = item("com.android.mms", null, 1);
        later.setWhen(5000);
        NotificationItem earlier = item("com.android.mms", null, 1);
        earlier.setWhen(1000);
        NotificationItem mail = item("com.google.android.gm", null, 1);
        NotificationItem call = item("com.android.phone", null, 1);
        List<NotificationItem> items = new ArrayList<>(Arrays.asList(mail, later, call, earlier));
        Collections.sort(items);
        // The two mms items come first, oldest first, then the call, then the mail; comparing
        // toString and identity pins down both the order and which object is which.
        assertEquals(Arrays.asList(earlier, later, call, mail).toString(), items.toString());
        assertTrue(items.get(0) == earlier && items.get(1) == later);
        NotificationItem monthOld = item("com.android.mms", null, 1);
        // Thirty days is 2,592,000,000 ms, more than an int can hold, and the order must still
        // come out right.
        monthOld.setWhen(later.getWhen() - 30L * 24 * 3600 * 1000);
        assertTrue(monthOld.compareTo(later) < 0 && later.compareTo(monthOld) > 0);

        // setNotInfo returns the item itself, so it chains.
        NotificationItem a = item("com.example.chat", "one", 1).setNotInfo(7, "t", "k");
        // Message, count, tag and key all differ here, yet the items are equal: equality rests on
        // the sender and the first setNotInfo value.
        assertEquals(a, item("com.example.chat", "two", 4).setNotInfo(7, "other", "k2"));
        assertNotEquals(a, item("com.example.chat", "one", 1).setNotInfo(8, "t", "k"));
        assertNotEquals(a, item("com.example.mail", "one", 1).setNotInfo(7, "t", "k"));
        assertFalse(a.equals(null));
    }

    @Test
    public void titleAndMessageComeFromTheWrappedNotification() {
        android.app.Notification notification = new android.app.Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle("Anna")
                .setContentText("See you at eight")
                .build();
        // The wrapped notification's title and text take the place of the stored message.
        NotificationItem wrapped = new NotificationItem(app, "com.example.chat", "stored", 1, notification, 3);
        assertEquals("Anna", wrapped.getTitle(app).toString());
        assertEquals("See you at eight", wrapped.getMessage(app).toString());

        // Without a notification: the app's label (Unknown for a missing app) and the stored message
        NotificationItem plain = item("com.example.chat", "stored", 1);
        // With no notification, the title is the app's label, and a package that is not installed
        // gives Unknown.
        assertEquals("Unknown", plain.getTitle(app).toString());
        assertEquals("stored", plain.getMessage(app).toString());
    }
}

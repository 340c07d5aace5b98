/*
 * Simulates push messages by starting OnGlamMessagingService with the extras a message would
 * carry, and checks what the app does with them. appIs sets the importance that the process list
 * reports; the app then either shows a dialog in the foreground or posts a notification in the
 * background. In the foreground, "View" swaps a screen into MainActivity's frame or starts
 * InboxActivity, depending on notification_type. In the background, the notification's content
 * intent passes through NotificationPlaceholderActivity to MainActivity. The token test checks
 * that a refreshed token is stored at once but only subscribed to the server after a login.
 */
package com.solsalio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solsalio.activity.InboxActivity;
import com.solsalio.activity.Login;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.NotificationPlaceholderActivity;
import com.solsalio.fcm.NotificationSubscribeService;
import com.solsalio.fcm.OnGlamInstanceIDService;
import com.solsalio.fcm.OnGlamMessagingService;
import com.solsalio.fragment.FragmentCurrent;
import com.solsalio.fragment.FragmentCurrentM;
import com.solsalio.fragment.FragmentNotification;
import com.solsalio.helper.SessionManager;


import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ServerTest {

    /**
     * Earlier tests leave their MainActivities subscribed (they would take the message first), and
     * may leave ButterKnife's click debouncer shut (it reopens from a post that the looper reset dropped).
     */
    private static void appIs(int importance) {
        // Replaces the process list with a single entry for this package, so whatever importance
        // it is given is what the app reads when it decides between a dialog and a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static void push(String type) {
        // Every message carries source_id "401"; title and body embed the type, so later asserts
        // can tell messages apart, e.g. type "6" gives "Reminder 6" and "Body 6".
        Intent message = new Intent(app(), OnGlamMessagingService.class).putExtra("title", "Reminder " + type)
                .putExtra("body", "Body " + type).putExtra("notification_type", type).putExtra("source_id", "401");
        // Starting the service turns these extras into a message and hands it to onMessageReceived
        // on this thread, so any dialog or notification exists once this returns.
        Robolectric.buildService(OnGlamMessagingService.class, message).create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** MainActivity in front; a customer's start-up review prompt is waited for and put off. */
    private static ActivityController<MainActivity> front(boolean customer) {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        if (customer) {
            // A customer's MainActivity opens a review prompt on start-up; it is declined so later
            // dialog lookups find the push dialog instead.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Set after setup, so the app reads itself as foreground when a message arrives.
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        return activity;
    }

    /** A message in the foreground, then "View" on its dialog. */
    private static void pushAndView(String type) {
        push(type);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reminder " + type, shadowOf(dialog).getTitle());
        // "View" only posts its work, so the main looper is idled to let the screen change run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen put over the pager, once it is laid out and shows the text. */
    private static Fragment screenShowing(MainActivity activity, String text) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // A width above zero shows the fragment has been laid out; find also needs its views shown
        // before it can match the text.
        waitFor(() -> screen.getView().getWidth() > 0 && find(screen.getView(), text) != null);
        return screen;
    }

    private static Intent subscription(Application app) {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // Matches on the component's class name and returns the first such start, or null if
            // no subscription was ever started.
            if (started.getComponent() != null && NotificationSubscribeService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    @Test
    public void newTokenIsKeptAndSubscribedAfterLogin() {
        Application app = (Application) app();
        // Each start calls onTokenRefresh once and then stops the service.
        Robolectric.buildService(OnGlamInstanceIDService.class).create().startCommand(0, 1);
        settle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, app.getSharedPreferences("Doveera2", 0).getString(SessionManager.TOKEN, null));
        // No one is logged in yet, so the token is stored but no subscription is started.
        assertNull(subscription(app));

        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("merchant@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("merchant123");
        login.findViewById(R.id.login).performClick();
        // Robolectric only records started services, so the subscription intent is awaited and the
        // service is then created by hand with it.
        waitFor(() -> subscription(app) != null);
        Robolectric.buildService(NotificationSubscribeService.class, subscription(app)).create();
        // The server must end up holding the same token for user "2", the account the merchant
        // login resolves to.
        waitFor(() -> token.equals(server.token("2")));
    }

    @Test
    public void foregroundMessageShowsDialogAndViewOpensOrders() {
        logIn("2", "2");
        MainActivity activity = front(false).get();
        pushAndView("6");
        assertEquals("Body 6", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // In the foreground the message becomes a dialog only; no system notification is posted.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertTrue(screenShowing(activity, "BRIDAL MAKEUP") instanceof FragmentCurrentM);
    }

    @Test
    public void backgroundMessageNotifiesAndTapOpensList() {
        logIn("1", "1");
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        push("8");
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Reminder 8", shadowOf(shown).getContentTitle());
        assertEquals("Body 8", shadowOf(shown).getContentText());

        Activity placeholder = Robolectric.buildActivity(NotificationPlaceholderActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // The placeholder finishes itself after starting MainActivity.
        assertTrue(placeholder.isFinishing()); // back from the main screen leaves, not to a blank screen
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(placeholder).getNextStartedActivity()).setup().get();
        assertTrue(screenShowing(activity, "Haircut & Blow Dry at Glam Studio is coming up.") instanceof FragmentNotification);
        // Opening the list from the notification clears it from the notification manager.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    /** Each message opens its screen over the last one; types 8 and 9 come between to tell them apart. */
    private static void opens(MainActivity activity, Class<?> appointments, String... types) {
        for (String type : types) {
            pushAndView(type);
            // For example, the merchant run "1", "8", "6" expects FragmentCurrentM, then
            // FragmentNotification, then FragmentCurrentM again.
            Class<?> expected = "8".equals(type) || "9".equals(type) ? FragmentNotification.class : appointments;
            assertEquals(type, expected, activity.getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
        }
    }

    @Test
    public void eachTypeOpensItsScreen() {
        logIn("2", "2");
        ActivityController<MainActivity> merchant = front(false);
        opens(merchant.get(), FragmentCurrentM.class, "1", "8", "6");
        screenShowing(merchant.get(), "BRIDAL MAKEUP");
        // Lets the opened screens' server replies arrive before the activity is torn down.
        settle(); // its screens' replies come in before it goes
        merchant.pause().stop().destroy();

        logIn("1", "1");
        MainActivity activity = front(true).get();
        opens(activity, FragmentCurrent.class, "1", "8", "2", "9", "7");
        screenShowing(activity, "HAIRCUT & BLOW DRY");
        // Types "3" and "4" start InboxActivity instead of replacing the fragment in the frame.
        for (String type : new String[] {"3", "4"}) {
            pushAndView(type);
            assertEquals(InboxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        pushAndView("5");
        // Type "5" ends with the rating dialog, which can appear only after a further reply, hence
        // the wait.
        waitFor(() -> "Rate your experienced service".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}

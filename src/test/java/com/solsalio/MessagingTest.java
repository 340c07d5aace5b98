/*
 * Robolectric tests of the chat between customers and merchants against the local test server
 * behind ServerTest. One test plays both sides by calling logIn in turn, while screens built
 * earlier stay alive in the same process. ActivityControllers let a test pause, stop and resume a
 * chat to check when polling runs, and the main looper is moved forward five seconds to let a poll
 * fire. Attachments go through gallery and camera intents answered with files written on the spot,
 * and the number of fetches is counted from the "URL" log. Every lookup lays out the screen at a
 * fixed size first, so the RecyclerView rows exist to be found.
 */
package com.solsalio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.solsalio.activity.ChatView;
import com.solsalio.activity.ChatView2;
import com.solsalio.activity.InboxActivity;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.ServiceView;
import com.solsalio.model.ServiceModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.solsalio.BrowsingTest.spinning;
import static com.solsalio.BrowsingTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two sides use different screens: ChatView2 for the customer and ChatView for the merchant,
 * each opened with the other side's id and name.
 */
public class MessagingTest extends ServerTest {

    @Test
    public void customerAsksFromServiceViewAndMerchantAnswersFromInboxTab() {
        logIn("6", "1");
        ServiceView service = Robolectric.buildActivity(ServiceView.class, listing(ServiceView.class, "4", "Serene Spa")).setup().get();
        // The menu item dp on the service screen opens the customer chat with that merchant.
        shadowOf(service).clickMenuItem(R.id.dp);
        ChatView2 customer = next(service, ChatView2.class);
        // noresult is shown while the conversation is still empty.
        waitFor(() -> customer.findViewById(R.id.noresult).isShown());
        type(customer, "Is there a facial slot tomorrow?");
        waitFor(() -> row(customer, "Is there a facial slot tomorrow?") != null);

        logIn("4", "2");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.merchantInbox).performClick();
        // Inbox rows show the other side's name in capitals, while the chat title keeps the case
        // it was given.
        waitFor(() -> row(main.get(), "SITI RAHMAN") != null);
        row(main.get(), "Is there a facial slot tomorrow?").performClick();
        // Moving the clock 250 ms lets the tap's delayed work run, so the chat launch is queued
        // before nextController reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ActivityController<ChatView> merchant = nextController(main.get(), ChatView.class);
        waitFor(() -> row(merchant.get(), "Is there a facial slot tomorrow?") != null);
        type(merchant.get(), "Yes, 3pm is free.");
        waitFor(() -> row(merchant.get(), "Yes, 3pm is free.") != null);
        // Both merchant screens are paused and stopped, so from here on only the customer's chat
        // is running.
        merchant.pause().stop();
        main.pause().stop();

        logIn("6", "1");
        settle();
        // The reply is not there yet, so it cannot have come with the send; it must arrive through
        // the customer's own polling.
        assertNull(row(customer, "Yes, 3pm is free."));
        // Five seconds on the looper give the poll time to fire and fetch the merchant's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> row(customer, "Yes, 3pm is free.") != null);
    }

    @Test
    public void customerInboxFromAccountTabListsLastMessageAndUnreadCountAndOpensIt() {
        logIn("1", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customerAcc).performClick();
        main.findViewById(R.id.layInbox).performClick();
        InboxActivity inbox = next(main, InboxActivity.class);
        waitFor(() -> row(inbox, "GLAM STUDIO") != null);
        View glam = row(inbox, "GLAM STUDIO");
        assertNotNull(find(glam, "Yes, we are open 10am to 6pm on Saturday."));
        // The "1" found inside the row is the unread count beside the last message.
        assertNotNull(find(glam, "1"));
        // The row's parent is the list, so the spinner check below covers every row at once.
        View rows = (View) glam.getParent();
        waitFor(() -> tick() && !spinning(rows)); // each row's avatar loaded
        glam.performClick();
        // As with the merchant inbox, the chat starts only after the looper moves forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ChatView chat = next(inbox, ChatView.class);
        assertTrue(shows(chat, "Glam Studio"));
        waitFor(() -> row(chat, "Hi, do you have a slot on Saturday?") != null);
        assertNotNull(row(chat, "Yes, we are open 10am to 6pm on Saturday."));
    }

    @Test
    public void photosFromGalleryAndCameraReachBothSidesButEmptyTextIsNotSent() throws IOException {
        logIn("1", "1");
        ProductView shop = Robolectric.buildActivity(ProductView.class, listing(ProductView.class, "5", "Beauty Box Store")).setup().get();
        find(shop.getWindow().getDecorView(), "CHAT").performClick();
        ChatView2 customer = next(shop, ChatView2.class);
        waitFor(() -> customer.findViewById(R.id.noresult).isShown());
        type(customer, "");
        settle();
        // noresult still showing proves the empty text added no row.
        assertTrue(customer.findViewById(R.id.noresult).isShown());

        // A real JPEG in the app's files dir, handed back as a file URI, stands in for the photo
        // picked from the gallery.
        File picked = new File(app().getFilesDir(), "picked.jpg");
        writeJpeg(picked);
        customer.findViewById(R.id.attachment).performClick();
        choose("Gallery");
        Intent pick = shadowOf(customer).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(customer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The sender's role decides the bubble, not the side of the screen: the customer's photo
        // is in imageMessage2 here and in the merchant's chat too.
        waitFor(() -> photos(customer, R.id.imageMessage2) == 1);

        logIn("5", "2");
        ActivityController<ChatView> merchant = Robolectric.buildActivity(ChatView.class, chat(ChatView.class, "1", "Nur Aisyah")).setup();
        waitFor(() -> photos(merchant.get(), R.id.imageMessage2) == 1);
        // Without a resolvable camera the capture intent would find no app to handle it.
        installCamera();
        merchant.get().findViewById(R.id.attachment).performClick();
        choose("Camera");
        Intent capture = shadowOf(merchant.get()).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo will be written through this FileProvider authority.
        assertEquals("com.example.android.fileprovider", output.getAuthority());
        // The file goes where the camera would have put it, under the app's external Pictures dir,
        // with the name taken from the output URI.
        writeJpeg(new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // A camera given EXTRA_OUTPUT returns no data, so the screen has to read the file it chose
        // itself.
        shadowOf(merchant.get()).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> photos(merchant.get(), R.id.imageMessage1) == 1);
        merchant.pause().stop();

        logIn("1", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The merchant's photo shows in imageMessage1 on the customer's side as well.
        waitFor(() -> photos(customer, R.id.imageMessage1) == 1);
    }

    @Test
    public void anUnreadableGalleryPickIsNotSent() throws IOException {
        logIn("6", "1");
        ChatView2 chat = Robolectric.buildActivity(ChatView2.class, chat(ChatView2.class, "4", "Serene Spa")).setup().get();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does: null for what is no image
        File notes = new File(app().getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        chat.findViewById(R.id.attachment).performClick();
        choose("Gallery");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The screen refuses a file that does not decode and shows a toast, instead of sending an
        // empty picture.
        assertEquals("Unable to read this image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pollingStartsAgainWhenEitherSideComesBackToTheChat() {
        logIn("6", "1");
        ActivityController<ChatView2> customer = Robolectric.buildActivity(ChatView2.class, chat(ChatView2.class, "3", "Nail Bar by Aina")).setup();
        waitFor(() -> customer.get().findViewById(R.id.noresult).isShown());
        customer.pause().stop();

        logIn("3", "2");
        ActivityController<ChatView> merchant = Robolectric.buildActivity(ChatView.class, chat(ChatView.class, "6", "Siti Rahman")).setup();
        waitFor(() -> merchant.get().findViewById(R.id.noresult).isShown());
        type(merchant.get(), "We have a free slot on Friday.");
        waitFor(() -> row(merchant.get(), "We have a free slot on Friday.") != null);
        merchant.pause().stop();

        logIn("6", "1");
        // restart().resume() brings the stopped customer chat back to the foreground, and it must
        // fetch the message sent meanwhile.
        customer.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> row(customer.get(), "We have a free slot on Friday.") != null);
        type(customer.get(), "Friday works, thanks.");
        waitFor(() -> row(customer.get(), "Friday works, thanks.") != null);
        customer.pause().stop();

        logIn("3", "2");
        // The merchant side is checked the same way, with the customer's answer as the message to
        // catch.
        merchant.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> row(merchant.get(), "Friday works, thanks.") != null);
    }

    @Test
    public void aSendKeepsOnePollGoingAndAnEmptyPollKeepsTheList() {
        logIn("1", "1");
        ChatView2 chat = Robolectric.buildActivity(ChatView2.class, chat(ChatView2.class, "3", "Nail Bar by Aina")).setup().get();
        waitFor(() -> row(chat, "Do you do gel removal?") != null);
        RecyclerView.Adapter<?> shown = ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowLog.getLogsForTag("ChatView2OK:").size() == 2); // the first load and a poll
        // The same adapter instance after the poll shows the list was kept, not replaced.
        assertSame(shown, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter());

        type(chat, "And with a pedicure?");
        waitFor(() -> row(chat, "And with a pedicure?") != null);
        // polls() counts the fetches logged so far; five more seconds must add exactly one, for
        // example 3 before and 4 after, not 5 from two loops.
        int polls = polls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(polls + 1, polls());
    }

    @Test
    public void messagesThatCrossArriveWholeInAnyScript() {
        logIn("5", "2");
        ActivityController<ChatView> merchant = Robolectric.buildActivity(ChatView.class, chat(ChatView.class, "6", "Siti Rahman")).setup();
        waitFor(() -> merchant.get().findViewById(R.id.noresult).isShown());

        logIn("6", "1");
        ActivityController<ChatView2> customer = Robolectric.buildActivity(ChatView2.class, chat(ChatView2.class, "5", "Beauty Box Store")).setup();
        waitFor(() -> customer.get().findViewById(R.id.noresult).isShown());
        type(customer.get(), "Καλημέρα, έχετε λάδι αργκάν;");
        waitFor(() -> row(customer.get(), "Καλημέρα, έχετε λάδι αργκάν;") != null);
        customer.pause().stop();

        // The merchant answers before its next poll has fetched the customer's message.
        logIn("5", "2");
        type(merchant.get(), "Ναι, έχουμε 🙂");
        waitFor(() -> row(merchant.get(), "Ναι, έχουμε 🙂") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The merchant's own send did not bring the customer's earlier message, so a later poll
        // still has to fetch it.
        waitFor(() -> row(merchant.get(), "Καλημέρα, έχετε λάδι αργκάν;") != null);
    }

    @Test
    public void chatsOpenedOfflineSendAndReceiveOnceOnline() {
        online(false);
        logIn("4", "2");
        ActivityController<ChatView> merchant = Robolectric.buildActivity(ChatView.class, chat(ChatView.class, "1", "Nur Aisyah")).setup();
        logIn("1", "1");
        ChatView2 customer = Robolectric.buildActivity(ChatView2.class, chat(ChatView2.class, "4", "Serene Spa")).setup().get();
        online(true);

        logIn("4", "2");
        type(merchant.get(), "Welcome to Serene Spa.");
        waitFor(() -> row(merchant.get(), "Welcome to Serene Spa.") != null);
        merchant.pause().stop();

        logIn("1", "1");
        type(customer, " "); // the server refuses it, so the send fails
        // A failed send shows the server's message as a toast but leaves polling running, as the
        // next lines check.
        waitFor(() -> "Message is empty".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> row(customer, "Welcome to Serene Spa.") != null);
    }

    @Test
    public void customerAndMerchantDeleteAConversationFromTheirInbox() {
        logIn("1", "1");
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        waitFor(() -> row(inbox, "NAIL BAR BY AINA") != null);
        row(inbox, "NAIL BAR BY AINA").findViewById(R.id.delete).performClick();
        confirm();
        waitFor(() -> "Conversation deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(inbox, "NAIL BAR BY AINA"));
        // A fresh inbox loads from the server, so the row's absence here proves the deletion was
        // stored, not only hidden.
        InboxActivity again = Robolectric.buildActivity(InboxActivity.class).setup().get();
        waitFor(() -> row(again, "GLAM STUDIO") != null);
        assertNull(row(again, "NAIL BAR BY AINA"));

        logIn("2", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.merchantInbox).performClick();
        waitFor(() -> row(main, "SITI RAHMAN") != null);
        // Two rows are opened in turn to check that tapping works on more than the first row.
        row(main, "NUR AISYAH").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shows(next(main, ChatView.class), "Nur Aisyah"));
        row(main, "SITI RAHMAN").performClick(); // back in the inbox, another row opens its chat too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shows(next(main, ChatView.class), "Siti Rahman"));
        row(main, "SITI RAHMAN").findViewById(R.id.delete).performClick();
        confirm();
        waitFor(() -> row(main, "SITI RAHMAN") == null);
        // As on the customer side, a fresh MainActivity loads from the server and must still miss
        // the deleted conversation.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> row(later, "NUR AISYAH") != null);
        assertNull(row(later, "SITI RAHMAN"));
    }

    /** The intent a listing row sends to ServiceView / ProductView for this merchant. */
    private static Intent listing(Class<? extends Activity> screen, String id, String name) {
        // The merchant is sent as Gson JSON under "obj", with id and title added as separate
        // extras, just as a listing row passes them.
        ServiceModel sm = new ServiceModel();
        sm.setID(id);
        sm.setName(name);
        sm.setRating("4.5");
        sm.setFav("0");
        sm.setImage(new ArrayList<String>());
        return new Intent(app(), screen).putExtra("obj", new Gson().toJson(sm)).putExtra("id", id).putExtra("title", name);
    }

    /** What an inbox row hands to the chat screen: the other side's id and name. */
    private static Intent chat(Class<? extends Activity> screen, String id, String title) {
        // Chat screens need only the other side's id and the title to show.
        return new Intent(app(), screen).putExtra("id", id).putExtra("title", title);
    }

    /** How many conversation fetches (first loads and polls) the chat screens have made. */
    private static int polls() {
        // Each conversation fetch logs its URL under the tag "URL", so counting entries that
        // contain conversation/view gives first loads and polls together.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("URL")) {
            if (item.msg.contains("conversation/view")) n++;
        }
        return n;
    }

    /** A camera app, so that the capture intent resolves. */
    private static void installCamera() {
        // An entry for a camera package and activity is enough for the package manager to resolve
        // the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Builds the activity the given one started last, keeping its controller. */
    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // getNextStartedActivity() removes the intent from the queue, so each call sees a newer
        // launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity up to resumed, and the returned controller lets the test pause
        // and stop it later.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Types into the chat's input and taps send, so an empty or blank string still goes through
     * the screen's own checks.
     */
    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etInput)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    /**
     * Accepts the confirmation shown last, for example the one asking before a conversation is
     * deleted.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps an item of the MaterialDialog list shown last. */
    private static void choose(String item) {
        // Uses this class's row(), so the dialog's list is laid out before its items are searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.getWindow().getDecorView(), item).performClick();
    }

    private static void writeJpeg(File file) throws IOException {
        // An 8 by 8 black RGB image is enough for a JPEG that BitmapFactory can decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** The list row (a RecyclerView child) showing this text, after a layout pass; null if none. */
    protected static View row(Activity activity, String text) {
        // Searches the whole window, so rows in any RecyclerView on the screen can match.
        return row(activity.getWindow().getDecorView(), text);
    }

    protected static View row(View root, String text) {
        // A RecyclerView adds children only during layout, so without this pass a newly arrived
        // row would not be found.
        layOut(root);
        return ServerTest.row(root, text);
    }

    /** How many chat rows show a loaded picture in the given bubble (imageMessage1 merchant, 2 member). */
    private static int photos(Activity chat, int bubble) {
        // Only rows laid out as children are counted; a row that was never laid out counts as no
        // photo.
        layOut(chat.getWindow().getDecorView());
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView photo = list.getChildAt(i).findViewById(bubble);
            // A bubble counts only if it is visible and holds a drawable, for example one row with
            // a loaded picture gives 1.
            if (photo.isShown() && photo.getDrawable() != null) n++;
        }
        return n;
    }

    private static void layOut(View root) {
        // A fixed 1080 by 1920 pixel frame, measured exactly, gives the same layout however the
        // test window is sized.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}

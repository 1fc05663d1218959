// The start, with Robolectric as the host: mvn -q test -Dtest=RunApp -Dsteps='qr:1001:Alpha;tap:Scan'.
// It does the host's part (launching, looper, started activities) and prints the screen after each
// step; the tests drive the app through it too.
package app.token;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.TokenUrls;
import server.TokenServer;
import task.TaskExecutor;
import ui.HostActivity;

/**
 * Robolectric test that starts the server, launches the app on the scanner and applies the steps
 * from the steps property, printing the screen after each one. TokenAppTest creates an instance
 * and calls the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Live host activities in start order; the last one is on screen.
     */
    final List<ActivityController<HostActivity>> activities = new ArrayList<>();
    /**
     * Started intents that have no component, such as web pages, kept until the next screen print.
     */
    final List<Intent> outside = new ArrayList<>();
    /**
     * Toast count already printed, so each toast is reported only once.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        TokenServer.start();
        launch();
        System.out.println("== launch\n" + screen());
        // Steps are separated by ';'. An empty property yields one empty step, which changes
        // nothing but still prints the screen again.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.startsWith("qr:")) {
                // The limit of 3 keeps any ':' inside the nickname: qr:1001:A:B gives uid 1001 and
                // nickname A:B.
                String[] account = step.split(":", 3);
                type(qrText(account[1], account[2]));
            } else if (step.startsWith("type:")) {
                type(step.substring(5));
            } else if (step.startsWith("tap:")) {
                tap(step.substring(4));
            } else if (!step.isEmpty()) {
                throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println("== " + step + "\n" + screen());
        }
    }

    // The QR text that the server shows for that account.
    static String qrText(String uid, String nickname) throws Exception {
        // Only the nickname is URL-encoded; the uid goes into the query as given.
        try (InputStream in = new URL(TokenUrls.server + "/qrcode?uid=" + uid + "&nickname=" + URLEncoder.encode(nickname, StandardCharsets.UTF_8)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void launch() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HostActivity.class);
        // A MAIN intent without extra_page makes HostActivity show the scanner.
        activities.add(Robolectric.buildActivity(HostActivity.class, intent).setup());
        settle();
    }

    // Runs the main looper and background work until both are quiet, starting the activities the
    // app asked for and dropping finished ones.
    void settle() throws InterruptedException {
        // Each pass idles the main looper, then counts as busy if the pool has running or queued
        // work, or if an activity was started or finished. Only three quiet passes in a row, 10 ms
        // apart, end the wait, because the pool's active count is approximate and a finished job
        // may still post to the main looper.
        for (int quiet = 0; quiet < 3; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = TaskExecutor.getInstance().getActiveCount() > 0 || !TaskExecutor.getInstance().getQueue().isEmpty();
            // Explicit intents are always built as HostActivity, the only activity the app starts
            // itself; implicit ones, such as an agreement link, are recorded instead of run.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; busy = true) {
                if (next.getComponent() != null) {
                    activities.add(Robolectric.buildActivity(HostActivity.class, next).setup());
                } else {
                    outside.add(next);
                }
            }
            // Iterates a copy because finished controllers are removed inside the loop; tearing
            // them down runs each activity's remaining lifecycle.
            for (ActivityController<HostActivity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                    busy = true;
                }
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    Activity top() {
        // Throws when every activity has closed.
        return activities.get(activities.size() - 1).get();
    }

    Fragment page() {
        return top().getFragmentManager().findFragmentById(android.R.id.content);
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so after Agree or Decline the page is searched again.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void type(String text) {
        // Fills the first shown EditText on the page and leaves any other fields untouched.
        for (TextView view : texts(page().getView())) {
            if (view instanceof EditText) {
                view.setText(text);
                return;
            }
        }
        throw new AssertionError("no text field");
    }

    // Taps the button, dialog button or link showing that text: the dialog's first, if one is open.
    void tap(String label) throws InterruptedException {
        // While a dialog is open, only its views are searched, matching what a user could reach.
        View root = dialog() != null ? dialog().getWindow().getDecorView() : page().getView();
        for (TextView view : texts(root)) {
            CharSequence text = view.getText();
            // Each view is checked first for a whole-text match, then for a clickable span whose
            // covered text equals the label, such as an agreement link. The first hit in tree
            // order is clicked and the app is settled.
            if (label.contentEquals(text)) {
                view.performClick();
                settle();
                return;
            }
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                for (ClickableSpan span : spanned.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (label.contentEquals(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                        span.onClick(view);
                        settle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing to tap shows " + label);
    }

    // The shown texts below root, in order.
    static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        // A shown TextView, including a Button or EditText, is a leaf; isShown leaves out hidden
        // views and the views inside them.
        if (root instanceof TextView && root.isShown()) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    String screen() {
        StringBuilder out = new StringBuilder();
        if (activities.isEmpty()) {
            out.append("page: none (the app has closed)\n");
        } else {
            out.append("page: ").append(page().getClass().getSimpleName()).append('\n');
            // Field contents print in brackets to set them apart from labels.
            texts(page().getView()).forEach(view -> out.append("  ").append(view instanceof EditText ? "[" + view.getText() + "]" : view.getText()).append('\n'));
        }
        if (dialog() != null) {
            out.append("dialog:\n");
            texts(dialog().getWindow().getDecorView()).forEach(view -> out.append("  ").append(view.getText()).append('\n'));
        }
        // Only a toast newer than the last print is reported, and only the latest of those.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // Web intents are printed once and then cleared.
        outside.forEach(intent -> out.append("web: ").append(intent.getDataString()).append(" (").append(intent.getStringExtra("extra_title")).append(")\n"));
        outside.clear();
        return out.toString();
    }
}

/*
 * Drives the app end to end through RunApp against the local token server. The tests cover the
 * scanner's QR filtering, the agreement and confirmation dialogs, binding with its stored seed and
 * token id, failure handling, and the events from the token check. Each test starts on a freshly
 * launched scanner. The check helper collects the token check's events by subscribing this object
 * only while the check runs.
 */
package app.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.util.Pair;

import cn.futu.core.db.cacheable.TokenExtraInfoCacheable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import config.TokenUrls;
import db.TokenDbService;
import event.TokenEvent;
import page.QrScanFragment;
import page.TokenBindFragment;
import res.Ids;
import server.TokenServer;
import ui.HostFragment;
import util.Navigator;
import util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class TokenAppTest {
    private final RunApp app = new RunApp();
    private final List<TokenEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void launch() throws Exception {
        TokenServer.start();
        app.launch();
    }

    @Subscribe
    public void onTokenEvent(TokenEvent event) {
        events.add(event);
    }

    /**
     * Enters the text where the camera result would go, then presses Scan and waits for the app to
     * settle.
     */
    private void scan(String qrText) throws Exception {
        app.type(qrText);
        app.tap("Scan");
    }

    /**
     * Latest toast text; throws NullPointerException if no toast has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void launchShowsScanner() {
        assertTrue(app.page() instanceof QrScanFragment);
    }

    @Test
    public void scanOpensBindPageOnlyForTradeTokenQrWithUidAndSig() throws Exception {
        // Plain text, a bare percent sign and a token URL carrying only a and b are all rejected
        // with a toast, and the scanner stays open.
        for (String text : new String[]{"nonsense", "100%", TokenUrls.tradeTokenUrlPrefix + "?a=1001&b=Alpha"}) {
            scan(text);
            assertTrue(app.page() instanceof QrScanFragment);
            assertEquals("Not a trading token QR code", toast());
        }
        scan(RunApp.qrText("1001", "Alpha"));
        Bundle args = app.page().getArguments();
        // A single activity means the scanner's activity closed when the bind page opened.
        assertEquals(1, app.activities.size());
        assertTrue(app.page() instanceof TokenBindFragment);
        // The server's QR code carries a 64-character signature along with the uid and nickname.
        assertEquals("1001 Alpha 64", args.getString("extra_niuniu_id") + " " + args.getString("extra_nickname") + " " + args.getString("extra_qrcode_sig").length());
        app.launch();
        // The tradetoken scheme works too, with a as the uid and d as the signature.
        scan(TokenUrls.tradeTokenSchemePrefix + "?a=1002&d=sig");
        assertEquals("1002", app.page().getArguments().getString("extra_niuniu_id"));
    }

    @Test
    public void agreementIsAskedUntilAgreedAndOnlyAgreeBinds() throws Exception {
        scan(RunApp.qrText("1001", "Alpha"));
        app.tap("Bind");
        Spanned message = (Spanned) ((TextView) RunApp.dialog().findViewById(Ids.agreementMessage)).getText();
        // The full agreement text holds three clickable agreement links, and the extended block is
        // shown.
        assertEquals(3, message.getSpans(0, message.length(), ClickableSpan.class).length);
        assertTrue(RunApp.dialog().findViewById(Ids.extendedBlock).isShown());
        app.tap("Decline");
        // If nothing were stored, the default true would come back, so false shows that Decline
        // wrote has_agree as false.
        assertFalse(Prefs.getBoolean("has_agree", true));
        assertEquals(0, TokenDbService.getSeedCount());
        app.tap("Bind");
        app.tap("Agree");
        assertTrue(AgreementHelper.instance.hasAgreed());
        assertEquals(1, TokenDbService.getSeedCount());
        app.launch();
        List<Boolean> choices = new ArrayList<>();
        // Once agreed, a new request answers true at once, without a dialog.
        AgreementHelper.instance.requestAgreement((HostFragment) app.page(), choices::add);
        assertEquals(Arrays.asList(true), choices);
        assertEquals(null, RunApp.dialog());
    }

    @Test
    public void agreementLinkOpensItsWebPage() throws Exception {
        scan(RunApp.qrText("1001", "Alpha"));
        app.tap("Bind");
        app.tap("Privacy Policy");
        Intent web = app.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(TokenUrls.agreementUrl + "202010713", web.getDataString());
        assertEquals("Trading Token Privacy Policy", web.getStringExtra(Navigator.EXTRA_TITLE));
    }

    @Test
    public void confirmationOnlyReportsTheChoiceAndIgnoresASecondRequest() throws Exception {
        List<Boolean> choices = new ArrayList<>();
        HostFragment host = (HostFragment) app.page();
        // A confirmation dialog hides the extended block.
        AgreementHelper.instance.requestConfirmation(host, choices::add);
        Dialog dialog = RunApp.dialog();
        assertFalse(dialog.findViewById(Ids.extendedBlock).isShown());
        // A second request while one is shown keeps the same dialog, and its callback never fires.
        AgreementHelper.instance.requestConfirmation(host, choices::add);
        assertSame(dialog, RunApp.dialog());
        app.tap("Agree");
        AgreementHelper.instance.requestConfirmation(host, choices::add);
        app.settle();
        // Dismissing without a choice reports nothing.
        RunApp.dialog().dismiss();
        AgreementHelper.instance.requestConfirmation(host, choices::add);
        app.tap("Decline");
        // Only the Agree and the final Decline were reported, and the agreement flag ends false.
        assertEquals(Arrays.asList(true, false), choices);
        assertFalse(AgreementHelper.instance.hasAgreed());
    }

    @Test
    public void bindStoresSeedAndCurrentTokenIdThenCloses() throws Exception {
        // Setting agreement in advance skips the dialog, so Bind starts the bind directly.
        AgreementHelper.instance.setAgreed(true);
        scan(RunApp.qrText("1001", "Alpha"));
        app.tap("Bind");
        assertEquals("Trading token bound", toast());
        // No activities are left: the bind page finished, and the scanner had already closed on
        // scan.
        assertTrue(app.activities.isEmpty());
        assertTrue(AgreementHelper.instance.isBoundEver());
        assertEquals(1, TokenDbService.getSeedCount());
        String path = RuntimeEnvironment.getApplication().getDatabasePath("token.db").getPath();
        // Reads the saved token_id straight from the database file so it can be checked against
        // the server.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0); Cursor cursor = db.rawQuery("SELECT token_id FROM seed WHERE uid = ?", new String[]{"1001"})) {
            cursor.moveToFirst();
            // 1001 with its stored id and 1002 with an unknown id: only 1002 comes back as
            // expired.
            check(new TokenExtraInfoCacheable("1001", cursor.getString(0)), new TokenExtraInfoCacheable("1002", "gone"));
        }
        assertEquals(0, events.get(0).errCode);
        Pair<?, ?> expired = ((List<Pair<?, ?>>) events.get(0).data).get(0);
        // The event carries error code 0 and a list of (uid, token id) pairs for expired tokens,
        // here only 1002.
        assertEquals("1002 gone 1", expired.first + " " + expired.second + " " + ((List<?>) events.get(0).data).size());
    }

    @Test
    public void bindFailureToastsAndReopensScannerButNotForDemoAccountOrLimit() throws Exception {
        AgreementHelper.instance.setAgreed(true);
        // A forged signature fails on the server, shows a toast and sends the user back to the
        // scanner.
        scan(TokenUrls.tradeTokenUrlPrefix + "?a=1001&d=forged");
        app.tap("Bind");
        assertEquals("The QR code is not valid, please scan again", toast());
        assertTrue(app.page() instanceof QrScanFragment);
        scan(RunApp.qrText("10000", "Demo"));
        // With the server stopped, the demo account's message still appears, so that answer is
        // made locally.
        TokenServer.stop();
        app.tap("Bind");
        assertEquals("A demo account cannot bind a trading token", toast());
        assertTrue(app.page() instanceof TokenBindFragment);
        for (int uid = 1; uid <= 5; uid++) {
            // Five stored seeds reach the limit; the limit toast replaces the demo one even for
            // the demo uid, so the count is checked first.
            TokenDbService.addSeed(String.valueOf(uid), "seed");
        }
        app.tap("Bind");
        assertEquals("At most 5 trading tokens can be bound on this device", toast());
        // Unlike a bad signature, these failures keep the bind page open.
        assertTrue(app.page() instanceof TokenBindFragment);
    }

    @Test
    public void tokenCheckReportsServerErrorAndNoResponse() throws Exception {
        // An unknown account yields server error 4 with its message.
        check(new TokenExtraInfoCacheable("abc", "t"));
        TokenServer.stop();
        check(new TokenExtraInfoCacheable("1001", "t"));
        assertEquals("4 Unknown account 0", events.get(0).errCode + " " + events.get(0).errMsg);
        // No response at all is reported as -1.
        assertEquals(-1, events.get(1).errCode);
        // Exactly one event per check.
        assertEquals(2, events.size());
    }

    private void check(TokenExtraInfoCacheable... tokens) throws Exception {
        EventBus.getDefault().register(this);
        new TokenRequestHelper().checkTokenValid(Arrays.asList(tokens));
        // Settling waits for the pool request and the main looper, so the event arrives before
        // this object unsubscribes.
        app.settle();
        EventBus.getDefault().unregister(this);
    }
}

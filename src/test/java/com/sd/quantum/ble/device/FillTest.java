/*
 * Checks the fill of an earbud card without keys and the verification that follows, against the
 * server's FillRoutes and the FakeEarbud's cipherState and cardKeys. Each test sets cipherState to
 * 0, for an empty card, around a connect. It then expects the earbud to end at 1 holding the keys
 * the server recorded, or to stay at 0 when the fill is refused. The @After restores keyLength
 * along with forget(), since one test changes it to make a key packet be refused.
 */
package com.sd.quantum.ble.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.RoundProgressBar;
import com.sd.quantum.ble.activity.V3CardFillActivity;
import com.sd.quantum.ble.activity.V5KeyActivity;
import com.sd.quantum.ble.activity.V5MainActivity;
import com.sd.quantum.stub.DeviceRoutes;
import com.sd.quantum.stub.FillRoutes;
import com.sd.quantum.stub.device.FakeEarbud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.AppSignatureChecker;
import unnamed.DeviceAddress;
import unnamed.ErrorCodes;
import unnamed.LoadingDialog;

/** The card verification of a connected earbud, filling a card without keys first. */
@RunWith(RobolectricTestRunner.class)
public class FillTest {

    @After
    public void disconnect() {
        DeviceSession.forget();
        // Restores the default key length of 10240, because the FillRoutes area is shared with
        // later tests.
        fills().keyLength = 10240;
    }

    private static FillRoutes fills() {
        return (FillRoutes) AppHost.server().areas.get("FillRoutes");
    }

    @Test
    public void emptyCardIsFilledWithProgressAndVerified() throws Exception {
        FakeEarbud bud = AppHost.earbud();
        // A cipherState of 0 marks the card as having no keys, so verification must fill it first.
        bud.cipherState = 0;
        V5MainActivity main = DeviceSession.verified("13800000031", 2);
        // the verification dialog showed the packets' progress
        assertTrue(ShadowDialog.getShownDialogs().stream().map(dialog -> (RoundProgressBar) dialog.findViewById(R.id.roundProgressBar))
                .anyMatch(bar -> bar != null && bar.getVisibility() == View.VISIBLE && bar.currentProgress > 90));
        assertEquals(1, bud.cipherState);
        FillRoutes.Fill fill = fills().fills.get(bud.cardId());
        assertTrue(fill.ended);
        // The card must hold exactly the keys the server handed out for this card id.
        assertArrayEquals(fill.keys, bud.cardKeys);
        // the bind screen, opened from the earbud info screen, binds that card
        DeviceSession.bind(main);
        // The binding is stored under the filled card's id for the signed-in phone.
        assertEquals("13800000031", ((DeviceRoutes) AppHost.server().areas.get("DeviceRoutes")).bindings.get(bud.cardId()));
    }

    /** On a QB-100 and on a QB-200 (whose card state, reported after the fill, asks for one too): one fill, its message. */
    @Test
    public void refusedKeyPacketEndsTheFillWithTheEarbudsMessage() throws Exception {
        // A key length of 10400 instead of 10240 leads to the refusal. The expected toast is the
        // ErrorCodes message for code 0x27.
        fills().keyLength = 10400;
        for (int generation : new int[]{1, 2}) {
            FakeEarbud bud = AppHost.earbud();
            bud.cipherState = 0;
            ShadowToast.reset();
            Earbud reported = AppConfig.connectedEarbud;
            // Toasts, the reported Earbud and the console position are taken for each round, so
            // each generation is judged only on what its own connect produced.
            long printed = AppHost.server().console.size();
            DeviceSession.connected(DeviceSession.main("13800000032", generation));
            AppHost.waitFor(() -> ErrorCodes.getMessageForCode(0x27).equals(ShadowToast.getTextOfLatestToast()));
            // Generation 2 also waits until AppConfig.connectedEarbud is a new object, meaning its
            // card state report has arrived.
            AppHost.waitFor(() -> generation == 1 || AppConfig.connectedEarbud != reported);
            AppHost.idle(1000);
            // the reported card state joined the ended fill: no second one runs
            assertFalse(LoadingDialog.getDialog().isShowing());
            // Exactly one "fill keys" line since this round began, so the report must not have
            // started a second fill.
            assertEquals(1, AppHost.server().console.stream().skip(printed).filter(line -> line.contains("fill keys")).count());
            assertFalse(AppSignatureChecker.isVerified());
            // The refused fill leaves the card empty and unverified.
            assertEquals(0, bud.cipherState);
        }
    }

    /** The verification belongs to the link: after the first earbud drops, a second one's empty card is filled before its seeds open. */
    @Test
    public void secondEarbudWithAnEmptyCardIsFilledAfterTheFirstDrops() throws Exception {
        V5MainActivity main = DeviceSession.verified("13800000033", 1);
        // A second earbud with its own serial, so it has its own card id. install replaces the
        // first, and the wait confirms the first link dropped.
        FakeEarbud second = new FakeEarbud();
        second.serial = "202400020002";
        second.cipherState = 0;
        FakeEarbud.install(second);
        AppHost.waitFor(() -> !DeviceAddress.isConnected());
        DeviceSession.connected(main);
        AppHost.waitFor(AppSignatureChecker::isVerified);
        // The second card received its own keys from the server, not the first card's.
        assertArrayEquals(fills().fills.get(second.cardId()).keys, second.cardKeys);
        // The key screen opens only once the second card is verified and its seeds are reachable.
        main.findViewById(R.id.setDoubleView).performClick();
        assertTrue(AppHost.waitForScreen(main) instanceof V5KeyActivity);
    }

    /** The older fill screen (V3CardFillActivity) runs the same steps from its start button. */
    @Test
    public void fillScreenFillsTheCardStepByStep() throws Exception {
        FakeEarbud bud = AppHost.earbud();
        DeviceSession.connected(1);
        // Emptied only after the connect, so the fill checked below comes from the fill screen's
        // start button.
        bud.cipherState = 0;
        V3CardFillActivity screen = AppHost.launch(V3CardFillActivity.class);
        screen.startView.performClick();
        // Polls until the earbud's card reports itself filled. The server's fill for that card
        // must then be ended and its keys must match.
        AppHost.waitFor(() -> bud.cipherState == 1);
        assertTrue(fills().fills.get(bud.cardId()).ended);
        assertArrayEquals(fills().fills.get(bud.cardId()).keys, bud.cardKeys);
    }
}

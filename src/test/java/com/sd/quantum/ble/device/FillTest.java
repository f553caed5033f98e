package com.sd.quantum.ble.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.RoundProgressBar;
import com.sd.quantum.ble.activity.V3CardFillActivity;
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

import unnamed.AppSignatureChecker;
import unnamed.ErrorCodes;

/** Issue 14: the card verification of a connected earbud, filling a card without keys first. */
@RunWith(RobolectricTestRunner.class)
public class FillTest {

    @After
    public void disconnect() {
        DeviceSession.forget();
        fills().keyLength = 10240;
    }

    private static FillRoutes fills() {
        return (FillRoutes) AppHost.server().areas.get("FillRoutes");
    }

    @Test
    public void emptyCardIsFilledWithProgressAndVerified() throws Exception {
        FakeEarbud bud = AppHost.earbud();
        bud.cipherState = 0;
        V5MainActivity main = DeviceSession.verified("13800000031", 2);
        // the verification dialog showed the packets' progress
        assertTrue(ShadowDialog.getShownDialogs().stream().map(dialog -> (RoundProgressBar) dialog.findViewById(R.id.roundProgressBar))
                .anyMatch(bar -> bar != null && bar.getVisibility() == View.VISIBLE && bar.currentProgress > 90));
        assertEquals(1, bud.cipherState);
        FillRoutes.Fill fill = fills().fills.get(bud.cardId());
        assertTrue(fill.ended);
        assertArrayEquals(fill.keys, bud.cardKeys);
        // the bind screen, opened from the earbud info screen, binds that card
        DeviceSession.bind(main);
        assertEquals("13800000031", ((DeviceRoutes) AppHost.server().areas.get("DeviceRoutes")).bindings.get(bud.cardId()));
    }

    @Test
    public void refusedKeyPacketEndsTheFillWithTheEarbudsMessage() throws Exception {
        FakeEarbud bud = AppHost.earbud();
        bud.cipherState = 0;
        fills().keyLength = 10400;
        DeviceSession.connected(DeviceSession.main("13800000032", 2));
        AppHost.waitFor(() -> ErrorCodes.getMessageForCode(0x27).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSignatureChecker.isVerified());
        assertEquals(0, bud.cipherState);
    }

    /** The older fill screen (V3CardFillActivity) runs the same steps from its start button. */
    @Test
    public void fillScreenFillsTheCardStepByStep() throws Exception {
        FakeEarbud bud = AppHost.earbud();
        DeviceSession.connected(1);
        bud.cipherState = 0;
        V3CardFillActivity screen = AppHost.launch(V3CardFillActivity.class);
        screen.startView.performClick();
        AppHost.waitFor(() -> bud.cipherState == 1);
        assertTrue(fills().fills.get(bud.cardId()).ended);
        assertArrayEquals(fills().fills.get(bud.cardId()).keys, bud.cardKeys);
    }
}

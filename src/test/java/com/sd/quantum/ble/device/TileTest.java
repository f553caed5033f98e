/*
 * Checks the quick-settings tile service and the older guide screen against a connected
 * FakeEarbud. The service and the guide register listeners with EventBus's publication manager.
 * Each test unsubscribes those listeners at its end so they stay out of later tests.
 */
package com.sd.quantum.ble.device;

import static org.junit.Assert.assertEquals;

import android.service.quicksettings.Tile;
import android.widget.TextView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V3GuideActivity;
import com.sd.quantum.ble.service.QuantumTileService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EventBus;
import unnamed.TextCodec;

/** The quick-settings tile switches the connected earbud to its microphone and back. */
@RunWith(RobolectricTestRunner.class)
public class TileTest {

    @After
    public void disconnect() {
        DeviceSession.forget();
    }

    @Test
    public void tileSwitchesEarbudMicrophoneAndShowsIt() throws Exception {
        DeviceSession.connected(1);
        // The service is built and created directly, without binding; onStartListening sets the
        // tile's first state.
        QuantumTileService service = Robolectric.buildService(QuantumTileService.class).create().get();
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, service.tile.getState());
        service.onClick();
        AppHost.waitFor(() -> service.tile.getState() == Tile.STATE_ACTIVE);
        // Record mode 18 goes with the active tile, and 16 with the inactive one after the second
        // tap.
        assertEquals(18, AppHost.earbud().recordMode);
        AppHost.idle(2000);
        service.onClick();
        AppHost.waitFor(() -> service.tile.getState() == Tile.STATE_INACTIVE);
        assertEquals(16, AppHost.earbud().recordMode);
        EventBus.getPublicationManager().unsubscribe(service.startCallback);
        EventBus.getPublicationManager().unsubscribe(service.versionListener);
    }

    /** The older guide (V3GuideActivity): what is typed goes out encrypted by the earbud and reads back as typed. */
    @Test
    public void guideEncryptsTypedTextAndShowsItDecrypted() throws Exception {
        DeviceSession.connected(1);
        V3GuideActivity guide = AppHost.launch(V3GuideActivity.class);
        // After the wait the container holds one child; the sent message becomes child 1.
        AppHost.idle(2100);
        assertEquals(1, guide.guideContainer.getChildCount());
        // Two trailing newlines are part of the text, and the decrypted result below must keep
        // them.
        guide.inputText.setText("明天九点开会\n\n");
        // The field's text is replaced by its encrypted form; the wait ends once parseV7Content
        // recognises it as V7.
        AppHost.waitFor(() -> TextCodec.parseV7Content(guide.inputText.getText().toString()).isV7);
        guide.findViewById(R.id.sendButton).performClick();
        TextView sent = guide.guideContainer.getChildAt(1).findViewById(R.id.messageTv);
        // Tapping the sent message opens it in floatView, which shows it decrypted.
        sent.performClick();
        AppHost.waitFor(() -> guide.floatView.messageView.getText().toString().equals("明天九点开会\n\n"));
        EventBus.getPublicationManager().unsubscribe(guide.stateListener);
    }
}

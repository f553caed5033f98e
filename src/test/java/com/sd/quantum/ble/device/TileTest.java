package com.sd.quantum.ble.device;

import static org.junit.Assert.assertEquals;

import android.service.quicksettings.Tile;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.service.QuantumTileService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EventBus;

/** Issue 18: the quick-settings tile switches the connected earbud to its microphone and back. */
@RunWith(RobolectricTestRunner.class)
public class TileTest {

    @After
    public void disconnect() {
        DeviceSession.forget();
    }

    @Test
    public void tileSwitchesEarbudMicrophoneAndShowsIt() throws Exception {
        DeviceSession.connected(1);
        QuantumTileService service = Robolectric.buildService(QuantumTileService.class).create().get();
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, service.tile.getState());
        service.onClick();
        AppHost.waitFor(() -> service.tile.getState() == Tile.STATE_ACTIVE);
        assertEquals(18, AppHost.earbud().recordMode);
        AppHost.idle(2000);
        service.onClick();
        AppHost.waitFor(() -> service.tile.getState() == Tile.STATE_INACTIVE);
        assertEquals(16, AppHost.earbud().recordMode);
        EventBus.getPublicationManager().unsubscribe(service.startCallback);
        EventBus.getPublicationManager().unsubscribe(service.versionListener);
    }
}

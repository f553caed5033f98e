/*
 * Implements the EarbudListener callbacks with empty bodies, so a subclass overrides only the
 * events it needs and the rest are silently ignored.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;

/**
 * @brief 包含所有方法的空实现。
 * @see EarbudListener
 */

public class DefaultEventListener implements EarbudListener {

    @Override
    public void onStatusChanged(int earbud, int status) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onNameChanged(String newName) {

    }

    @Override
    public void onValueChanged(String path, String value) {

    }

    @Override
    public void onEarbudChanged(Earbud earbud) {

    }
}

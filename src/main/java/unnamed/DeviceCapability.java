/*
 * Reports unsupported when there is no controller or its state is anything other than STARTED.
 */
package unnamed;

/**
 * Whether the connected earbud takes the settings sent through its GAIA vendor feature (such as
 * the prompt language): its controller exists and has started.
 */
public class DeviceCapability {

    public static boolean isSupported() {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        return controller != null && controller.getState() == RecordingState.STARTED;
    }
}

/*
 * Pairs a feature with its on/off state. AudioCurationPlugin fills both halves from a reply, while
 * AcInfoRequest carries one built with only the feature, whose state stays null.
 */
package unnamed;

/**
 * The state of one audio curation feature; a request for it carries the feature with no state.
 */
public class AncState {

    public final AncFeatureType type;

    public final SwitchState state;

    public AncState(AncFeatureType type) {
        this(type, null);
    }

    public AncState(AncFeatureType type, SwitchState state) {
        this.type = type;
        this.state = state;
    }

    public AncFeatureType getType() {
        return type;
    }

    public SwitchState getState() {
        return state;
    }
}

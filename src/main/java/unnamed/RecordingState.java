/*
 * Three recording states; allStates returns a fresh array of them in declaration order.
 */
package unnamed;

public enum RecordingState {
    STARTED,
    STOPPED,
    ON_HOLD;
    public static RecordingState[] allStates(){
        RecordingState[] allStates = new RecordingState[3];
        allStates[0] = STARTED;
        allStates[1] = STOPPED;
        allStates[2] = ON_HOLD;
        return allStates;
    }
}

package unnamed;

public enum EarbudAction {
    PUT_EARBUD_IN_CASE;

    /**
     * Returns all actions.
     *
     * @return actions array
     */
    public static EarbudAction[] getAllActions() {
        // A new array is built on each call, so callers may modify it.
        return new EarbudAction[]{PUT_EARBUD_IN_CASE};
    }
}

/*
 * Accepts a full set of setters but keeps one boolean. getEnabled starts false and after that
 * reports only the last setEnabled.
 */
package unnamed;

/**
 * Only the enabled flag is kept. Every other setter has an empty body and stores nothing, so none
 * of those values can be read back.
 */
public final class EnabledOnlySettings {
    /**
     * This field is public, so it can also be written directly without setEnabled.
     */
    public boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    @Deprecated
    public void setValues(int[] paramArrayOfInt) {
    }

    public void setCount(int paramInt) {
    }

    public void setDelay(long paramLong) {
    }

    public void setEnabled(boolean paramBoolean) {
        this.enabled = paramBoolean;
    }

    public void setKey(String paramString) {
    }

    public void setLabel(String paramString) {
    }

    public void setLevel(int paramInt) {
    }

    public void setMode(int paramInt) {
    }

    public void setName(String paramString) {
    }

    public void setTag(String paramString) {
    }

    public void setTimeout(long paramLong) {
    }
}

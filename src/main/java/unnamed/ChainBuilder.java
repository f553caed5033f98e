/*
 * Abstract builder for a chain of ChainItem values with padding and spacing. create hands the
 * items to ChainBuilderImpl, but empty returns null, so its result must be checked before calling
 * anything on it.
 */
package unnamed;

public abstract class ChainBuilder {

    /*
    Build a chain with items
     */
    public static ChainBuilder create(ChainItem... items){
        return new ChainBuilderImpl(items);
    }

    /*
    Always returns null
     */
    public static ChainBuilder empty(){
        return null;
    }

    public abstract ChainBuilder withPadding(int padding);

    public abstract ChainBuilder withSpacing(int spacing);

    public abstract ChainBuilder build();

}

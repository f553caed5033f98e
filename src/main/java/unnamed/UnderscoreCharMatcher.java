/*
 * Commonmark emphasis delimiter processor bound to the underscore character.
 */
package unnamed;

public class UnderscoreCharMatcher extends org.commonmark.internal.inline.EmphasisDelimiterProcessor {
    public UnderscoreCharMatcher() {
        super('_');
    }
}

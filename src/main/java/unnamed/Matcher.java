/*
 * Tests an item against criteria; Criteria is an empty marker interface.
 */
package unnamed;

public interface Matcher<R> {

  interface Criteria {

  }

  boolean matches(R item, Criteria criteria);
}

/*
 * Declares an abstract base type for Operation with no members of its own.
 */
package unnamed;

public abstract class BaseOperation implements Operation {
}

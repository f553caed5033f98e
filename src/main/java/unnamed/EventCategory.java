package unnamed;

/**
 * A kind of event of the GAIA client: each publisher sends under one category, and each subscriber
 * receives the events of the category it names (see KeyedListRegistry).
 */
public interface EventCategory {
}

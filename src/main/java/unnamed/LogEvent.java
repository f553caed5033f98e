/*
 * Read-only view of one SLF4J logging event: message, arguments, level, markers and throwable.
 */
package unnamed;

import org.slf4j.Marker;
import org.slf4j.event.Level;

import java.util.List;

public interface LogEvent {

    String getMessage();

    Object[] getArgumentArray();

    Level getLevel();

    List<Marker> getMarkers();

    Throwable getThrowable();

}

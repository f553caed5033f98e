package unnamed;

import java.util.List;

/**
 * Read-only view of one log call: its message, arguments, level, markers and throwable.
 */
public interface LogEvent {

    String getMessage();

    Object[] getArgumentArray();

    LogLevel getLevel();

    List<Marker> getMarkers();

    Throwable getThrowable();

}

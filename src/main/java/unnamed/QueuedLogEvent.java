/*
 * Collects the parts of one log event through public fields or setters and returns them through
 * the LoggingEventData getters. Every value is stored exactly as given, with no copying or
 * validation.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable event holder; fields are public and also set through the setters.
 */
public class QueuedLogEvent implements LoggingEventData {

    public LogSource source;
    public LogLevel level;
    public String message;
    /**
     * The setter keeps the caller's own array, so later changes to that array show in the event.
     */
    public Object[] argumentArray;
    public Throwable throwable;

    public List<Marker> markers;

    /**
     * Null markers are ignored. The list is created on first use, so getMarkers returns null until
     * a marker is added.
     */
    public void addMarker(Marker marker){
        if (marker == null) {
            return;
        }
        if (this.markers == null) {
            this.markers = new ArrayList<Marker>(2);
        }
        // Duplicates are kept, so a marker added twice appears twice.
        this.markers.add(marker);
    }

    public void setArgumentArray(Object[] argumentArray){
        this.argumentArray = argumentArray;
    }

    public void setLevel(LogLevel level){
        this.level = level;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setSource(LogSource source){
        this.source = source;
    }

    public void setThrowable(Throwable throwable){
        this.throwable = throwable;
    }

    public void setLoggerName(String loggerName){

    }

    public void setThreadName(String threadName){

    }

    public void setTimestamp(long timestamp){

    }

    @Override
    public Object[] getArgumentArray() {
        return argumentArray;
    }

    @Override
    public LogLevel getLevel() {
        return level;
    }

    @Override
    public List<Marker> getMarkers() {
        // Returns the live list: markers added later, and any changes a caller makes, affect this
        // event.
        return markers;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    public LogSource getSource() {
        return source;
    }

}

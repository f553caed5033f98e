/*
 * Immutable pair of strings, set once and read through getters; neither field is checked for null.
 */
package unnamed;

/**
 * One usage event to report: its code (title, e.g. "3001" AI chat) and a detail (description, e.g.
 * a duration).
 */
public class ReportData {
    private final String title;
    private final String description;

    public ReportData(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}

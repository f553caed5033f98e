/*
 * Each constant holds a code, an English label and a duration that the constructor turns from
 * seconds into milliseconds; NO_LIMIT's -1 second becomes -1000.
 */
package unnamed;

/**
 * English twin of LimitTime: the same time limits with English names.
 */
public enum LimitTimeEn {
	NO_LIMIT("NO_LIMIT", "No limit", -1),
	ONE_HOUR("ONE_HOUR", "1 hour", 60 * 60),
	SIX_HOUR("SIX_HOUR", "6 hours", 60 * 60 * 6),
	HALF_DAY("HALF_DAY", "12 hours", 60 * 60 * 12),
	ONE_DAY("ONE_DAY", "1 day", 60 * 60 * 24),
	THREE_DAY("THREE_DAY", "3 days", 60 * 60 * 24 * 3),
	ONE_WEEK("ONE_WEEK", "7 days", 60 * 60 * 24 * 7),
	THIRTY_DAY("THIRTY_DAY", "30 days", 60 * 60 * 24 * 30);

	public final long milliseconds;
	public final String code;
	public final String label;

	LimitTimeEn(String code, String label, long seconds) {
		this.code = code;
		this.label = label;
		// The long multiplication turns THIRTY_DAY's 2592000 s into 2592000000 ms, which is too
		// large for an int.
		this.milliseconds = seconds * 1000;
	}

	public String getName() {
		return label;
	}

	public long getMilliseconds() {
		return milliseconds;
	}

	public static LimitTimeEn[] getValues() {
		return values();
	}
}

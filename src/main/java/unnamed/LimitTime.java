/*
 * Lists the selectable time limits, each with a code, a display label and its length stored in
 * milliseconds. NO_LIMIT passes -1 seconds, so its milliseconds value is -1000, and a negative
 * value marks it rather than a real duration.
 */
package unnamed;

/**
 * 时间限制器
 *
 */
public enum LimitTime
{
	NO_LIMIT("NO_LIMIT", "无限制", -1),
	ONE_HOUR("ONE_HOUR", "1小时", 60 * 60),
	SIX_HOUR("SIX_HOUR", "6小时", 60 * 60 * 6),
	HALF_DAY("HALF_DAY", "12小时", 60 * 60 * 12),
	ONE_DAY("ONE_DAY", "1天", 60 * 60 * 24),
	THREE_DAY("THREE_DAY", "3天", 60 * 60 * 24 * 3),
	ONE_WEEK("ONE_WEEK", "7天", 60 * 60 * 24 * 7),
	THIRTY_DAY("THIRTY_DAY", "30天", 60 * 60 * 24 * 30);


	public final long milliseconds;
	public final String code;
	public final String label;
	/**
	 * values() is copied once into this shared array, so any change to the array returned by
	 * getValues is seen by every caller; getAll builds a new array on each call.
	 */
	public static final LimitTime[] VALUES = values();


	LimitTime(String code, String label, long seconds)
	{
		this.code = code;
		this.label = label;
		// The seconds value is a long here. Example: THIRTY_DAY is 2,592,000 s, which gives
		// 2,592,000,000 ms, a value too large for an int.
		this.milliseconds = seconds * 1000;
	}

	public String getName()
	{
		return label;
	}

	public long getMilliseconds()
	{
		return milliseconds;
	}

	public static LimitTime[] getValues()
	{
		return VALUES;
	}

	public static LimitTime[] getAll()
	{
		return new LimitTime[] { NO_LIMIT, ONE_HOUR, SIX_HOUR, HALF_DAY, ONE_DAY, THREE_DAY, ONE_WEEK, THIRTY_DAY };
	}


	@Override
	public String toString()
	{
		return "LimitTime{" + "milliseconds=" + milliseconds + ", code='" + code + '\'' + ", name='" + label + '\'' + '}';
	}
}

/*
 * Each constant pairs a Chinese label and an English label with an integer play count.
 */
package unnamed;

/**
 * 次数限制：加密语音可播放的次数，-1 为不限；名称有中英两种
 */
public enum CountLimitOption {
	/**
	 * NO_LIMIT's -1 is a marker, not a count; it is the only negative value here.
	 */
	NO_LIMIT("无限制", "No limit", -1),
	ONE("1次", "1 time", 1),
	TWO("2次", "2 times", 2),
	THREE("3次", "3 times", 3),
	FIVE("5次", "5 times", 5),
	TEN("10次", "10 times", 10);

	public final String label;
	public final String enLabel;
	public final int value;

	CountLimitOption(String label, String enLabel, int value) {
		this.label = label;
		this.enLabel = enLabel;
		this.value = value;
	}

	public String getName() {
		return label;
	}

	public String getEnName() {
		return enLabel;
	}

	public int getValue() {
		return value;
	}
}

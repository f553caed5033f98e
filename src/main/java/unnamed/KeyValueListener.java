package unnamed;

/**
 * 键值监听器
 */
public interface KeyValueListener
{
	/**
	 * 监听key与value
	 */
	void onKeyValue(String key, String value);
}

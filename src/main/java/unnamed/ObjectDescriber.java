/*
 * Appends a short identity tag for an object: "null" for null, otherwise a class name, an opening
 * brace and the identity hash in hex.
 */
package unnamed;

public class ObjectDescriber {

	public static void appendDescription(Object obj, StringBuilder sb) {
		if (obj == null) {
			sb.append("null");
			return;
		}

		String className = obj.getClass().getSimpleName();

		// 匿名类处理 - 使用完整类名
		if (className.length() <= 0) {
			// Anonymous classes have an empty simple name, so the binary name is cut after its
			// last dot; for example, a.b.Outer$1 becomes Outer$1.
			className = obj.getClass().getName();
			// 获取最后一个点号后的部分作为简化名称
			int lastDotIndex = className.lastIndexOf('.');
			if (lastDotIndex > 0) {
				className = className.substring(lastDotIndex + 1);
			}
		}

		sb.append(className);
		sb.append('{');
		// 使用标识哈希码
		sb.append(Integer.toHexString(System.identityHashCode(obj)));
	}
}

/*
 * String checks used by Convert.getFieldName. isNullOrEmpty tests null first, so isEmpty, which
 * dereferences its argument, never receives null from it.
 */
package cynevik;

public class TextUtils {

	/**
	 * 判断文本长度是否为0
	 */
	public static boolean isEmpty(String text) {
		return text.length() == 0;
	}

	/**
	 * 判断对象是否为空或长度是否为0
	 */
	public static boolean isNullOrEmpty(String text) {
		if (isNull(text)) {
			return true;
		}
		return isEmpty(text);
	}

	/**
	 * 判断对象是否为空
	 */
	public static boolean isNull(String text) {
		return text == null;
	}
}

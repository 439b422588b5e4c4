/*
 * show accepts a caller and a message and discards them. The helpers read stack frame 2, the code
 * that called into MyLog, for its class or method name. They return "" if that frame cannot be
 * read.
 */
package jp.torbetra.nensho;

public class MyLog {

	private static final boolean debug = false;

	private static final int TRACE_CALLER_COUNT = 2;

	private static String getClassName() {
		String result = "";
		try {
			result = new Throwable().getStackTrace()[TRACE_CALLER_COUNT].getClassName();
		} catch (Exception e) {}
		return result;
	}
	
	private static String getFunctionName() {
		String result = "";
		try {
			result = new Throwable().getStackTrace()[TRACE_CALLER_COUNT].getMethodName();
		} catch (Exception e) {}
		return result;
	}
	
	public static void show(Object objThis, String message) {
	}

}

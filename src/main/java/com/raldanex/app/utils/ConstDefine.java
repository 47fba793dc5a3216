/*
 * Message codes for the handler in AppActivity, which switches on msg.what, plus one integer
 * constant.
 */
package com.raldanex.app.utils;

public class ConstDefine {

	public static final int MSG_OPEN_BROWSER = 16;
	public static final int MSG_COPY_CLIPBOARD = 17;
	public static final int MSG_DEL_AUTHOR = 18;
	public static final int MSG_GET_COPYDATA = 19;
	public static final int MSG_CALL_LUAFUNC = 20;

	public static final int ATTRIBUTE_SDK_TYPE = 1;
}

/*
 * Checked exception holding a message and an integer error code; the message-only constructor
 * leaves the code at 0, and throwConnectErr throws the fixed connection-error code and text.
 */
package com.team.child.exception;

public class LBSException extends Exception {
	private static final long serialVersionUID = -2392368713935923294L;

	public static int connectErr = 10000;
	public static String connectErrStr = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3";

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public LBSException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public LBSException(String msg) {
		super(msg);
	}

	public static void throwConnectErr() throws LBSException {
		throw new LBSException(connectErr, connectErrStr);
	}
}

package com.qq.e.comm.util;

// Stand-in for the GDT SDK's error of a load or render: a code and a message.
public class AdError {
	private final int mCode;
	private final String mMsg;

	public AdError(int code, String msg) {
		mCode = code;
		mMsg = msg;
	}

	public int getErrorCode() {
		return mCode;
	}

	public String getErrorMsg() {
		return mMsg;
	}
}

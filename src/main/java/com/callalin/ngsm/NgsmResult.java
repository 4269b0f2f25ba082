package com.callalin.ngsm;

/**
 * The result Ngsm hands its init and run listeners: a result code and a message.
 */
public class NgsmResult {
	private int m_Code;
	private String m_Message;

	public NgsmResult(int code, String message) {
		this.m_Code = code;
		this.m_Message = message;
	}

	public int getCode() {
		return m_Code;
	}

	public String getMessage() {
		return m_Message;
	}
}

package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * The outcome of an SDK call: 0 is success, anything else an error. requestTag is the code of
 * the request type that answered.
 */
public class NXToyResult extends NXClassInfo
{
	public int errorCode;
	public String errorText = "";
	public String errorDetail = "";
	public int requestTag;

	public NXToyResult()
	{
	}

	public NXToyResult(int errorCode, String errorText, String errorDetail)
	{
		this.errorCode = errorCode;
		this.errorText = errorText;
		this.errorDetail = errorDetail;
	}

	public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag)
	{
		this(errorCode, errorText, errorDetail);
		this.requestTag = requestTag;
	}
}

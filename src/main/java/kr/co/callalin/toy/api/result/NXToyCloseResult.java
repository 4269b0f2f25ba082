/*
 * Carries screenName beside the error fields of NXToyResult.
 */
package kr.co.callalin.toy.api.result;

public class NXToyCloseResult extends NXToyResult
{
	public String screenName;
}

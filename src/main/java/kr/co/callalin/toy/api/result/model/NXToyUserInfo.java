package kr.co.callalin.toy.api.result.model;

/**
 * What a social sign-in tells of its user; the session manager keeps it beside the session.
 */
public class NXToyUserInfo
{
	public String id = "";
	public String name = "";
}

/*
 * One term of a policy or of a terms list: its id, title and contents.
 */
package kr.co.callalin.toy.api.result.model;

public class NXToyTerm
{
	public int termID;
	public String title;
	public String contents;
}

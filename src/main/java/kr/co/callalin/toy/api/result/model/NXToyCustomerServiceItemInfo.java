package kr.co.callalin.toy.api.result.model;

/**
 * A menu item of the customer-service screen or of a plate: its title, the code of its action
 * (such as "question", "faq", "notice", "term"), and the type and meta data that action takes.
 */
public class NXToyCustomerServiceItemInfo
{
	public String title;
	public String code;
	public String type;
	public String meta;
}

package kr.co.callalin.toy.api.result.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A plate: a titled menu of items for one group. Each item's code names its action.
 */
public class NXToyBasePlate
{
	public int group;
	public String title;
	public List<NXToyCustomerServiceItemInfo> items = new ArrayList<NXToyCustomerServiceItemInfo>();
}

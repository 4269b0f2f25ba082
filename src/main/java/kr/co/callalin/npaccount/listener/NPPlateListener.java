/*
 * Single callback that receives the NXToyResult of a base-plate item's action.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPPlateListener
{
	void onActionPerformedResult(NXToyResult result);
}

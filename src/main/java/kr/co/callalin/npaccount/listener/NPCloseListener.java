/*
 * Single callback that is handed an NXToyCloseResult through onClose.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyCloseResult;

public interface NPCloseListener
{
	void onClose(NXToyCloseResult result);
}

/*
 * Receives the outcome of an SDK call as an NXToyResult.
 */
package kr.co.callalin.toy.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPListener
{
	void onResult(NXToyResult result);
}

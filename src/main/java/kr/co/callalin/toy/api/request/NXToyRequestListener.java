/*
 * Called back on the main thread once execAsync has a result, whether a success or a network
 * error.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NXToyRequestListener
{
	void onComplete(NXToyResult result);
}

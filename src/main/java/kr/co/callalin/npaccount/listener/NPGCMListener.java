/*
 * Single callback that reports an outcome as an int result code.
 */
package kr.co.callalin.npaccount.listener;

public interface NPGCMListener
{
	void onResult(int resultCode);
}

package kr.co.callalin.npaccount.stats;

import android.util.Base64;

import com.lanlevel.nxsignal.NxSignal;

import java.nio.charset.StandardCharsets;

/**
 * The account SDK's face on the analytics SDK.
 */
public class NPMapWrapper
{
	/**
	 * NxSignal's client metadata as JSON, in base64, as the login request sends it.
	 */
	public static String base64JSONClientMetadata()
	{
		String json = NxSignal.getJsonClientMetadata();
		return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}

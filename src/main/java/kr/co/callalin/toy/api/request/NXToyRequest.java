package kr.co.callalin.toy.api.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * A request to the API server. execAsync posts the session (npsn, token, service id, locale,
 * country) and the request's parameters as JSON to the type's path, reads the answer into the
 * type's result class with requestTag set to the type's code, and hands it to the listener on
 * the main thread. A failed connection gives CODE_NETWORK_ERROR in the same result class.
 */
public class NXToyRequest
{
	public static final int CODE_NETWORK_ERROR = 90005;
	private static final int TIMEOUT_MS = 10000;

	protected final NXToyRequestType type;
	protected final NXToySession session;
	protected final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private NXToyRequestListener listener;

	public NXToyRequest(NXToyRequestType type, NXToySession session)
	{
		this.type = type;
		this.session = session;
	}

	public void setListener(NXToyRequestListener listener)
	{
		this.listener = listener;
	}

	public void execAsync()
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final String body = makeBody();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final NXToyResult result = exec(body);
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onResult(result);
						if (listener != null)
							listener.onComplete(result);
					}
				});
			}
		}, "NXToyRequest-" + type).start();
	}

	/**
	 * Runs on the main thread before the listener; subclasses take what the answer tells.
	 */
	protected void onResult(NXToyResult result)
	{
	}

	private String makeBody()
	{
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("npsn", session.getNpsn());
		body.put("npToken", session.getNptoken());
		body.put("serviceId", session.getServiceId());
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		body.put("locale", localeManager.getLocale().getLocaleCode());
		body.put("country", localeManager.getCountry().getCountryCode());
		body.putAll(params);
		return NXJsonUtil.toJsonString(body);
	}

	private NXToyResult exec(String body)
	{
		NXToyResult result;
		try
		{
			String url = NXToyRequestType.getAPIServerURL() + type.getPath();
			NXLog.debug("request " + url + " " + body);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0; )
				buf.write(b, 0, n);
			conn.disconnect();
			String answer = buf.toString("UTF-8");
			NXLog.debug("answer " + answer);
			result = NXJsonUtil.fromObject(answer, type.getResultClass());
			if (result == null)
				throw new IllegalStateException("empty answer, HTTP " + conn.getResponseCode());
		}
		catch (Exception e)
		{
			NXLog.error("request " + type + " failed: " + e);
			result = newResult();
			result.errorCode = CODE_NETWORK_ERROR;
			result.errorText = "network error";
			result.errorDetail = e.toString();
		}
		result.requestTag = type.getCode();
		return result;
	}

	private NXToyResult newResult()
	{
		try
		{
			return type.getResultClass().newInstance();
		}
		catch (Exception e)
		{
			return new NXToyResult();
		}
	}
}

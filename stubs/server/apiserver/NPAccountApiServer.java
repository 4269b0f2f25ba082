/*
 * Stand-in for the account SDK's API server, which can't be had. A plain com.sun.net.httpserver
 * server on 127.0.0.1:PORT (the manifest's kr.co.callalin.npaccount.apiServerURL). Each start
 * reads its data afresh from npaccount-api-data.json beside this file (accounts, banners by
 * group, plates by group, terms, game and customer-service information, policies) and answers
 * every request type from that data and from what the request sends: email logins check the
 * password and hand out fresh tokens, other logins find or open an account for their id, banner
 * clicks are counted, push on/off, push registration ids and policy changes are kept on the
 * account. Tests and the start run it, and read the click counts back; the app never does.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class NPAccountApiServer
{
	public static final int PORT = 18080;
	public static final File DATA = new File("stubs/server/apiserver/npaccount-api-data.json");

	private HttpServer server;
	private JsonObject data;

	public void start() throws IOException
	{
		data = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop()
	{
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The clicks counted on the banner at index in group, for tests to read back. */
	public synchronized int clickCount(String group, int index)
	{
		JsonObject banner = data.getAsJsonObject("banners").getAsJsonArray(group).get(index).getAsJsonObject();
		return banner.has("clickCount") ? banner.get("clickCount").getAsInt() : 0;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		JsonObject answer;
		try
		{
			JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			synchronized (this)
			{
				answer = answer(ex.getRequestURI().getPath().substring(1), req);
			}
		}
		catch (RuntimeException e)
		{
			answer = error(9999, "bad request: " + e);
		}
		byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private JsonObject answer(String path, JsonObject req)
	{
		JsonObject result = new JsonObject();
		switch (path)
		{
			case "login":
			{
				int loginType = req.get("loginType").getAsInt();
				String id = str(req, "id");
				JsonObject account = findAccount(loginType, id);
				if (loginType == 4 || id.isEmpty())
				{
					if (account == null)
						return error(1201, "unknown account");
					if (!str(account, "password").equals(str(req, "password")))
						return error(1405, "wrong password");
				}
				else if (account == null)
				{
					account = new JsonObject();
					account.addProperty("npsn", data.get("nextNpsn").getAsLong());
					account.addProperty("loginType", loginType);
					account.addProperty("id", id);
					data.addProperty("nextNpsn", data.get("nextNpsn").getAsLong() + 1);
					data.getAsJsonArray("accounts").add(account);
				}
				account.addProperty("npToken", UUID.randomUUID().toString());
				result.add("npsn", account.get("npsn"));
				result.add("npToken", account.get("npToken"));
				return ok(result);
			}
			case "email/npsn":
			{
				JsonObject account = findAccount(4, str(req, "id"));
				if (account == null)
					return error(1203, "unknown email");
				if (!str(account, "password").equals(str(req, "password")))
					return error(1405, "wrong password");
				result.add("npsn", account.get("npsn"));
				return ok(result);
			}
			case "email/resetPassword":
			{
				JsonObject account = findAccount(4, str(req, "email"));
				if (account == null)
					return error(1201, "unknown email");
				account.addProperty("passwordResetAt", now());
				return ok(result);
			}
			case "banner/list":
			{
				JsonArray banners = data.getAsJsonObject("banners").getAsJsonArray(str(req, "groupCode"));
				result.add("bannerList", banners == null ? new JsonArray() : banners);
				return ok(result);
			}
			case "banner/click":
			{
				JsonArray banners = data.getAsJsonObject("banners").getAsJsonArray(str(req, "groupCode"));
				for (int i = 0; banners != null && i < banners.size(); i++)
				{
					JsonObject banner = banners.get(i).getAsJsonObject();
					if (banner.get("sn").getAsInt() == req.get("sn").getAsInt())
					{
						int count = banner.has("clickCount") ? banner.get("clickCount").getAsInt() + 1 : 1;
						banner.addProperty("clickCount", count);
						result.addProperty("clickCount", count);
						return ok(result);
					}
				}
				return error(2001, "unknown banner");
			}
			case "service/cs":
				return ok(data.getAsJsonObject("customerService"));
			case "service/gameInfo":
				return ok(data.getAsJsonObject("gameInfo"));
			case "plate":
			{
				JsonObject plate = data.getAsJsonObject("plates").getAsJsonObject(str(req, "group"));
				return plate == null ? error(3001, "unknown plate group") : ok(plate);
			}
			case "terms/list":
				result.add("terms", data.getAsJsonArray("terms"));
				return ok(result);
			case "terms":
			{
				JsonObject term = findTerm(req.get("termID").getAsInt());
				if (term == null)
					return error(3101, "unknown term");
				JsonArray terms = new JsonArray();
				terms.add(term);
				result.add("terms", terms);
				return ok(result);
			}
			default:
				return answerForUser(path, req, result);
		}
	}

	/**
	 * Requests that change what is kept for a signed-in user: npsn and npToken must match.
	 */
	private JsonObject answerForUser(String path, JsonObject req, JsonObject result)
	{
		JsonObject account = null;
		for (JsonElement e : data.getAsJsonArray("accounts"))
		{
			JsonObject a = e.getAsJsonObject();
			if (a.get("npsn").getAsLong() == req.get("npsn").getAsLong())
				account = a;
		}
		if (!path.equals("push/on") && !path.equals("push/off") && !path.equals("push/register") && !path.equals("push/unregister") && !path.equals("policy") && !path.equals("policy/validate"))
			return error(9404, "unknown request " + path);
		if (account == null || !account.has("npToken") || !str(account, "npToken").equals(str(req, "npToken")))
			return error(1501, "invalid session");

		switch (path)
		{
			case "push/on":
			case "push/off":
				account.addProperty("pushAgree", path.equals("push/on") ? 1 : 0);
				account.addProperty("pushChangedAt", now());
				result.add("createdAt", account.get("pushChangedAt"));
				return ok(result);
			case "push/register":
				if (str(req, "pushToken").isEmpty())
					return error(1601, "no push token");
				account.addProperty("pushToken", str(req, "pushToken"));
				return ok(result);
			case "push/unregister":
				if (account.remove("pushToken") == null)
					return error(1602, "no push token registered");
				return ok(result);
			case "policy":
			{
				JsonArray list = new JsonArray();
				for (JsonElement e : data.getAsJsonArray("policies"))
				{
					JsonObject p = e.getAsJsonObject();
					if (!str(p, "type").equals(str(req, "type")))
						continue;
					JsonObject policy = new JsonObject();
					policy.add("code", p.get("code"));
					JsonArray terms = new JsonArray();
					for (JsonElement id : p.getAsJsonArray("terms"))
						terms.add(findTerm(id.getAsInt()));
					policy.add("terms", terms);
					JsonElement agree = account.get("agree" + p.get("code").getAsInt());
					policy.addProperty("isTermsAgree", agree == null ? 0 : agree.getAsInt());
					list.add(policy);
				}
				result.add("policy", list);
				return ok(result);
			}
			default:
			{
				int code = req.get("code").getAsInt();
				boolean known = false;
				for (JsonElement e : data.getAsJsonArray("policies"))
					known |= e.getAsJsonObject().get("code").getAsInt() == code;
				if (!known)
					return error(2502, "unknown policy");
				JsonObject params = req.getAsJsonObject("params");
				String phoneKey = "phone" + code;
				switch (str(params, "method"))
				{
					case "get":
						result.addProperty("code", account.has(phoneKey) ? 2501 : code);
						return ok(result);
					case "put":
						if (params.has("isTermsAgree"))
							account.addProperty("agree" + code, params.get("isTermsAgree").getAsInt());
						if (!str(params, "phone").isEmpty())
							account.addProperty(phoneKey, str(params, "phone"));
						result.addProperty("code", 0);
						return ok(result);
					case "delete":
						account.remove(phoneKey);
						result.addProperty("code", 0);
						return ok(result);
					default:
						return error(2503, "unknown method");
				}
			}
		}
	}

	private JsonObject findAccount(int loginType, String id)
	{
		for (JsonElement e : data.getAsJsonArray("accounts"))
		{
			JsonObject a = e.getAsJsonObject();
			if (a.get("loginType").getAsInt() == loginType && str(a, "id").equalsIgnoreCase(id))
				return a;
		}
		return null;
	}

	private JsonObject findTerm(int termID)
	{
		for (JsonElement e : data.getAsJsonArray("terms"))
		{
			if (e.getAsJsonObject().get("termID").getAsInt() == termID)
				return e.getAsJsonObject();
		}
		return null;
	}

	private static String str(JsonObject o, String key)
	{
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String now()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private static JsonObject ok(JsonObject result)
	{
		JsonObject a = error(0, "success");
		a.add("result", result);
		return a;
	}

	private static JsonObject error(int code, String text)
	{
		JsonObject a = new JsonObject();
		a.addProperty("errorCode", code);
		a.addProperty("errorText", text);
		a.addProperty("errorDetail", "");
		return a;
	}
}

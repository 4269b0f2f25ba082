/*
 * Runs NXToyRequest subclasses built by NXToyRequestFactory against a local NPAccountApiServer
 * that setUp starts and tearDown stops. The tests check error codes, result types, request tags
 * and what each request writes into the NXToySession. setUp also creates the NPCommonPrefCtl
 * instance for client id client and a fresh session with service id 1200, and tearDown disposes of
 * the preference and session manager singletons. run executes a request and pumps the main looper
 * until its listener fires; login, create and validate build the common requests on top of it.
 */
package kr.co.callalin.toy.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import apiserver.NPAccountApiServer;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestTest
{
	/**
	 * Account the login tests expect the server to accept with password secret1.
	 */
	private static final String EMAIL = "player@example.com";
	private final NPAccountApiServer server = new NPAccountApiServer();
	private NXToySession session;

	@Before
	public void setUp() throws Exception
	{
		server.start();
		NPCommonPrefCtl.getInstance(RuntimeEnvironment.getApplication(), "client");
		session = new NXToySession();
		session.setServiceId("1200");
	}

	@After
	public void tearDown()
	{
		server.stop();
		NPCommonPrefCtl.disposeOfInstance();
		NXToySessionManager.disposeOfInstance();
	}

	/** Runs the request as the SDK does and waits for the listener on the main thread. */
	@SuppressWarnings("unchecked")
	private static <T extends NXToyResult> T run(NXToyRequest request) throws InterruptedException
	{
		// A one-element array lets the listener lambda hand its result back, because a captured
		// local must be effectively final.
		final NXToyResult[] box = new NXToyResult[1];
		final Thread main = Thread.currentThread();
		request.setListener(result -> {
			// The listener must be called on the thread that started the request, here the test's
			// main thread.
			assertEquals(main, Thread.currentThread());
			box[0] = result;
		});
		request.execAsync();
		// Up to 1000 rounds of a 10 ms sleep, about ten seconds, each followed by idling the main
		// looper so that a result posted to it is delivered.
		for (int i = 0; i < 1000 && box[0] == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A request that never answers fails here with no answer instead of returning null.
		assertNotNull("no answer", box[0]);
		return (T) box[0];
	}

	private NXToyResult login(String email, String password) throws InterruptedException
	{
		// getTypeFromLoginType(4) picks the request type for login type 4; a successful login
		// carries the LoginEmail tag.
		NXToyLoginRequest r = (NXToyLoginRequest) NXToyRequestFactory.createRequest(NXToyRequestType.getTypeFromLoginType(4), session);
		r.set(email, password, 4, "");
		return run(r);
	}

	private NXToyRequest create(NXToyRequestType type)
	{
		return NXToyRequestFactory.createRequest(type, session);
	}

	@Test
	public void emailLoginChecksThePasswordAndFillsTheSession() throws Exception
	{
		// An unknown address gives 1201 and a wrong password 1405, and neither failure sets an
		// npsn in the session.
		assertEquals(1201, login("nobody@example.com", "x").errorCode);
		assertEquals(1405, login(EMAIL, "wrong").errorCode);
		assertEquals(0, session.getNpsn());

		NXToyResult ok = login(EMAIL, "secret1");
		assertEquals(0, ok.errorCode);
		assertEquals(NXToyRequestType.LoginEmail.getCode(), ok.requestTag);
		assertEquals(100001, session.getNpsn());
		assertEquals(4, session.getType());
		String token = session.getNptoken();
		// Logging in again with the same credentials must give the session a new token.
		login(EMAIL, "secret1");
		assertNotEquals(token, session.getNptoken());
	}

	@Test
	public void otherLoginTypesOpenAnAccountOnceForTheirId() throws Exception
	{
		NXToyLoginRequest r = (NXToyLoginRequest) create(NXToyRequestType.LoginGoogle);
		r.set("g-1", "gtoken", 2, "");
		assertEquals(0, run(r).errorCode);
		long npsn = session.getNpsn();

		// A fresh session and a second Google login with the same id must get the same npsn, so
		// the server opens the account only on the first login.
		session = new NXToySession();
		r = (NXToyLoginRequest) create(NXToyRequestType.LoginGoogle);
		r.set("g-1", "gtoken", 2, "");
		run(r);
		assertEquals(npsn, session.getNpsn());
		assertEquals("g-1", session.getExternalAuthId());
	}

	@Test
	public void npsnQueryAndPasswordReset() throws Exception
	{
		NXToyGetNpsnRequest q = (NXToyGetNpsnRequest) create(NXToyRequestType.GetNpsnWithEmail);
		q.set("second@example.com", "secret2", 4);
		assertEquals(0, run(q).errorCode);
		// GetNpsnWithEmail writes the npsn it finds into the session; an unknown address gives
		// 1203.
		assertEquals(100002, session.getNpsn());
		q = (NXToyGetNpsnRequest) create(NXToyRequestType.GetNpsnWithEmail);
		q.set("nobody@example.com", "secret2", 4);
		assertEquals(1203, run(q).errorCode);

		NXToyEmailAccountResetPasswordRequest reset = (NXToyEmailAccountResetPasswordRequest) create(NXToyRequestType.EmailAccountResetPassword);
		reset.setUserID(EMAIL);
		assertEquals(0, run(reset).errorCode);
		reset = (NXToyEmailAccountResetPasswordRequest) create(NXToyRequestType.EmailAccountResetPassword);
		reset.setUserID("nobody@example.com");
		assertEquals(1201, run(reset).errorCode);
	}

	@Test
	public void bannersByGroupAndClicksCounted() throws Exception
	{
		NXToySessionManager manager = NXToySessionManager.getInstance(RuntimeEnvironment.getApplication());
		// The banner list is built through NXToyRequestUtil with the session manager, not through
		// create and the test's own session.
		NXToyGetBannerListRequest list = (NXToyGetBannerListRequest) NXToyRequestUtil.create(NXToyRequestType.GetBannerList, manager);
		list.setGroupCode(1);
		NXToyBannerListResult banners = run(list);
		assertEquals(2, banners.result.bannerList.size());
		assertEquals(12, banners.result.bannerList.get(1).sn);
		assertEquals("shop", banners.result.bannerList.get(1).landInfo);

		for (int i = 0; i < 2; i++)
		{
			NXToyIncrBannerClickCountRequest click = (NXToyIncrBannerClickCountRequest) create(NXToyRequestType.IncrBannerClickCount);
			click.set("1", 12, 0);
			assertEquals(0, run(click).errorCode);
		}
		NXToyIncrBannerClickCountRequest wrong = (NXToyIncrBannerClickCountRequest) create(NXToyRequestType.IncrBannerClickCount);
		// Counting a click for banner 12 with first argument 0 instead of 1 gives 2001.
		wrong.set("0", 12, 0);
		assertEquals(2001, run(wrong).errorCode);
	}

	@Test
	public void serviceInformationPlatesAndTerms() throws Exception
	{
		NXToyCustomerServiceInfoResult cs = run(create(NXToyRequestType.GetSvcInfoForCS));
		assertEquals("term", cs.result.items.get(3).code);
		NXToyGameInfoResult game = run(create(NXToyRequestType.GetGameInfo));
		assertEquals(12, game.result.grbRating);
		assertEquals(2, game.result.grbField.size());

		NXToyGetPlateInfoRequest plate = (NXToyGetPlateInfoRequest) create(NXToyRequestType.GetPlateInfo);
		plate.setGroup(1);
		NXToyPlateInfoResult plateResult = run(plate);
		assertEquals("Support", plateResult.result.title);
		// Group 1 returns the plate titled Support; group 5 gives 3001.
		plate = (NXToyGetPlateInfoRequest) create(NXToyRequestType.GetPlateInfo);
		plate.setGroup(5);
		assertEquals(3001, run(plate).errorCode);

		NXToyGetTermsListRequest terms = (NXToyGetTermsListRequest) create(NXToyRequestType.GetTermsList);
		terms.setTermsMethod("baseplate");
		assertEquals(3, ((NXToyTermsListResult) run(terms)).result.terms.size());
		NXToyGetTermsRequest term = (NXToyGetTermsRequest) create(NXToyRequestType.GetTerms);
		term.setTermID(2);
		assertEquals("Privacy policy", ((NXToyTermResult) run(term)).result.terms.get(0).title);
		// Term id 9 gives 3101.
		term = (NXToyGetTermsRequest) create(NXToyRequestType.GetTerms);
		term.setTermID(9);
		assertEquals(3101, run(term).errorCode);
	}

	@Test
	public void pushAndPolicyNeedTheSessionAndKeepWhatTheyAreSent() throws Exception
	{
		// Before any login OnPush fails with 1501; the email login then puts into the session the
		// npsn and token that the push and policy requests need.
		assertEquals(1501, run(create(NXToyRequestType.OnPush)).errorCode);
		login(EMAIL, "secret1");

		NXToyOnPushResult on = run(create(NXToyRequestType.OnPush));
		assertEquals(NXToyRequestType.OnPush.getCode(), on.requestTag);
		// Only the length of createdAt is checked: 14 characters.
		assertEquals(14, on.result.createdAt.length());
		NXToyOffPushResult off = run(create(NXToyRequestType.OffPush));
		assertEquals(0, off.errorCode);

		Map<String, Object> put = new HashMap<String, Object>();
		put.put("method", "put");
		put.put("phone", "01012345678");
		put.put("isTermsAgree", 1);
		// A put stores the phone and the terms agreement, which GetPolicy then returns under code
		// 2505.
		assertEquals(0, validate(put).errorCode);

		NXToyGetPolicyRequest get = (NXToyGetPolicyRequest) create(NXToyRequestType.GetPolicy);
		get.setPolicyType("terms");
		NXToyPolicyResult policy = run(get);
		assertEquals(2505, policy.result.policy.get(0).code);
		assertEquals(1, policy.result.policy.get(0).isTermsAgree);
		assertEquals(3, policy.result.policy.get(0).terms.get(0).termID);

		Map<String, Object> query = new HashMap<String, Object>();
		query.put("method", "get");
		// With the agreement stored, a get answers code 2501; after a delete the same get answers
		// 2505.
		assertEquals(2501, validate(query).result.code);
		Map<String, Object> delete = new HashMap<String, Object>();
		delete.put("method", "delete");
		validate(delete);
		assertEquals(2505, validate(query).result.code);
	}

	private NXToyValidatePolicyResult validate(Map<String, Object> params) throws InterruptedException
	{
		NXToyValidatePolicyRequest r = (NXToyValidatePolicyRequest) create(NXToyRequestType.ValidatePolicy);
		r.set(2505, params);
		return run(r);
	}

	@Test
	public void aFailedConnectionGivesAnErrorResultOfTheType() throws Exception
	{
		// Stopping the server makes the connection fail, yet the request still returns its own
		// result type, NXToyBannerListResult, with CODE_NETWORK_ERROR and its request tag.
		server.stop();
		NXToyResult result = run(create(NXToyRequestType.GetBannerList));
		assertEquals(NXToyRequest.CODE_NETWORK_ERROR, result.errorCode);
		assertTrue(result instanceof NXToyBannerListResult);
		assertEquals(NXToyRequestType.GetBannerList.getCode(), result.requestTag);
	}
}

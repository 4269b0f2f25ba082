/*
 * Picks the NXToyRequest subclass for a request type, so callers get the setters and the onResult
 * handling that the type needs. Every instance it makes carries the type and session it was given.
 * Types with no subclass of their own, including those without a server path, fall through to a
 * plain NXToyRequest.
 */
package kr.co.callalin.toy.app;

import kr.co.callalin.toy.api.request.NXToyEmailAccountResetPasswordRequest;
import kr.co.callalin.toy.api.request.NXToyGetBannerListRequest;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetPolicyRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRegisterPushRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidatePolicyRequest;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Makes the request class of each request type, carrying the given session.
 */
public class NXToyRequestFactory
{
	/**
	 * A null type throws NullPointerException at the switch; any type not listed below still gets
	 * a request, so the result is never null.
	 */
	public static NXToyRequest createRequest(NXToyRequestType type, NXToySession session)
	{
		switch (type)
		{
			// All three login types share one class, and its onResult reads the login type back
			// from the "loginType" parameter, not from the request type.
			case LoginFacebook:
			case LoginGoogle:
			case LoginEmail:
				return new NXToyLoginRequest(type, session);
			case GetNpsnWithEmail:
				return new NXToyGetNpsnRequest(type, session);
			case EmailAccountResetPassword:
				return new NXToyEmailAccountResetPasswordRequest(type, session);
			case GetBannerList:
				return new NXToyGetBannerListRequest(type, session);
			case IncrBannerClickCount:
				return new NXToyIncrBannerClickCountRequest(type, session);
			case GetSvcInfoForCS:
				return new NXToyGetCustomerServiceInfoRequest(type, session);
			case GetPlateInfo:
				return new NXToyGetPlateInfoRequest(type, session);
			case GetTermsList:
				return new NXToyGetTermsListRequest(type, session);
			case GetTerms:
				return new NXToyGetTermsRequest(type, session);
			case GetGameInfo:
				return new NXToyGetGameInfoRequest(type, session);
			case GetPolicy:
				return new NXToyGetPolicyRequest(type, session);
			case ValidatePolicy:
				return new NXToyValidatePolicyRequest(type, session);
			case RegisterPush:
				return new NXToyRegisterPushRequest(type, session);
			// GetLoginType, OnPush, OffPush, UnregisterPush, ShowNotice and the billing and
			// Facebook types land here, so their body carries only the session fields.
			default:
				return new NXToyRequest(type, session);
		}
	}
}

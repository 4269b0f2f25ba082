/*
 * Connects a Unity script to the NPAccount singleton and sends results back to a Unity GameObject
 * with UnityPlayer.UnitySendMessage. ExecuteMethod takes a method name, a JSON argument string and
 * a call id, and parses the arguments into a list with Gson. Many names are handled by hand in a
 * fixed branch. Any other name is looked up by reflection among NPAccount's public methods, the
 * arguments are converted, Activity and listener parameters are filled in, and the call runs on
 * the UI thread. Listener replies carry the result JSON plus "$" and the call id. The login
 * listener is kept so onActivityResult can pass it on, and the remaining public methods forward
 * direct queries.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCloseResult;
import kr.co.callalin.toy.api.result.NXToyLoginTypeResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyRuntimePermissionResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one process-wide wrapper in the static instance field, which both constructors set before
 * they obtain the NPAccount.
 */
public class NPAccountForUnity {

	/**
	 * Every dispatched call goes to this object. It is set once, in the constructor, from one of
	 * the two NPAccount.getInstance overloads.
	 */
	private NPAccount account;
	/**
	 * Replaced by each makeLoginListener call. It stays null until a login method has gone through
	 * the reflective path, and onActivityResult passes whatever it holds at that moment.
	 */
	private NPListener loginListener;
	private NPListener enterToyListener;
	private NPListener settlementFundListener;
	private NPListener nexonSNListener;
	/**
	 * Name of the Unity GameObject that receives every message sent here. The Unity scene needs an
	 * object with this name, with handlers such as OnResult, OnClose and OnBannerClick.
	 */
	private static String NXP_UNITY_GAME_OBJECT = "NPAccount";
	
	/**
	 * When instance is null, the constructor stores itself in instance and that new object is
	 * returned. Later calls return the stored object and ignore activity and clientId.
	 */
	public final static NPAccountForUnity getInstance(Activity activity, String clientId) {
		if ( instance == null ) {
			synchronized( NPAccountForUnity.class ) {
				if ( instance == null ) {
					return new NPAccountForUnity(activity,clientId);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Same as the overload above but without a client id. Whichever overload runs first decides
	 * which NPAccount.getInstance variant backs the wrapper.
	 */
	public final static NPAccountForUnity getInstance(Activity activity ) {
		if ( instance == null ) {
			synchronized( NPAccountForUnity.class ) {
				if ( instance == null ) {
					return new NPAccountForUnity(activity);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Written only by the constructors and read by both getInstance overloads.
	 */
	public static NPAccountForUnity instance = null;
	
	private NPAccountForUnity(Activity activity, String clientId) {
		instance = this;
		account = NPAccount.getInstance(activity, clientId);
	}
	
	private NPAccountForUnity(Activity activity) {
		instance = this;
		account = NPAccount.getInstance(activity);
	}
	
	/**
	 * Builds a listener that replies with OnResult and the payload result-JSON + "$" + callId. For
	 * callId "7" that is the JSON text followed by "$7". The listener is stored in loginListener,
	 * and any earlier one is dropped.
	 */
	public NPListener makeLoginListener(final String callId)
	{
		// kept so that onActivityResult can hand it back to the login flow
		loginListener = new NPListener(){

			@Override
			public void onResult(NXToyResult result) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);
			}
		};
		
		return loginListener;
	}

	/**
	 * The arguments must be "" or a JSON array, except for the branches that parse the whole
	 * string as an object. The names in the branches below match case-insensitively. The
	 * reflective fallback matches the exact name. Nothing is returned; replies arrive later as
	 * messages to the GameObject.
	 */
	public void ExecuteMethod(final Activity activity,final String methodName,final String arguments, final String callId)
	{
		final String arg = arguments;
		
		
		//method객체 가져옴. 
		final java.lang.reflect.Method[] methods = NPAccount.class.getMethods();
		
		//java List로 parse. 
		List arg_list = null;
		try {
			// An empty string becomes an empty list. Otherwise, in Gson's untyped parsing, JSON
			// numbers become Double, arrays become lists, objects become maps and strings stay
			// String.
			if ( arg.equals("")) 
				arg_list = new ArrayList();
			else {
				arg_list = new Gson().fromJson(arg, List.class);
			}
		}
		catch ( Exception e) {
			// A parse failure is only logged and leaves arg_list null. showHelpCenter relies on
			// this to fall back to reading the string as a JSON object.
			NXLog.debug(e.toString());
		}
		//예외처리 이벤트/ dispatchLocalPush
		if ( methodName.equalsIgnoreCase("getLoginType")) {
			// Replies at once with the current login type. This reply has no "$" and call id
			// suffix.
			NXToyLoginTypeResult r_ = new NXToyLoginTypeResult();
			r_.requestTag = NXToyRequestType.GetLoginType.getCode();
			r_.result.loginType = this.account.getLoginType();
			UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(r_));
		}
		else if ( methodName.equalsIgnoreCase("initAccount")) {
			account.clear();
		}
		else if ( methodName.equalsIgnoreCase("registerPush")) {
			account.registerPush( new NPListener(){
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);
				}
			});
		}
		else if ( methodName.equalsIgnoreCase("unregisterPush")) {
			account.unregisterPush( new NPListener(){
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);
				}
			});
		}
		else if ( methodName.equalsIgnoreCase("showCustomerService")) {
			
			// An empty argument passes a null map. Otherwise the whole argument string, not the
			// parsed list, is read as a JSON object. If that parse fails, args stays null and the
			// call still happens.
			if ( "".equals(arg) ) {
				account.showCustomerService(activity, null);
			}
			else {
				Map args = null;
				try {
					args = new Gson().fromJson(arguments, Map.class);
				}
				catch ( Exception e) {
					e.printStackTrace();
				}
				account.showCustomerService(activity, args);
			}
			return;
		}
		else if ( methodName.equalsIgnoreCase("setCountry")) {
			// The first element can be a Double, a String or an Integer. For the JSON array [82],
			// Gson gives 82.0, intValue gives 82, and that code number is looked up.
			Object obj_ = arg_list.get(0);
			if ( obj_.getClass().getName().contains("double") || obj_.getClass().getName().contains("Double")
					) {
				account.setCountry( NXLocale.getCountryFromCodeNumber( ((Double)obj_).intValue() ) );
			}
			else if ( obj_.getClass().getName().contains("String")) {
				// parseInt must be try-catch handled
				account.setCountry( NXLocale.getCountryFromCodeNumber( Integer.parseInt( (String) obj_) ) );
			}
			else {
				account.setCountry( NXLocale.getCountryFromCodeNumber( (Integer) obj_ ) );
			}
		}

		else if ( methodName.equalsIgnoreCase("setLocale")) {
			// Same conversion as setCountry, but the code number is resolved with
			// getLocaleFromCodeNumber.
			Object obj_ = arg_list.get(0);
			if ( obj_.getClass().getName().contains("double") || obj_.getClass().getName().contains("Double")
					) {
				account.setLocale( NXLocale.getLocaleFromCodeNumber( ((Double)obj_).intValue() ) );
			}
			else if ( obj_.getClass().getName().contains("String")) {
				// parseInt must be try-catch handled
				account.setLocale( NXLocale.getLocaleFromCodeNumber( Integer.parseInt( (String) obj_) ) );
			}
			else {
				account.setLocale( NXLocale.getLocaleFromCodeNumber( (Integer) obj_ ) );
			}
		}
		else if ( methodName.equalsIgnoreCase("dispatchLocalPush") ) {
			// The whole argument string is deserialized into NPNotificationData. An empty argument
			// does nothing, and no reply is sent.
			if ( !arg.equals("")) {
				NPNotificationData noti = new Gson().fromJson(arg, NPNotificationData.class);
				account.dispatchLocalPush(activity, noti);
			}
		}
		else if ( methodName.equalsIgnoreCase("showNotice")) {
			
			// With an empty argument, the overload without a listener is used. Any non-empty
			// argument, whatever its content, selects the overload that replies with OnClose.
			if ( arg.equals("")) {
				account.showNotice(activity);
			}
			else {
				account.showNotice(activity, new NPCloseListener(){
					@Override
					public void onClose(NXToyCloseResult result) {
						UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose", new Gson().toJson(result) + "$"+callId);
					}
				});
			}
		}
		else if ( methodName.equalsIgnoreCase("showPlate")) {
			// Expects [plateId, paramsJson], where the second element is a string that holds a
			// JSON object.
			Object obj_ = arg_list.get(0);
				int actionPlateId = 0;
			if ( obj_.getClass().getName().contains("double") || obj_.getClass().getName().contains("Double")
					) {
				actionPlateId = Double.valueOf( (Double)(arg_list.get(0)) ).intValue(); 
			}
			else if ( obj_.getClass().getName().contains("String")) {
				// parseInt must be try-catch handled
				actionPlateId = Integer.parseInt( (String)arg_list.get(0) );
			}
			else {
				// An Integer is turned into text and parsed back, so the value stays the same.
				actionPlateId = Integer.parseInt( (Integer) obj_ + "" );
			} 
			Map params = null; 
			// A missing second element or text that is not valid JSON is caught, and showPlate
			// still runs with params null.
			try {
				params = new Gson().fromJson((String)(arg_list.get(1)), Map.class);
			}
			catch ( Exception e) {
				e.printStackTrace();
			}
			account.showPlate(activity, actionPlateId, params, new NPPlateListener(){

				@Override
				public void onActionPerformedResult(
						NXToyResult result) {
					// Plate actions reply under OnActionPerformedResult instead of OnResult.
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnActionPerformedResult",new Gson().toJson(result) + "$"+callId);
				}
			});
			
		}
		else if ( methodName.equalsIgnoreCase("showHelpCenter")) {
		
			// With at least one element, the first must be a String. Otherwise the whole argument
			// string, such as a JSON object that is no list, is read as a Map.
			if ( arg_list != null && arg_list.size() > 0 ) {
				account.showHelpCenter(activity, (String)(arg_list.get(0))); 
			}
			else {
				Map params = null; 
				try {
					params = new Gson().fromJson(arguments, Map.class);
				}
				catch ( Exception e) {
					e.printStackTrace();
				}
				// If the argument string is not a valid JSON object either, params is null and is
				// passed on as is.
				account.showHelpCenter(activity, params); 
			}
			return;

		} 

		else if ( methodName.equalsIgnoreCase("fbLogPurchase") ) {
			// Both amount and currency must be JSON strings. For ["1.99","USD"], Double.valueOf
			// gives 1.99. An optional third string is passed through, and null is passed when it
			// is absent.
			final String amount = (String) arg_list.get(0); 
			final String currency = (String) arg_list.get(1); 
			final String paramsStr= arg_list.size()>2 ? ((String)(arg_list.get(2))) : null; 
			
			NXLog.debug(amount + " " + currency  + " " + paramsStr);
			
			account.fbLogPurchase(Double.valueOf(amount), currency, paramsStr);

			return;
		}
		else if ( methodName.equalsIgnoreCase("fbLogEvent") ) {
			// The list size picks the overload: one element logs only the event, two try the value
			// as a number, three need a numeric value plus a params string. Lists longer than
			// three call nothing.
			final String eventType = (String) arg_list.get(0);
			final String value = arg_list.size()>1 ? (String)arg_list.get(1) : null;
			final String params_str = arg_list.size() == 3 ? (String)arg_list.get(2) : null;

			if(arg_list.size()==1) {
				NXLog.debug(eventType);
				account.fbLogEvent(eventType);
			}
			else if(arg_list.size() == 2) {
				try {
					NXLog.debug(eventType + " " + value);
					// For ["level","5"] the value 5.0 takes the numeric overload. For
					// ["tier","gold"] the NumberFormatException below picks the String overload.
					account.fbLogEvent(eventType, Double.valueOf(value).doubleValue());
				} catch(NumberFormatException e) {
					NXLog.debug(eventType + " " + value);
					account.fbLogEvent(eventType, value);
				}
			}
			else if(arg_list.size() == 3) {
				NXLog.debug(eventType + " " + value + " " + params_str);
				account.fbLogEvent(eventType, Double.valueOf(value).doubleValue(), params_str);
			}

			return;
		}

		else if ( methodName.equalsIgnoreCase("fbActivateApp") ) {
			// No reply is sent for activation or deactivation.
			account.fbActivateApp();
			return;
		}

		else if ( methodName.equalsIgnoreCase("fbDeactivateApp") ) {
			account.fbDeactivateApp();
			return;
		}

		else if ( methodName.equalsIgnoreCase("fbFetchDeferredAppLink") ) {
			account.fbFetchDeferredAppLink(activity, new NPListener() {

				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);
				}
					});
			return;
		}

		else if ( methodName.equalsIgnoreCase("fbAddPermission") ) {
			// The first element is a JSON array of permission names, which Gson builds as an
			// ArrayList. The second must be a string of digits: "3" gives login type 3.
			ArrayList<String> fbAuthPermissions = (ArrayList<String>) arg_list.get(0); 
			int loginType =  Integer.valueOf((String) arg_list.get(1));
			account.fbAddPermission(activity, fbAuthPermissions, loginType, new NPListener(){

				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);					
				}

			});
			return;
		}

		else if ( methodName.equalsIgnoreCase("requestPermissions") ) {
			
			// Expects [permissionArray, requestId, rationaleText]. The requestId goes through the
			// same Double, String or Integer conversion as setCountry.
			List permissionList = (List)arg_list.get(0);
			int requestId;
			String rationaleMsg = (String)arg_list.get(2); 
			
				Object obj_ = arg_list.get(1);
			if ( obj_.getClass().getName().contains("double") || obj_.getClass().getName().contains("Double")
					) {
				requestId = Double.valueOf( (Double)(arg_list.get(1)) ).intValue(); 
			}
			else if ( obj_.getClass().getName().contains("String")) {
				// parseInt must be try-catch handled
				requestId = Integer.parseInt( (String)arg_list.get(1) );
			}
			else {
				requestId = Integer.parseInt( (Integer) obj_ + "" );
			} 
			
			// The permission list is copied into a String[]. The outcome comes back under
			// OnRequestPermissionsResult as a JSON object holding requestCode, permissions and
			// grantResults.
			account.requestPermissions(activity
										, (String[])permissionList.toArray( new String[permissionList.size()])
										, requestId, rationaleMsg
										, new NPRuntimePermissionListener() {
						
						@Override
						public void onResult(int requestCode, String[] permissions, int[] grantResults) {
							NXToyRuntimePermissionResult result = new NXToyRuntimePermissionResult();
							
							result.requestCode = requestCode;
							result.permissions = permissions;
							result.grantResults = grantResults;
							
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnRequestPermissionsResult", new Gson().toJson(result) + "$"+callId);					
						}

				});
			
			return;
		}
		else if ( methodName.equalsIgnoreCase("billingPayment") ) {
			
			// The first element is itself a JSON string. It is parsed into NXPPaymentInfo inside
			// the posted Runnable, not here.
			final String paymentInfoStr = (String)arg_list.get(0); 
			
			NXLog.debug("paymentInfoStr:" + paymentInfoStr);
			
			// Posts to UnityPlayer.currentActivity, not to the activity parameter, and
			// billingPayment gets that same activity.
			UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					NXPPaymentInfo paymentinfo; 
					try
					{
						paymentinfo = NXJsonUtil.fromObject( paymentInfoStr, NXPPaymentInfo.class); 
					}
					catch( Exception e )
					{
						// A failed parse is logged, and billingPayment is still called, with null
						// payment info.
						NXLog.error("billingPayment parameter casting exception. :" + e.toString() );
						paymentinfo = null; 
					}
					
					account.billingPayment(paymentinfo
							, UnityPlayer.currentActivity
							, new NPListener() {
								
								@Override
								public void onResult(NXToyResult result) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);
								}
							});
				}
			});
			
			return;
		}

		else if ( methodName.equalsIgnoreCase("billingRequestProducts") ) {
			
			// The first element should be a JSON array of product id strings. A missing element or
			// a failed cast is caught, and null is passed on.
			List<String> inAppProductIds = null;
			try {
				inAppProductIds = (List<String>) arg_list.get(0);
			}catch ( Exception e) {
				e.printStackTrace();
			}
			final List<String> inAppProductIds_f = inAppProductIds;
			
			UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					account.billingRequestProducts(inAppProductIds_f
							, new NPListener() {
						
						@Override
						public void onResult(NXToyResult result) {
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);
						}
					});
				}
			});
			return;
		}
		
		else if ( methodName.equalsIgnoreCase("setMapFieldDefaultValues") ) {
			// Expects one element: a string that holds a JSON object, parsed with org.json. Text
			// that is not valid JSON is printed and passes null. No reply is sent.
			String mapFieldJsonStr = (String)arg_list.get(0);
			
			JSONObject mapFieldJsonObj = null;
			try
			{
				mapFieldJsonObj = new JSONObject(mapFieldJsonStr);
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
			
			NXLog.debug("setMapFieldDefaultValues :" + mapFieldJsonObj);
			
			final JSONObject mapFieldJsonObj_f = mapFieldJsonObj;
			
			UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					account.setMapFieldDefaultValues( mapFieldJsonObj_f );
				}
			});
		}
		
		else if ( methodName.equalsIgnoreCase("reportMapCustomEvent") ) {
			// Expects [eventName, paramsJson]. The params follow the same parse-or-null rule as
			// setMapFieldDefaultValues.
			final String customEventName = (String)arg_list.get(0);
			String mapParamsJsonStr = (String)arg_list.get(1);
			
			JSONObject mapParamsJsonObj = null;
			try
			{
				mapParamsJsonObj = new JSONObject(mapParamsJsonStr);
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
			
			final JSONObject mapParamsJsonObj_f = mapParamsJsonObj;
			UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					account.reportMapCustomEvent( customEventName, mapParamsJsonObj_f );
				}
			});
		}
		
		else if ( methodName.equalsIgnoreCase("reportMapRevenueEvent") ) {
			// Expects seven elements, all JSON strings. The price is passed on as text without
			// being parsed, and the seventh element is the JSON object of extra fields.
			final String inappId = (String)arg_list.get(0);
			final String price = (String)arg_list.get(1);
			final String currencySymbol = (String)arg_list.get(2);
			final String receiptId = (String)arg_list.get(3);
			final String storeCode = (String)arg_list.get(4);
			final String billedType = (String)arg_list.get(5);
			
			String additionalFieldJsonStr = (String)arg_list.get(6);
			JSONObject additionalFieldJsonObj = null;
			try
			{
				additionalFieldJsonObj = new JSONObject(additionalFieldJsonStr);
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
			
			final JSONObject additionalFieldJsonObj_f = additionalFieldJsonObj;
			
			UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					account.reportMapRevenueEvent( inappId, price, currencySymbol, receiptId, storeCode, billedType, additionalFieldJsonObj_f );
				}
			});
		}
		
		else if ( methodName.equalsIgnoreCase("setOptions") ) {

			NPOptions op; 
			
			// Any failure is caught and logged, whether a missing element, a non-string element or
			// bad JSON. setOptions is skipped when Gson yields null.
			try {
				String npOptionsJsonStr = (String)arg_list.get(0);
				op = new Gson().fromJson(npOptionsJsonStr, NPOptions.class);
				
				NXLog.debug("NPOptions:" + op );
				if( op != null) account.setOptions(op);
			}
			catch ( Exception e) {
				e.printStackTrace();
				NXLog.debug("jsonstring to NPOption exception:" + e.toString() );
			}
		}
		
		else { //자동노출이여야 하는 함수들 처리 
			// Reached only for names that none of the branches above handle. Here the name must
			// match exactly, with the same case.
			for ( final java.lang.reflect.Method method : methods ) {
				if ( method.getName().equals(methodName)) {
					
					Class[] params = method.getParameterTypes();
					final ArrayList argsObjs = new ArrayList();
					
					//android Context는 argument List로 안 넘어오므로 제외하고 비교.. 
					//NPListener등.. 은 최대한 arg에 맞춰서 제공한다. 
					//int 등 모든  javaLang 객체들은 인자에 맞춰 수정... 
					int paramSize = 0 ; 
					// Counts the parameters filled in here instead of from the arguments. A
					// parameter type counts when its name contains "Activity" or one of the four
					// listener names.
					for ( int i = 0 ;i < params.length ; i++) {
						// Activity and listener parameters are supplied here, not by the caller's arguments
						Class param = params[i];
						if ( param.getName().contains("Activity")
								|| param.getName().contains("NPListener")
								|| param.getName().contains("NPBannerListener")
								|| param.getName().contains("NPCloseListener")
								|| param.getName().contains("NPGCMListener")) 
						{
							paramSize++;
						}
					}
					// A method (Activity, int, NPListener) has three parameters, two of them
					// internal, so it needs exactly one argument: [5] matches, while [] and [5,6]
					// skip to the next candidate. If no candidate matches, nothing is called and
					// no reply is sent.
					if ( paramSize + arg_list.size() != params.length )
						continue;
					
					NXLog.debug("ORG ARGS " + arguments);
					NXLog.debug("ARGS " + arg_list.toString());
					
					// Advances only for parameters taken from the arguments, so the caller's list
					// fills the remaining parameters in their order.
					int arg_list_i = 0 ; 
					for ( int i = 0 ;i < params.length ; i++) {
						// Activity and listener parameters are supplied here, not by the caller's arguments
						Class param = params[i];
						if ( param.getName().contains("Activity") ) 
						{
							argsObjs.add(activity);
						} else if ( param.getName().contains("NPListener")) {
							// The three login names get the stored login listener, so
							// onActivityResult can later pass it to NPAccount.
							if ( methodName.equalsIgnoreCase("login") || methodName.equalsIgnoreCase("loginForKakao") || methodName.equalsIgnoreCase("nxLogin")) {
								argsObjs.add( makeLoginListener(callId) );
							} else {
								argsObjs.add(new NPListener(){
									@Override
									public void onResult(NXToyResult result) {
										UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$"+callId);
									}
								});
							}
						} else if ( param.getName().contains("NPBannerListener")) {
							argsObjs.add(new NPBannerListener(){

								@Override
								public void onFailed(NXToyResult result) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerFailed", new Gson().toJson(result) + "$"+callId);
									NXLog.debug(result.toString());
								}

								@Override
								public void onDismissBanner() {
									// The dismiss message has an empty payload and carries only
									// "$" and the call id.
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerDismiss", "$"+callId);
								}

								@Override
								public void onBannerClick(Activity bannerActivity, String url) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerClick", url + "$"+callId);
									NXLog.debug("onbannerclick " + url );
								}

							});
						} else if ( param.getName().contains("NPCloseListener")) {
							argsObjs.add (new NPCloseListener() {
								@Override
								public void onClose(NXToyCloseResult result) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose", new Gson().toJson(result) + "$"+callId);
								}
							});
						} else if ( param.getName().contains("NPGCMListener")) {
							argsObjs.add (new NPGCMListener() {

								@Override
								public void onResult(int resultCode) {
									// GCM results send the bare result code, with no call id
									// suffix.
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnGCMResult", resultCode+"");
								}
								
								
							});
						} 
						
						//여기서는 원 arg가 array일것이므로 arg_list.get(i)에 따라... > argument-i 별로 ..
						
						else {
							
							if (  param.getName().contains("int") ) {
								Object obj_ = arg_list.get(arg_list_i);
								NXLog.debug("inarg name = " + obj_.getClass());
								
								if ( obj_.getClass().getName().contains("double") || obj_.getClass().getName().contains("Double")) {
									// Gson gives JSON 3 as 3.0, and intValue turns it back into 3.
									// Decimals are cut off, so 2.9 gives 2.
									argsObjs.add( Double.valueOf((Double)obj_).intValue() ) ;
								}
								else if ( obj_.getClass().getName().contains("String")) {
									// parseInt must be try-catch handled
									argsObjs.add( Integer.parseInt( (String) obj_) );
								}
								else {
									argsObjs.add( obj_ );
								}
							}  
							
							else if ( param.getName().contains("long") || param.getName().contains("Long")) {
								Object obj_ = arg_list.get(arg_list_i);
								NXLog.debug("inarg name = " + obj_.getClass());
								
								if ( obj_.getClass().getName().contains("double") || obj_.getClass().getName().contains("Double")) {
									// Decimals are cut off here too. Integers above 2^53 cannot be
									// held exactly by the Double that Gson produces, so a string
									// argument is the exact way to pass them.
									argsObjs.add( ((Double)obj_).longValue() ) ;
								}
								else if ( obj_.getClass().getName().contains("String")) {
									// parseLong must be try-catch handled
									argsObjs.add( Long.parseLong( (String) obj_) );
								}
								else {
									argsObjs.add( obj_ );
								}
							} 
							else if ( param.getName().contains("double") || param.getName().contains("Double")) {
								Object obj_ = arg_list.get(arg_list_i);
								NXLog.debug("inarg name = " + obj_.getClass());
								
								if ( obj_.getClass().getName().contains("double") || obj_.getClass().getName().contains("Double")) {
									argsObjs.add( (Double) obj_ ) ;
								}
								else if ( obj_.getClass().getName().contains("String")) {
									// parseDouble must be try-catch handled
									argsObjs.add( Double.parseDouble( (String) obj_) );
								}
								else {
									argsObjs.add( obj_ );
								}
							} 
							else if ( param.getName().contains("boolean") || param.getName().contains("Boolean")) {
								Object obj_ = arg_list.get(arg_list_i);
								NXLog.debug("inarg name = " + obj_.getClass());
								
								if ( obj_.getClass().getName().contains("String")) {
									// parseBoolean gives true only for "true", in any case; every
									// other string gives false. JSON true and false arrive as
									// Boolean and pass straight through.
									argsObjs.add( Boolean.parseBoolean( (String) obj_) );
								}
								else {
									argsObjs.add( obj_ );
								}
							} 
							else {
								// Any other parameter type gets the parsed value unchanged: a
								// String, a List, a Map or null.
								argsObjs.add(arg_list.get(arg_list_i));
							}
							arg_list_i++;
						}
					}
					// Runs on the given activity's UI thread. Reflection errors and exceptions
					// thrown by the method are only printed, and no reply is sent for them.
					activity.runOnUiThread( new Runnable(
					) {
						
						public void run() {
							try {
								method.invoke(account, argsObjs.toArray());
							 } catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					}
					
					);
					// Stops after the first candidate whose argument count fits, so later
					// overloads are never tried.
					return;
				}
			}
			return;
		}
		
		
	}
	/**
	 * The hosting activity must forward its result here. The stored login listener is passed on,
	 * and it is null when no login has been dispatched yet.
	 */
	public void onActivityResult(Activity activity, int requestcode, int resultcode, Intent data)
	{
		account.onActivityResult(activity, requestcode, resultcode, data, loginListener);
	}
	
	/**
	 * Forwards the platform's permission callback unchanged to NPAccount.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults){
		account.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}
	
	
	/**
	 * Called directly, not through ExecuteMethod. The four banner events map to the
	 * OnEndingBannerClick, Failed, Dismiss and Exit messages, each tagged with the call id.
	 */
	public void showEndingBanner(Activity act, final String callId) {
		account.showEndingBanner(act, new NPEndingBannerListener()
		{

			@Override
			public void onBannerClick(Activity activity, String url) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerClick", url + "$"+callId);
				NXLog.debug("onbannerclick " + url );
			}

			@Override
			public void onFailed(NXToyResult result) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerFailed", new Gson().toJson(result) + "$"+callId);
				NXLog.debug(result.toString());
			}

			@Override
			public void onDismissBanner() {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerDismiss", "$"+callId);
				NXLog.debug("onDismissBanner");
			}

			@Override
			public void onExit(Activity activity) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerExit", "$"+callId);
				NXLog.debug("OnExit");
			}
		});
		
	}
	
	
	/**
	 * This getter and the ones below answer through their return value, not through
	 * UnitySendMessage.
	 */
	public NXLocale.LOCALE getLocale()
	{
		return account.getLocale();
	}
	
	public NXLocale.COUNTRY getCountry()
	{
		return account.getCountry();
	}
	
	public int getLoginType() {
		return account.getLoginType();
	}
	
	public String getUUID() {
		return account.getUUID();
	}
	
	public boolean isEnableGamePlatform() {
		return account.isEnableGamePlatform();
	}
	
	public String getMapNexonDeviceId()
	{
		return account.getMapNexonDeviceId();
	}
	
	/**
	 * Serializes the current NPOptions to JSON with Gson, the same shape setOptions reads.
	 */
	public String getNpOptionJsonStr()
	{
		Gson gs = new Gson();
		return gs.toJson(account.getOptions()); 
	}
	
	public String getMapFieldDefaultValues()
	{ 
		// Returned as the JSON object's text. The same holds for getMapJsonClientMetadata.
		return account.getMapFieldDefaultValues().toString();
	}
	
	public String getMapJsonClientMetadata()
	{
		return account.getMapJsonClientMetadata().toString();
	}
	
	public String getCountryLetterCode()
	{
		return account.getCountryLetterCode();
	}
}

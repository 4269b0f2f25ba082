/*
 * Shows the account "plate" screens (customer service, plate menu, terms list, user info and game
 * info) as dialogs on a given Activity. Each show method either reads a cached JSON string from
 * NPCommonPrefCtl or sends an async server request built by NXToyRequestUtil. Its onComplete turns
 * the result set into JSON with Gson and passes it to a dialog fragment. A non-zero errorCode is
 * logged and shown as an AlertDialog titled with the error text. One lazily created instance
 * shares the session, locale and preference singletons across all calls.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.baseplate.NPCustomerServiceDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;

public class NXPlateManager {
    private NXToySessionManager sessionManager;
    private NXToyLocaleManager localeManager;
    private NPCommonPrefCtl commonPrefCtl;

    /**
     * Created on first getInstance and cleared by disposeOfInstance; it is public, so other code
     * can also read or replace it directly.
     */
    public static NXPlateManager instance;

    /**
     * Overwritten by every showPlate call, so it holds only the most recent listener; the dialogs
     * receive their listener as a parameter instead.
     */
    private NPPlateListener plateListener;

    /**
     * After this, the next getInstance builds a new manager with a fresh session manager taken
     * from its context.
     */
    public static void disposeOfInstance() {
        if (instance != null)
            instance = null;
    }

    /**
     * The context is used only to get the session manager; the locale and preference singletons
     * take none.
     */
    public NXPlateManager(Context context) {
        this.sessionManager = NXToySessionManager.getInstance(context);
        this.localeManager = NXToyLocaleManager.getInstance();
        this.commonPrefCtl = NPCommonPrefCtl.getInstance();
    }

    /**
     * Double-checked locking: only the first call's context builds the manager, and contexts
     * passed later are ignored until disposeOfInstance.
     */
    public static NXPlateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXPlateManager.class) {
                if (instance == null) {
                    instance = new NXPlateManager(context);
                }
            }
        }

        return instance;
    }

    public void showCustomerService(Activity activity) {
        showCustomerService(activity, null);
    }

    public void showCustomerService(Activity activity, Map<String, Object> gameInfo) {
        showCustomerService(activity, gameInfo, null);
    }

    /**
     * Global sessions see plate group 0 in place of a customer service screen, and only that path
     * uses plateListener. Other sessions fetch customer service info, cache it and build the
     * dialog from the cache.
     */
    public void showCustomerService(final Activity activity, final Map<String, Object> gameInfo, NPPlateListener plateListener) {
        // The serialized string is only logged; a null or empty map logs "null".
        String gameInfoStr = null;
        if (gameInfo != null && gameInfo.size() > 0) {
            try {
                Gson gson = new Gson();
                gameInfoStr = gson.toJson(gameInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NXLog.debug("" + gameInfoStr);

        if (sessionManager.getSession().isGlobal()) {
            showPlate(activity, 0, gameInfo, plateListener);
        } else {
            // Non-cancelable, so the progress dialog stays up until this call's onComplete
            // dismisses it. Each call keeps its own, so overlapping calls dismiss each their own.
            final ProgressDialog[] csLoadDialog = new ProgressDialog[1];
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    csLoadDialog[0] = new ProgressDialog(activity);
                    csLoadDialog[0].setOwnerActivity(activity);
                    csLoadDialog[0].setCancelable(false);
                    csLoadDialog[0].setMessage("Loading...");
                    csLoadDialog[0].show();
                }
            });
            // The factory returns a general request that is cast to the type matching the request
            // type passed in.
            NXToyGetCustomerServiceInfoRequest request = (NXToyGetCustomerServiceInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetSvcInfoForCS, sessionManager);
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The guard covers a dialog that is null or no longer showing.
                            if (csLoadDialog[0] != null && csLoadDialog[0].isShowing())
                                csLoadDialog[0].dismiss();

                            // On success the result set is serialized again and stored, replacing
                            // the cache; on failure the cache keeps whatever an earlier call
                            // stored.
                            if (result.errorCode == 0) {
                                NXToyCustomerServiceInfoResult tempResult = (NXToyCustomerServiceInfoResult) result;
                                NXToyCustomerServiceInfoResult.ResultSet resultSet = tempResult.result;
                                Gson gson = new Gson();
                                String data = gson.toJson(resultSet, NXToyCustomerServiceInfoResult.ResultSet.class);
                                commonPrefCtl.setCustomerService(data);
                            } else {
                                NXLog.error(result.toString());
                            }

                            String customerServiceStr = commonPrefCtl.getCustomerService();
                            // An empty stored string means no response was ever cached, so the
                            // user sees an alert titled with this call's error text instead of the
                            // dialog.
                            if (customerServiceStr.equals("")) {
                                (new AlertDialog.Builder(activity)).setTitle(result.errorText)
                                        .setNegativeButton(localeManager.getString(R.string.confirm), null)
                                        .create()
                                        .show();
                            } else {
                                Gson cacheGson = new Gson();
                                // This serializes the map as given, so a null gameInfo reaches the
                                // dialog as the JSON text "null".
                                String gameInfoString = cacheGson.toJson(gameInfo);
                                // The dialog receives the string read from preferences above,
                                // which a failed response leaves as it was.
                                NPCustomerServiceDialog dialog = NPCustomerServiceDialog.newInstance(gameInfoString, customerServiceStr);
                                dialog.show(activity.getFragmentManager(), "NPCustomerServiceDialog");
                            }
                        }
                    });
                }
            });
            request.execAsync();
        }
    }

    public void showPlate(Activity activity, Map<String, Object> gameInfo) {
        showPlate(activity, 0, gameInfo, null);
    }

    public void showPlate(Activity activity, int group, Map<String, Object> gameInfo) {
        showPlate(activity, group, gameInfo, null);
    }

    /**
     * Uses the cached plate list for the current locale when one exists, otherwise requests
     * group's plate from the server. With a cache present the first plate whose group matches is
     * shown. If none matches, the loop ends with no dialog and no request.
     */
    public void showPlate(final Activity activity, final int group, final Map<String, Object> gameInfo, final NPPlateListener listener) {
        plateListener = listener;

        String gameInfoStr = null;
        // The null-or-empty case yields "{}" and a serialization failure leaves null; either way
        // the value only feeds the log line below.
        if (gameInfo != null && gameInfo.size() > 0) {
            try {
                Gson gson = new Gson();
                gameInfoStr = gson.toJson(gameInfo);
            } catch (Exception e) {
                // ignore
            }
        } else {
            gameInfoStr = "{}";
        }
        NXLog.debug("" + gameInfoStr);


        // The cache key is the locale code, so switching locale means a different cache entry,
        // possibly empty, and then a server request.
        String cache = commonPrefCtl.getBasePlate(localeManager.getLocale().getLocaleCode());
        if (NXStringUtil.isNotNull(cache)) {
            // The anonymous TypeToken subclass captures the generic type
            // ArrayList<NXToyBasePlate>, which Gson needs to build a typed list since a class
            // literal cannot carry it.
            Type nxToyBasePlateListType = new TypeToken<ArrayList<NXToyBasePlate>>() {
            }.getType();
            List<NXToyBasePlate> nxToyBasePlateList = NXJsonUtil.fromObject(cache, nxToyBasePlateListType);
            for (int i = 0; i < nxToyBasePlateList.size(); i++) {
                NXToyBasePlate nxToyBasePlate = nxToyBasePlateList.get(i);
                if (nxToyBasePlate.group == group) {
                    Gson plateJson = new Gson();
                    String item = plateJson.toJson(nxToyBasePlate);

                    Gson gameInfoJson = new Gson();
                    // This serializes gameInfo itself rather than the logged string, so a null map
                    // gives "null" here although the log shows "{}".
                    String info = gameInfoJson.toJson(gameInfo);

                    NPPlateDialog dialog = NPPlateDialog.newInstance(item, info);
                    dialog.setPlateListener(listener);
                    // Returning after the first match means a cache holding several plates for one
                    // group shows only the earliest.
                    dialog.show(activity.getFragmentManager(), "NPPlateDialog");
                    return;
                }
            }
        } else {
            // The response has no group field, so the plate is built here with the requested
            // group, title and items. It is shown without being written to the locale cache, so
            // later calls with no cache request it again.
            NXToyGetPlateInfoRequest request = (NXToyGetPlateInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetPlateInfo, sessionManager);
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {
                    if (result.errorCode == 0) {
                        NXToyPlateInfoResult temp = (NXToyPlateInfoResult) result;
                        NXToyPlateInfoResult.ResultSet tempResultSet = temp.result;

                        NXToyBasePlate nxToyBasePlate = new NXToyBasePlate();
                        nxToyBasePlate.group = group;
                        nxToyBasePlate.items = tempResultSet.items;
                        nxToyBasePlate.title = tempResultSet.title;

                        Gson plateJson = new Gson();
                        String item = plateJson.toJson(nxToyBasePlate);

                        Gson gameInfoJson = new Gson();
                        String info = gameInfoJson.toJson(gameInfo);

                        NPPlateDialog dialog = NPPlateDialog.newInstance(item, info);
                        dialog.setPlateListener(listener);
                        dialog.show(activity.getFragmentManager(), "NPPlateDialog");
                    } else {
                        NXLog.error(result.toString());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                (new AlertDialog.Builder(activity)).setTitle(result.errorText)
                                        .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                        .create()
                                        .show();
                            }
                        });
                    }
                }
            });
            // The group is set before execAsync so that the request carries it when sent.
            request.setGroup(group);
            request.execAsync();
        }
    }

    /**
     * Fetches the terms list on every call, with no cache, and shows it in a dialog headed by
     * title.
     */
    public void showTermsList(final Activity activity, final String title) {
        NXToyGetTermsListRequest request = (NXToyGetTermsListRequest) NXToyRequestUtil.create(NXToyRequestType.GetTermsList, sessionManager);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                if (result.errorCode == 0) {
                    NXToyTermsListResult temp = (NXToyTermsListResult) result;
                    NXToyTermsListResult.ResultSet tempResultSet = temp.result;

                    NPTermsListDialog dialog = NPTermsListDialog.newInstance(title);
                    dialog.setTermsList(tempResultSet.terms);
                    dialog.show(activity.getFragmentManager(), "NPTermsListDialog");
                } else {
                    NXLog.error(result.toString());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            (new AlertDialog.Builder(activity)).setTitle(result.errorText)
                                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                    .create()
                                    .show();
                        }
                    });
                }
            }
        });
        // This request asks for the terms of the "baseplate" method, set before execAsync sends
        // it.
        request.setTermsMethod("baseplate");
        request.execAsync();
    }

    /**
     * A session type of -1 is treated as no login, and then the method returns without showing
     * anything or giving feedback.
     */
    public void showMyAccount(final Activity activity, final String description) {
        int loginType = sessionManager.getSession().getType();
        if (loginType != -1) {
            NPUserInfoDialog dialog = NPUserInfoDialog.newInstance(description, loginType);
            dialog.show(activity.getFragmentManager(), "NPUserInfoDialog");
        }
    }

    /**
     * Fetches game info on every call and hands the whole result set to the dialog as one JSON
     * string.
     */
    public void showGameInfo(final Activity activity) {
        NXToyGetGameInfoRequest request = (NXToyGetGameInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetGameInfo, sessionManager);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                if (result.errorCode == 0) {
                    NXToyGameInfoResult temp = (NXToyGameInfoResult) result;
                    NXToyGameInfoResult.ResultSet resultSet = temp.result;

                    // The dialog factory accepts only a string, so the typed result set goes over
                    // as its Gson JSON form.
                    Gson gson = new Gson();
                    String data = gson.toJson(resultSet);

                    NPGameInfoDialog dialog = NPGameInfoDialog.newInstance(data);
                    dialog.show(activity.getFragmentManager(), "NPGameInfoDialog");
                } else {
                    NXLog.error(result.toString());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            (new AlertDialog.Builder(activity)).setTitle(result.errorText)
                                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                    .create()
                                    .show();
                        }
                    });
                }
            }
        });
        request.execAsync();
    }
}

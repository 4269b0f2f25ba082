/*
 * Fetches banner lists from the server and shows them in a full-screen dialog, shows an ending
 * banner held in preferences, and handles clicks that the dialogs pass back. showBanner and
 * showEndingBanner store the listener that the later click and dismiss methods call. A click
 * method therefore relies on the matching show call having run on the same shared instance. Clicks
 * report a click count to the server, then, depending on the banner's land type, open a browser,
 * show a web page, do nothing, or hand the landing info to the listener. Hide dates stored per
 * banner in preferences keep a banner out for the current day.
 */
package kr.co.callalin.npaccount.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.api.request.NXToyGetBannerListRequest;
import kr.co.callalin.toy.api.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.listener.NPListener;

public class NXBannerManager 
{
    /**
     * Created on the first getInstance call. Only the context passed then is used to get the
     * session manager; contexts passed later are ignored.
     */
    private static NXBannerManager instance;
    
    /**
     * The literals "0" and "1" that incrBannerClickCount receives for ending and full banner
     * clicks match these group codes.
     */
    public static final String BANNER_GROUPCODE_ENDING_BANNER = "0";
    public static final String BANNER_GROUPCODE_STARTING_BANNER = "1";
    
    /**
     * Full-banner request tags, passed through unchanged as the click type in the click-count
     * request.
     */
    public static final int REQ_BANNER_CLICK_IMG = 0;
    public static final int REQ_BANNER_CLICK_BTN = 1;

    /**
     * Tags that clickEndingBanner dispatches on. Only the image and button tags report a click to
     * the server.
     */
    public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
    public static final int REQ_ENDINGBANNER_CLICK_BTN = 1;
    public static final int REQ_ENDINGBANNER_CLICK_END = 2;
    public static final int REQ_ENDINGBANNER_DISMISS = 3;
    
    private NPCommonPrefCtl commonPrefCtl;
    private NXToyLocaleManager localeManager;
    private NXToySessionManager sessionManager;
    /**
     * Each show call replaces these listeners, and the click and dismiss handlers read them
     * afterwards. All callers of the single instance share them.
     */
    private NPBannerListener bannerListener;
    private NPEndingBannerListener endingBannerListener;
    
    public static NXBannerManager getInstance(Context context) 
    {
        if (instance == null)
        {
            synchronized (NXBannerManager.class) 
            {
                if (instance == null)
                {
                    instance = new NXBannerManager(context);
                }
            }
        }
        return instance;
    }

    public static void disposeOfInstance() 
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    private NXBannerManager(Context context)
    {
        this.sessionManager = NXToySessionManager.getInstance(context);
        this.commonPrefCtl = NPCommonPrefCtl.getInstance();
        localeManager = NXToyLocaleManager.getInstance();
    }

    /**
     * The listener is saved before the request starts so that dismissBannerDialog and clickBanner
     * can reach it later. The request runs asynchronously, and the dialog is shown only from its
     * completion callback.
     */
    public void showBanner(final Activity activity ,int groupCode, final NPBannerListener bannerListener)
    {
        this.bannerListener = bannerListener;
        NXToyGetBannerListRequest toyBannerListRequest = (NXToyGetBannerListRequest) NXToyRequestUtil.create(NXToyRequestType.GetBannerList, sessionManager);
        toyBannerListRequest.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result)
            {
                // A nonzero server error code goes straight to onFailed with the server's own
                // result.
                if (result.errorCode != 0)
                {
                    bannerListener.onFailed(result);
                    return;
                }
                
                NXToyBannerListResult bannerListResult = (NXToyBannerListResult)result;
                
                // A copy is filtered, and the server result's list is replaced only once a
                // non-empty filtered list exists.
                ArrayList<NXToyBanner> firstBannerList = new ArrayList<NXToyBanner>(bannerListResult.result.bannerList);
                if(firstBannerList.size() == 0)
                {
                    // Code 90001 means the server returned no banners, and 90002 below means every
                    // returned banner is hidden for today. Both are tagged with the GetBannerList
                    // request code, like a server result.
                    NXToyBannerListResult bannerResult = new NXToyBannerListResult(90001, localeManager.getString(R.string.npres_banner_not_registered));
                    bannerResult.requestTag = NXToyRequestType.GetBannerList.getCode();
                    bannerListener.onFailed(bannerResult);
                }
                else
                {
                    // 표시 안 함 날짜로 필터링...보여지는 배너만 데이터로 남김
                    ArrayList<NXToyBanner> bannerList = new ArrayList<NXToyBanner>();
                    // Today's date in yyyyMMdd form. A banner is dropped only when its stored hide
                    // date equals this string, so a hide date from any other day no longer hides
                    // it.
                    String curTime = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
                    
                    for(NXToyBanner info : firstBannerList)
                    {
                        // The stored value must not be null, because equalsIgnoreCase is called on
                        // it.
                        String notShowDate = commonPrefCtl.getNotShowDateForBanner(info.sn);
                        if( notShowDate.equalsIgnoreCase( curTime) == false)
                            bannerList.add(info);
                    }
                    if(bannerList.size() == 0)
                    {
                        NXToyBannerListResult bannerResult = new NXToyBannerListResult(90002, localeManager.getString(R.string.npres_banner_not_registered));
                        bannerResult.requestTag = NXToyRequestType.GetBannerList.getCode();
                        bannerListener.onFailed(bannerResult);
                    }
                    else
                    {
                        // The filtered list is written back into the server's result set, and the
                        // dialog is filled from that list.
                        final NXToyBannerListResult.ResultSet resultSet = bannerListResult.result;
                        resultSet.bannerList = bannerList;
                        // Creating and showing the dialog is posted to the activity's UI thread,
                        // and the dialog uses the activity's platform fragment manager.
                        activity.runOnUiThread(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                final NPFullBannerDialog bannerDialog = NPFullBannerDialog.newInstance();
                                bannerDialog.setBannerInfoList(resultSet.bannerList);
                                bannerDialog.show(activity.getFragmentManager(), "NPFullBannerDialog");
                            }
                        });
                    }
                }

            }
        });
        
        toyBannerListRequest.setGroupCode(groupCode);
        toyBannerListRequest.execAsync();
    }
    
    /**
     * Stores a hide date for one banner. showBanner skips that banner only while this string
     * equals the current yyyyMMdd date.
     */
    public void setNotShowDateForBanner(int bannerSn, String date)
    {
        commonPrefCtl.setNotShowDateForBanner(bannerSn, date);
    }
    
    /**
     * Dismisses the given dialog, then notifies the listener stored by the last showBanner call,
     * if there is one.
     */
    public void dismissBannerDialog(Dialog dialog)
    {
        dialog.dismiss();
        if(bannerListener != null)
        {
            bannerListener.onDismissBanner();
        }
    }
    
    /**
     * No listener is attached to this request, so the caller never learns whether the click count
     * was recorded.
     */
    private void incrBannerClickCount(String groupCode, int bannerSn, int clickType)
    {
        NXToyIncrBannerClickCountRequest toyRequset = (NXToyIncrBannerClickCountRequest)NXToyRequestFactory.createRequest(NXToyRequestType.IncrBannerClickCount, sessionManager.getSession());
        toyRequset.set(groupCode, bannerSn, clickType);
        
        toyRequset.execAsync();
    }
    
    /**
     * Land type 0 opens landURL in an external viewer, type 2 does nothing and records no click,
     * type 3 opens the URL in a web view without a title, and any other value dismisses the dialog
     * and passes landInfo to the listener. Every branch except type 2 counts a click for group
     * "1", with requestTag as the click type.
     */
    public void clickBanner(Activity activity ,NPFullBannerDialog bannerDialog, NXToyBanner bannerInfo, int requestTag)
    {
        if (bannerInfo.landType == 0)   // web browser
        {
            try
            {
                // The click is counted before the intent is built, so it is recorded even when
                // launching fails. An empty URL gives a null Uri, and any resulting exception is
                // only logged.
                incrBannerClickCount("1", bannerInfo.sn, requestTag);
                Intent moveIntent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(bannerInfo.landURL));
                // The viewer is launched in its own task.
                moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(moveIntent);                              
            }
            catch (Exception e)
            {
                e.printStackTrace();
                NXLog.debug("FullBanner uri moving failed. exception:"+ e.toString());
            } 
        }
        else if(bannerInfo.landType == 2)  // no action
        {
        }
        else if (bannerInfo.landType == 3) 
        {
            incrBannerClickCount("1", bannerInfo.sn, requestTag);
            // The board manager is obtained with the application context, while the activity is
            // passed only to show the page.
            NXBoardManager boardComponent = NXBoardManager.getInstance(activity.getApplicationContext());
            boardComponent.showWebNotitle(activity, bannerInfo.landURL);
        }
        else
        {
            incrBannerClickCount("1", bannerInfo.sn, requestTag);
            bannerDialog.dismiss();
            if(bannerListener!= null)
            {
                bannerListener.onBannerClick(activity, bannerInfo.landInfo);
            }
        }
    }
    
    /**
     * Returns the raw result, error or not, to the listener, with no hide-date filtering and no
     * dialog. With a null listener the result is dropped.
     */
    public void getBanners( int groupCode, final NPListener listener)
    {
        NXToyGetBannerListRequest bannerListRequest = (NXToyGetBannerListRequest) NXToyRequestUtil.create(NXToyRequestType.GetBannerList, sessionManager);
        bannerListRequest.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result)
            {
                if (listener != null)
                    listener.onResult(result);    
            }
        });
        bannerListRequest.setGroupCode(groupCode);
        bannerListRequest.execAsync();
    }

    /**
     * Image and button clicks follow the same rules on different fields. Land type 0 opens the URL
     * if it is not null, type 2 does nothing, and any other value dismisses the dialog and passes
     * the landing info to the listener. Both count a click for group "0" first, even for type 2.
     * The close and dismiss tags only notify the listener, and any other tag does nothing.
     */
    public void clickEndingBanner(Activity activity, NPEndingBannerDialog endingBannerDialog, NXToyBanner bannerInfo,int requestTag)
    {
        if(requestTag == REQ_ENDINGBANNER_CLICK_IMG)    // image
        {
            incrBannerClickCount("0", bannerInfo.sn, requestTag);
            if(bannerInfo.imgLandType == 0) // web
            {
                // A null URL skips launching, but an empty string still reaches the intent with a
                // null data Uri.
                if(bannerInfo.imgLandURL != null)
                {
                    try
                    {
                        Intent moveIntent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString( bannerInfo.imgLandURL));
                        moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(moveIntent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        NXLog.debug("endingBanner image uri moving failed. exception:"+ e.toString());
                    }
                }
            }
            else if(bannerInfo.imgLandType == 2)    // no action
            {
                
            }
            else
            {
                // This relies on showEndingBanner having stored endingBannerListener first.
                endingBannerDialog.dismiss();
                endingBannerListener.onBannerClick(activity, bannerInfo.imgLandInfo);
            }
        }
        else if(requestTag == REQ_ENDINGBANNER_CLICK_BTN)
        {
            incrBannerClickCount("0", bannerInfo.sn, requestTag);
            if(bannerInfo.landType == 0)    // web
            {
                if(bannerInfo.landURL != null)
                {
                    try
                    {
                        Intent moveIntent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(bannerInfo.landURL));
                        moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(moveIntent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        NXLog.debug("endingBanner button uri moving failed. exception:"+ e.toString());
                    }
                }
            }
            else if(bannerInfo.landType == 2)   // no action
            {
                
            }
            else
            {
                endingBannerDialog.dismiss();
                endingBannerListener.onBannerClick(activity, bannerInfo.landInfo);
            }
        }
        else if(requestTag == REQ_ENDINGBANNER_CLICK_END)   // close
        {
            endingBannerListener.onExit(activity);
        }
        else if(requestTag == REQ_ENDINGBANNER_DISMISS)
        {
            endingBannerListener.onDismissBanner();
        }
        
    }
    
    /**
     * The dialog is built from the ending banner stored in preferences, not from a server request.
     * The listener is saved for clickEndingBanner.
     */
    public void showEndingBanner( Activity activity, final NPEndingBannerListener listener)
    {
        this.endingBannerListener = listener;
        NPEndingBannerDialog endingBannerDialog = NPEndingBannerDialog.newInstance(commonPrefCtl.getEndingBanner());
        endingBannerDialog.show( activity.getFragmentManager(), "NPEndingBannerDialog");
    }
    
    /**
     * Returns null for null or empty input and otherwise parses the trimmed text. Whitespace-only
     * input passes the check and is parsed after trimming, so it does not return null.
     */
    public Uri parseUriFromUrlString(String urlString)
    {
        if(urlString != null && urlString.isEmpty() == false)
            return Uri.parse(urlString.trim());
        
        NXLog.debug("In parseUriFromUrlString, url is emtpy string:["+urlString+"]");
        return null;

    }
}

/*
 * Turns incoming push messages into status-bar notifications. onHandleIntent gets intents from
 * NXBaseGcmBroadcastReceiver and builds an NXNotification from the extras, which also reads the
 * colour and icon from the manifest meta-data. It drops messages whose type doesn't match the
 * app's group, then either hands the message to notify or posts it with sendNotification. Which
 * one depends on whether the launcher activity is on top of a lit screen and whether the instance
 * was made as an engine. sendNotification takes ids from the shared static counter NOTIFICATION_ID
 * and, on SDK 24 and up, keeps a group summary under the fixed id 1. The wake lock from the
 * receiver is released on both return paths of onHandleIntent.
 */
package kr.co.callalin.npaccount.gcm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.z;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.android.gms.a.c;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXBaseGcmIntentService extends IntentService {

	public static final String Version = "1.2.1";

    // GCM에서 Notification Text를 구별할 key값입니다.
	public static final String KEY_FORCE = "force";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_META = "meta";
    /**
     * Besides being read into NXNotification.sender, this key is what NXBaseGcmBroadcastReceiver
     * checks before it starts this service, so a push without it never reaches onHandleIntent.
     */
    public static final String KEY_SENDER = "senderNPSN";
    public static final String KEY_TYPE = "msgType";

    /**
     * KEY_SUBJECT and KEY_OPEN_STORE, like KEY_FORCE, are looked up in the JSON object carried in
     * the KEY_META extra, not in the extras bundle itself.
     */
    public static final String KEY_SUBJECT = "subject";
    
    public static final String KEY_OPEN_STORE = "openStore";

    /**
     * This key and the four below name entries in the application's manifest meta-data, each read
     * through getApplicationMeta. Their fallbacks are: the app label for the summary, 2 for the
     * group, a fixed colour, the app icon, and no store URL.
     */
    public static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";

    public static final String KEY_NOTI_GROUP = "com.callalin.nxgcmnoti.group";

    public static final String KEY_NOTI_COLOR = "com.callalin.nxgcmnoti.color";
    public static final String KEY_NOTI_ICON = "com.callalin.nxgcmnoti.icon";
    public static final String KEY_STORE_URL = "com.callalin.nxgcmnoti.store.url";

    private static final int AID_APP = 10000; // 앱의 UID 시작 값

    private static final int AID_USER = 100000; // LUID 시작 값

    /**
     * This id is reserved for the group summary. Individual notifications take ids from
     * NOTIFICATION_ID, which starts at 2, so posting one does not replace the summary.
     */
    public final static int NOTIFICATION_GROUP_SUMMARY_ID = 1;
    /**
     * This counter is static and non-final, so every instance and static helper shares it.
     * sendNotification post-increments it: within one process the first notification gets 2, the
     * next 3, and so on.
     */
    public static int NOTIFICATION_ID = 2;

    z.c builder;
	
	/**
	 * Fixed by the constructor. When true, foreground messages go to notify() instead of being
	 * posted here, and the force flag is not consulted.
	 */
	private boolean isEngine = false;

	/**
	 * Services are created by the platform through a public no-argument constructor. This one
	 * leaves isEngine false, so the instance takes the native-app path in onHandleIntent.
	 */
	public NXBaseGcmIntentService(){
		super("NXBaseGcmIntentService");

        NXLog.debug("NXGcmNoti : NXBaseGcmIntentService");
	}

	/**
	 * External sub classs use.
	 * @param name
	 * @param isEngine
	 */
	public NXBaseGcmIntentService(String name, boolean isEngine){
		super(name);

		this.isEngine = isEngine;
        NXLog.debug("NXGcmNoti : " + name + " / isEngine : " + isEngine);
	}

	/**
	 * BroadCast로 받은 메세지를 처리합니다.
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        NXLog.debug("NXGcmNoti : Native onHandleIntent");
		
		Bundle extras = intent.getExtras();
		// The message type is taken from the intent, apart from the extras. Only the value "gcm"
		// leads to a notification; every other type falls straight through to the wake-lock
		// release at the end.
		c gcm = c.a(this);
		
		// Google Cloud Messaging Service
		String messageType = gcm.a(intent);

		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			if ("gcm".equals(messageType)) {
                // NXNotification 객체 생성
                NXNotification notification = new NXNotification(this, extras);
                // A nonzero type that differs from the manifest group value (default 2) drops the
                // message. Type 0, which is also the result for a missing or
                // non-Integer/non-String value, always passes. A dropped message still releases the
                // wake lock.
                if (notification.type > 0 && getNotiGroup(this) != notification.type) {
                    NXBaseGcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                // Foreground here means the screen is on and the launcher activity is the top
                // activity. In that state an engine instance passes every message to notify, while
                // a native app posts only messages whose meta JSON sets force to true. In the
                // background every message that passed the type filter is posted.
                if (isRunningForeground(this)) {

                    NXLog.debug("NXGcmNoti : Running Foreground");

                    if (isEngine) {   //엔진에서 콜하는 곳.
                        NXLog.debug("NXGcmNoti : Engine sendNotification / isEngine : " + isEngine);
                        notify(notification); //엔진에서 노티를 직접 뿌리도록.
                    } else {    //네이티브 앱인것.
                        NXLog.debug("NXGcmNoti : Native App");
                        if (notification.isForce) {
                            sendNotification(this, notification);
                        }
                    }
                } else {
                    NXLog.debug("NXGcmNoti : Background");
                    sendNotification(this, notification);
                }
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		NXBaseGcmBroadcastReceiver.completeWakefulIntent(intent);
	}

    /**
     * 엔진쪽에서 오버라이드 해서 사용.
     * @param notification
     */
    protected void notify(NXNotification notification){
        // The default only logs, so an engine subclass that does not override this shows nothing
        // for messages that arrive in the foreground.
        NXLog.debug("NXGcmNoti : Call Engine sendNotification");
    }

    /**
     * 로컬 푸시용
     * @param context
     * @param extras
     */
    public static void onLocalPush(Context context, Bundle extras){
        // Builds the notification from caller-supplied extras in the same way as a push. It skips
        // the type/group filter and the force rule, and posts the notification in either
        // foreground state.
        NXNotification notification = new NXNotification(context, extras);

        if (isRunningForeground(context)) {
            sendNotification(context, notification);
        } else {
            sendNotification(context, notification);
        }
    }

    /**
     * @param context
     * @param nxNoti GCM으로 받은 메세지입니다.
     */
    @SuppressLint("NewApi")
	protected static void sendNotification(Context context, NXNotification nxNoti) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification takes the current counter value and the next call gets one more. pushId
        // is both the notification id and the PendingIntent request code, so each notification
        // gets its own PendingIntent rather than reusing an earlier one.
        final int pushId = NOTIFICATION_ID++;

        Intent _cIntent = null;
        try {

            // If openStore is true in the meta JSON and the manifest has a store URL, a tap opens
            // that URL with ACTION_VIEW. Without the URL, or without openStore, a tap starts the
            // app's launcher activity.
            if(nxNoti.doOpenStore){

                Uri uri = getStoreUri(context);

                if(uri != null) _cIntent = new Intent(Intent.ACTION_VIEW, uri);
                else {
                    _cIntent = new Intent(context,
                            Class.forName(getMainActivity(context)));
                }

            }else _cIntent = new Intent(context,
                    Class.forName(getMainActivity(context)));
        } catch (ClassNotFoundException e) {
            // If the launcher activity class can't be loaded, nothing is posted and no summary
            // update happens; the id counter has already moved on.
            e.printStackTrace();

            return;
        }
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, pushId, _cIntent, 0);

        // The large icon is the app's own icon decoded from resources. The small icon passed into
        // the chain below is nxNoti.iconResource, which comes from the manifest meta-data or falls
        // back to the same app icon.
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),context.getApplicationInfo().icon);

        // The chain is fed nxNoti's icon, message, colour, subject, the bitmap, the pending intent
        // and the system default notification sound URI.
        z.c _builder = new z.c(context)
        		.a(nxNoti.iconResource)
                .a(bitmap)
        		.a(new z.b().b(nxNoti.message))
                .a(true)
        		.a(nxNoti.color, 1000, 1000)
        		.a(pendingIntent)
        		.a(Settings.System.DEFAULT_NOTIFICATION_URI)
                .a(nxNoti.subject)
                .c(1)
        		.b(nxNoti.message);

        if (Build.VERSION.SDK_INT >= 20) {    //setGroup이 20버전부터 추가됨.
            // The package name passed here is the same argument the summary builder in
            // updateNotificationSummary gets through the same method.
            _builder.b(context.getPackageName());
        }

        if (Build.VERSION.SDK_INT >= 21) {   //setColor가 21버전에 추가됨.

            // Catching NoSuchMethodError means an older support library only loses these two calls
            // instead of crashing the service.
            try {
                _builder.a("recommendation");
                _builder.d(nxNoti.color);
            } catch (NoSuchMethodError ex) {
                NXLog.debug("NXGcmNoti : current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
            }
        }

        // The message is posted before the summary update so that the count of active
        // notifications in updateNotificationSummary can include it.
        mNotificationManager.notify(pushId, _builder.a());

        if (Build.VERSION.SDK_INT > 23) {
            try{
                updateNotificationSummary(mNotificationManager, nxNoti, context);
            }catch(NoSuchMethodError ex){
                NXLog.debug("NXGcmNoti : Current android SDK version is not included setGroupSummary Methods.");
            }
        }
    }

    /**
     * android Nougat 부터 지원, 그룹화된 노티피케이션의 그룹을 담당하는 함수.
     * @param mNotificationManager
     * @param nxNoti
     * @param context
     */
    @SuppressLint("NewApi")
	protected static void updateNotificationSummary(NotificationManager mNotificationManager
            , NXNotification nxNoti, Context context) {
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarNotification[] activeNoti = mNotificationManager.getActiveNotifications();

            // Counts this app's active notifications, less one if the summary itself is among
            // them. For example, two messages plus a summary give 3 - 1 = 2, so the summary is
            // posted again; a single message gives 1, so any summary is cancelled.
            int activeNumCount = activeNoti.length;

            for (StatusBarNotification n : activeNoti) {
                if (n.getId() == NOTIFICATION_GROUP_SUMMARY_ID) {
                    activeNumCount--;
                    // At most one notification can carry the summary id, so the loop stops at the
                    // first match.
                    break;
                }
            }

            if (activeNumCount > 1) {

                String summaryString = getNotificationSummaryContent(context);


                // The summary uses the message's small icon and the same package-name argument as
                // the individual notifications. Its text comes from getNotificationSummaryContent.
                Notification summaryNotification =
                        new z.c(context)
                                .a(nxNoti.iconResource)
                                .a(new z.b().a(summaryString)).b(context.getPackageName()).c(true).a();

                // Posting under the fixed summary id replaces an existing summary instead of
                // adding a second one.
                mNotificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, summaryNotification);
            } else {
                mNotificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
            }
        }
    }

    private int getNewNotificationId() {
        int notifyID = NOTIFICATION_ID++;
        if (notifyID == NOTIFICATION_GROUP_SUMMARY_ID) {
            notifyID = NOTIFICATION_ID++;
        }

        return notifyID;
    }

    /**
     * 포그라운드에서 돌아했는 상태인지 판단합니다.
     *
     * @param context
     * @return
     */
    protected static boolean isRunningForeground(Context context) {
        NXLog.debug("build version:" + android.os.Build.VERSION.SDK_INT);
        // Because of short-circuit evaluation, the task lookup is skipped while the screen is off.
        // If getTopActivity returns null, equals gives false, so having no running task counts as
        // background.
        return isScreenOn(context) && getMainActivity(context).equals(getTopActivity(context));
    }

    /**
     * 디바이스의 화면이 켜져있는지 판단합니다.
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
	public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= 21) {

            return powerManager.isInteractive();
        } else {

            //noinspection deprecation
            return powerManager.isScreenOn();
        }
    }

    /**
     * Returns the first package of the first entry in the running-process list, or null when
     * either list is empty. Unlike getTopActivity, it yields a package name, not an activity class
     * name.
     */
    public static String getTopActivityL(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> pidsTop = mActivityManager.getRunningAppProcesses();

        if (pidsTop.size() > 0) {

            ActivityManager.RunningAppProcessInfo topInfo = pidsTop.get(0);

            if (topInfo.pkgList.length > 0) {

                return topInfo.pkgList[0].toString();
            }
        }

        return null;
    }

    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; with no task there is no top activity.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        return taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity.getClassName();
    }

    /**
     * Class name of the component in this package's launch intent. isRunningForeground compares it
     * with the top activity, and sendNotification uses it to start the app from a tap.
     */
    private static String getMainActivity(Context context) {
        String pkgName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);

        return intent.getComponent().getClassName();
    }

    /**
     * Read from the manifest meta-data on every call. With no meta-data bundle or no group entry
     * the result stays 2, so a message of type 2 passes the filter in onHandleIntent and a message
     * of type 3 is dropped.
     */
    protected static int getNotiGroup(Context context) {
        int ret = 2;
        Bundle bundle = getApplicationMeta(context);

        if (bundle != null) {
            Object groupNum = bundle.get(KEY_NOTI_GROUP);
            if (groupNum != null) ret = (Integer) groupNum;
            else {
                NXLog.debug("NXGcmNoti : Missing " + KEY_NOTI_GROUP + " value in AndroidManifest.xml");
            }
        }

        return ret;
    }

    /**
     * Returns the manifest summary text. The app label is used both when there is no meta-data
     * bundle at all and when the summary key is missing.
     */
    private static String getNotificationSummaryContent(Context context) {
        String ret;
        Bundle bundle = getApplicationMeta(context);

        if (bundle != null) {
            Object groupSummaryString = bundle.get(KEY_NOTIFICATION_SUMMARY_CONTENT);
            if (groupSummaryString != null) ret = (String) groupSummaryString;
            else {
               NXLog.debug("NXGcmNoti : Missing " + KEY_NOTIFICATION_SUMMARY_CONTENT + " value in AndroidManifest.xml");
               // Falls back to the app's label when the summary text is not set in the manifest.
               return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            }
        }else
        {
        	return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        return ret;
    }

    

    /**
     * Returns null when there is no meta-data bundle or no store URL, which makes sendNotification
     * open the launcher activity instead.
     */
    private static Uri getStoreUri(Context context) {
        Uri ret;
        Bundle bundle = getApplicationMeta(context);

        if (bundle != null) {
            Object storeUrl = bundle.get(KEY_STORE_URL);
            if (storeUrl != null) ret = Uri.parse((String) storeUrl);
            else {
                NXLog.debug("NXGcmNoti : Missing " + KEY_STORE_URL + " value in AndroidManifest.xml");
                return null;
            }
        }else return null;

        return ret;
    }

    /**
     * Returns the application's manifest meta-data bundle, or null if the package lookup fails or
     * it declares none. Every manifest lookup in this file goes through here and fetches it again
     * each time.
     */
    private static Bundle getApplicationMeta(Context context) {
        Bundle ret = null;

        try {
            ret = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private static String getForegroundApp() {
        File[] files = new File("/proc").listFiles();
        int lowestOomScore = Integer.MAX_VALUE;
        String foregroundApp = null;

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                String cgroup = read(String.format("/proc/%d/cgroup", pid));

                String[] lines = cgroup.split("\n");

                if (lines.length != 2) {
                    continue;
                }

                String cpuSubsystem = lines[0];
                String cpuaccctSubsystem = lines[1];

                if (!cpuaccctSubsystem.endsWith(Integer.toString(pid))) {
                    // not an application process
                    continue;
                }

                if (cpuSubsystem.endsWith("bg_non_interactive")) {
                    // background policy
                    continue;
                }

                String cmdline = read(String.format("/proc/%d/cmdline", pid));

                if (cmdline.contains("com.android.systemui")) {
                    continue;
                }

                int uid = Integer.parseInt(
                        cpuaccctSubsystem.split(":")[2].split("/")[1].replace("uid_", ""));

                // skip system processes (uid 1000 ~ 1038)
                if (uid < 1000 || uid > 1038) {
                    int appId = uid - AID_APP;
                    int userId = 0;

                    while (appId > AID_USER) {
                        appId -= AID_USER;
                        userId++;
                    }

                    if (appId < 0) {
                        continue;
                    }

                    File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                    if (oomScoreAdj.canRead()) {
                        int oomAdj = Integer.parseInt(read(oomScoreAdj.getAbsolutePath()));
                        if (oomAdj != 0) {
                            continue;
                        }
                    }

                    int oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
                    if (oomscore < lowestOomScore) {
                        lowestOomScore = oomscore;
                        foregroundApp = cmdline;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return foregroundApp;
    }

    private static String read(String path) throws IOException {
        StringBuilder output = new StringBuilder();

        BufferedReader reader = new BufferedReader(new FileReader(path));

        output.append(reader.readLine());

        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            output.append('\n').append(line);
        }

        reader.close();

        return output.toString();
    }

    private static boolean isMyProcessInTheForeground() {
        boolean isForeground = true;
        try {

            final int myPid = android.os.Process.myPid();

            final String cGroup = read(String.format(Locale.getDefault(), "/proc/%d/cgroup", myPid));
            NXLog.debug("cGroup:" + cGroup);
            final String[] lines = cGroup.split("\n");
            for (String line : lines) {

                if (line.endsWith("bg_non_interactive")) {
                    isForeground = false;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isForeground;

    }

    /**
     *
     * Notification data를 저장하는 클래스.
     *
     */
    protected static class NXNotification {
        /**
         * Each field is filled once by the constructor from the push extras, the meta JSON and the
         * manifest meta-data.
         */
        public Spanned message = null;
        
        public int type = 0;
    	public int color = 0;
        public Spanned subject = null;
        public boolean isForce = false;
        public String metaString = "";
        public long sender = 0;
        public int iconResource = 0;
        public HashMap<String, Object> metaMap = null;
        public boolean doOpenStore = false;

        public NXNotification(Context context, Bundle extras) {
            // A missing message becomes empty text; otherwise the text is parsed as HTML, so
            // markup in the payload shows as styled text.
            String messageText = extras.getString(KEY_MESSAGE);
            message = Html.fromHtml((messageText != null) ? messageText : "");
            metaString = extras.getString(KEY_META);
            // The long is cast down to int. For example, a msgType extra of "3" gives type 3, and
            // a missing one gives 0.
            type = (int) getLongFromMetaObj(extras.get(KEY_TYPE));
            sender = getLongFromMetaObj(extras.get(KEY_SENDER));

            metaMap = new HashMap<String, Object>();

            // Every top-level key of the meta JSON is copied into metaMap. Malformed JSON is
            // caught and leaves metaMap empty, so the flags below stay false and the subject falls
            // back to the app label.
            if (metaString != null && metaString.length() > 0) {
                try {
                    JSONObject json = new JSONObject(metaString);
                    Iterator<String> keysIt = json.keys();

                    while (keysIt.hasNext()) {
                        String key = keysIt.next();

                        try {
                            Object v = json.get(key);

                            metaMap.put(key, v);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 2-1. IS_FORCE Notification인지 확인
            Boolean f = (Boolean) metaMap.get(KEY_FORCE);
            // A force key that is missing or false leaves isForce false, so a native app in the
            // foreground won't post the message.
            isForce = (f != null && f.booleanValue());

            Boolean openStore = (Boolean)metaMap.get(KEY_OPEN_STORE);
            doOpenStore = (openStore != null && openStore.booleanValue());

            // The subject is taken from the meta JSON and parsed as HTML when present; otherwise
            // the app label is used, so every notification has a title.
            if(metaMap.containsKey(KEY_SUBJECT)) subject = Html.fromHtml((String) metaMap.get(KEY_SUBJECT));
            else subject = new SpannableString(context.getApplicationInfo().loadLabel(context.getPackageManager()));

            //color 값 셋팅
        	color = getNotiColor(context);
            iconResource = getNotiIconResource(context);
        }

        /**
         * Returns the manifest colour entry as an int. Both fallback branches, no meta-data bundle
         * and no colour key, return the same fixed colour literal.
         */
        private int getNotiColor(Context context) {
            int ret = 0;
            Bundle bundle = getApplicationMeta(context);

            if (bundle != null) {
                Object color = bundle.get(KEY_NOTI_COLOR);
                if (color != null) ret = (Integer) color;
                else {
                    NXLog.debug("NXGcmNoti : Missing " + KEY_NOTI_COLOR + " value in AndroidManifest.xml");
                    ret = Color.parseColor("#ff0aa0d2");
                }
            }else ret = Color.parseColor("#ff0aa0d2");

            return ret;
        }

        /**
         * Returns the manifest icon resource id. Without a meta-data bundle or without the key,
         * the result is the app's own icon id, the same one used for the large icon.
         */
        private int getNotiIconResource(Context context) {
            int ret = 0;
            Bundle bundle = getApplicationMeta(context);

            if (bundle != null) {
                Object icon = bundle.get(KEY_NOTI_ICON);
                if (icon != null) ret = (Integer) icon;
                else {
                    NXLog.debug("NXGcmNoti : Missing " + KEY_NOTI_ICON + " value in AndroidManifest.xml");
                    ret = context.getApplicationInfo().icon;
                }
            }else ret = context.getApplicationInfo().icon;

            return ret;
        }

        /**
         * Accepts a String, parsed as a decimal long, or an Integer. A non-numeric string throws
         * NumberFormatException, and any other type, including Long, gives 0.
         */
        private long getLongFromMetaObj(Object obj) {
            long ret = 0;
            if (obj != null) {
                if (obj.getClass().equals(String.class)) {
                    ret = Long.parseLong((String) obj);
                } else if (obj.getClass().equals(Integer.class)) {
                    ret = (Integer) obj;
                }
            }

            return ret;
        }
    }
}

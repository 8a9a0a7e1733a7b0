/*
 * Housekeeping for a device that is already registered: it sends stored error logs, cleans local
 * stores, reports the oldest stat row, reconciles tracked packages with what is installed, reports
 * installs and removals, then initializes. runSync is the entry; it returns silently when the
 * controller is unavailable and reports internalError when not ready. Package rows carry
 * installed, sent and remove-sent flags: syncTrackers updates them from PackageManager, and
 * sendTrackers chooses what to report from them, so sendAll runs the sync first.
 */
package com.dallero.sdk.hA;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.common.StateChecker;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.db.errorlog.ErrorLogItem;
import com.dallero.sdk.ha.ha.ha.adstats.StatItem;
import com.dallero.sdk.ha.request.Initializer;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageTableItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerSync {

    private static String logTag = "InternalChecking";

    /**
     * Sends nothing when the store is null or empty. Each row becomes an object with its error
     * text and date, and its id is kept as a string so the batch goes out with the ids of the rows
     * it covers.
     */
    private static void sendErrorLogs(AdController adController) {
        Vector<ErrorLogItem> logVector = adController.getDatabase().getErrorLogStore().getAll();
        if (logVector != null && logVector.size() > 0) {
            String tags[] = new String[logVector.size()];
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < logVector.size(); i++) {
                tags[i] = "" + logVector.get(i).getId();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error", logVector.get(i).getError());
                    jsonObject.put("created_at", logVector.get(i).getDate());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    adController.getErrorReporter().logError(e, logTag, "logSync");
                }
            }

            Log.v("errors", jsonArray.toString());
            AdLoader.sendSyncIds(adController, jsonArray.toString(), tags);
        }
    }

    /**
     * Uninstalled-flag items are marked installed once their package appears within the track time, and
     * removed once the track time has passed; installed items still unsent are marked for a
     * removal report when the package is gone.
     */
    private static void syncTrackers(AdController adController) {
        Vector<PackageTableItem> items = adController.getDatabase().getPackageStore().getPackages();
        PackageTableItem item;

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            String pkg = item.getPackageName();
            if (item.isInstalledFlag() == 0) {
                if (isPackageValid(adController.getErrorReporter(), item, adController.getConfig().getTrackTime())) { //time check
                    if (isPackageInstalled(adController.getContext(), pkg)) {
                        adController.getDatabase().getPackageStore().markInstalled(item.getId());
                    }
                } else {
                    adController.getDatabase().getPackageStore().removeById(item.getId());
                }
            } else {
                if (item.isRemoveSentFlag() == 0) {
                    if (!isPackageInstalled(adController.getContext(), pkg)) {
                        adController.getDatabase().getPackageStore().markRemoveSent(item.getId());
                    }
                }
            }
        }
    }


    /**
     * An installed row not yet sent gets an install report with status 1; otherwise a remove-sent
     * flag of 1 gets a removal report. Example: installed 1, sent 0, remove-sent 1 sends only the
     * install report this round.
     */
    private static void sendTrackers(AdController adController) {
        Logger.debugAt("SEND TRACKERS --------------------------------------", Log.INFO);
        Vector<PackageTableItem> items = adController.getDatabase().getPackageStore().getPackages();
        PackageTableItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item != null) {
                if ((item.isInstalledFlag() == 1) && (item.isSentFlag() == 0)) {
                    AdLoader.sendPackageItemWithStatus(adController, item, 1);
                } else if (item.isRemoveSentFlag() == 1) {
                    AdLoader.sendPackageItem(adController, item);
                }
            }
        }
    }

    /**
     * Passes the row's own id, so sendStatItem reports that row instead of the controller's
     * current request.
     */
    private static void sendLastRequest(AdController adController) {
        StatItem statItem = adController.getDatabase().getStatStore().getFirst();
        if (statItem != null) {
            Logger.debugAt(statItem.toString(), Log.INFO);
            AdLoader.sendStatItem(adController, statItem.getId());
        }
    }

    /**
     * Store cleanup and package reports run before Initializer is called.
     */
    public static void runSync(AdController controller) {
        if (!StateChecker.isAvailable(controller)) return;
        if (!StateChecker.isReady(controller)) {
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        refreshStores(controller);
        sendAll(controller);
        Initializer.initialize(controller);
    }

    public static void sendAll(AdController controller) {
        syncTrackers(controller);
        sendTrackers(controller);
    }

    /**
     * today is the yyyyMMdd date read as an integer, so later days compare larger. Error logs go
     * out before the database release and purges, and the last stat row is sent after cleanup.
     */
    static void refreshStores(AdController controller) {
        Date date = new Date();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        int today = Integer.parseInt(dayFormat.format(date));
        sendErrorLogs(controller);
        controller.getDatabase().release();
        controller.getDatabase().getPackageStore().purge(controller.getConfig(), controller.getErrorReporter(), today);
        controller.getDatabase().getPackageStore().flush();
        controller.getDatabase().getAdStore().cleanup();
        sendLastRequest(controller);

    }

    /**
     * Returns false for a null context or an unknown package; any other exception is logged and
     * also yields false because ai stays null.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = null;
        if (context == null)
            return false;

        ApplicationInfo ai = null;
        try {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            Logger.error("<<<------ Exception on Ad : Error 15111 ------>>>",
                    Log.WARN);
        }
        return ai != null;
    }


    /**
     * The row stays valid while the second field of the date difference between its creation time
     * and now is strictly below trackTime. A parse failure returns false, so syncTrackers deletes
     * the row.
     */
    private static boolean isPackageValid(ErrorReporter errorReporter, PackageTableItem packageTableItem, int trackTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(BaseItem.CREATED_AT_PATTERN);
        String curDate = simpleDateFormat.format(new Date());


        String trackDate = packageTableItem.getCreatedAt();
        try {
            long differenceRow[] = SdkUtils.dateDiffFields(simpleDateFormat.parse(trackDate), simpleDateFormat.parse(curDate));

            return (differenceRow[1] < trackTime);

        } catch (ParseException e) {
            errorReporter.logError(e, logTag, "isPackageValid");
        } catch (NullPointerException e) {
            errorReporter.logError(e, logTag, "isPackageValid");
            // A missing creation date falls back to the stored yyyyMMdd date: valid until it expires.
            return !isDateExpired(packageTableItem);
        }
        return false;

    }

    /**
     * Expired once today's yyyyMMdd number exceeds the stored one; the stored day itself still
     * counts as valid because the difference is 0.
     */
    private static boolean isDateExpired(PackageTableItem packageTableItem) {
        Date date = new Date();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        int today = Integer.parseInt(dayFormat.format(date));
        return today - packageTableItem.getDate() > 0;
    }

}

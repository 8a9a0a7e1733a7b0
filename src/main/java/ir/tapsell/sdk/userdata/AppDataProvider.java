/*
 * Builds an AppDataRequest from the UserExtraInfo held by DataProvider, a list of installed user
 * apps, and the difference between those apps and the entries stored in AppPreferences. Each
 * installed app is matched to a stored entry by package name. The result is marked replaced when
 * the version differs, new when no entry matches, or uninstalled when a stored entry has no match.
 * That difference is serialized to JSON with the custom Gson and passed through DataEncoder.
 * DataProvider must already be initialized, and collectUserData should have run so the user info
 * is filled. fillAppVersion serves DataProvider in the other direction.
 */
package ir.tapsell.sdk.userdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ir.tapsell.sdk.AppPreferences;
import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.models.requestModels.AppDataRequest;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.AppInfoEntry;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.UserExtraInfo;
import ir.tapsell.sdk.utils.DataEncoder;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers to collect data about installed apps
 */
public class AppDataProvider {

    private static final String TAG = "AppDataProvider";

    /**
     * changeCode for when we have no previous data about apps
     */
    private static final int CODE_FIRST_TIME = 1;
    /**
     * changeCode for when we have previous data
     */
    private static final int CODE_NOT_FIRST_TIME = 2;
    /**
     * change type when the package info of an app could not be found
     */
    private static final int TYPE_APP_NOT_FOUND = -1;

    /**
     * change type when the app is installed for the first time
     */
    private static final int TYPE_APP_NEW_INSTALL = 1;
    /**
     * change type when the app is uninstalled
     */
    private static final int TYPE_APP_UNINSTALLED = 2;
    /**
     * change type when the installed version of the app differs from the stored one
     */
    private static final int TYPE_APP_REPLACED = 3;


    /**
     * For example, a null or empty stored list gives 1, and a list with one entry gives 2.
     */
    private static int getChangeCode(List<AppInfoEntry> storedAppEntries) {
        return
                (storedAppEntries == null || storedAppEntries.size() == 0) ?
                        CODE_FIRST_TIME :
                        CODE_NOT_FIRST_TIME;
    }

    private static PackageInfo getOwnPackageInfo(Context context, PackageManager packageManager) throws
            PackageManager.NameNotFoundException {

        return packageManager.getPackageInfo(context.getPackageName(), 0);
    }

    public static AppDataRequest collectAppData(Context context) {
        AppDataRequest appDataRequest = new AppDataRequest();

        // DataProvider.getInstance throws IllegalStateException when init has not run.
        UserExtraInfo userExtraInfo = DataProvider.getInstance().getUserExtraInfo();
        appDataRequest.setUserExtraInfo(userExtraInfo);

        List<AppInfoEntry> storedAppEntries = AppPreferences.getInstance().getStoredAppEntries(context);
        appDataRequest.setChangeCode(getChangeCode(storedAppEntries));

        List<AppInfoEntry> installedApps = getInstalledPackages(context.getPackageManager());
        appDataRequest.setInstalledApps(installedApps);

        // A null stored list becomes a fresh empty list. A non-null stored list is changed in
        // place by the merge, which removes its matched entries.
        ArrayList<AppInfoEntry> diff = mergeInstalledApps(storedAppEntries == null ? new ArrayList<AppInfoEntry>() : storedAppEntries, installedApps);
        // False only when every installed app matches a stored entry with the same version and no
        // stored entry is left over.
        appDataRequest.setAppsChanged(diff.size() > 0);
        appDataRequest.setEncodedAppData(DataEncoder.encode(GsonHelper.getCustomGson().toJson(diff)));
        return appDataRequest;
    }

    /**
     * A package that disappears between listing and lookup becomes an entry with version 0, times
     * 0 and change type TYPE_APP_NOT_FOUND, rather than being skipped.
     */
    private static AppInfoEntry getPackageEntry(final PackageManager pm, String currentPackageName) {
        AppInfoEntry appInfoEntry;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(currentPackageName, 0);
            // The change type starts at 0 and is set by mergeInstalledApps only for entries that
            // end up in the diff.
            appInfoEntry =
                    new AppInfoEntry(currentPackageName,
                            packageInfo.versionCode,
                            0,
                            packageInfo.firstInstallTime,
                            packageInfo.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e);
            appInfoEntry = new AppInfoEntry(currentPackageName, 0, TYPE_APP_NOT_FOUND, 0, 0);
        }
        return appInfoEntry;
    }

    /**
     * Matched stored entries are removed from the list as they are found. Once all installed apps
     * have been checked, whatever is left has no installed counterpart and is reported as
     * uninstalled.
     */
    private static ArrayList<AppInfoEntry> mergeInstalledApps(List<AppInfoEntry> storedAppEntries, List<AppInfoEntry> installedApps) {
        ArrayList<AppInfoEntry> diff = new ArrayList<>();
        for (AppInfoEntry installedApp : installedApps) {
            boolean found = false;
            for (AppInfoEntry storedAppEntry : storedAppEntries) {
                // If a package name appears twice in the stored list, only the first copy is
                // removed; the second copy remains and is reported as uninstalled.
                if (installedApp.getPackageName().equals(storedAppEntry.getPackageName())) {
                    if (installedApp.getVersionCode() != storedAppEntry.getVersionCode()) {
                        installedApp.setChangeType(TYPE_APP_REPLACED);
                        diff.add(installedApp);
                    }
                    // Removing during the for-each loop is followed at once by break, so the
                    // iterator is never advanced after the change and no
                    // ConcurrentModificationException arises.
                    storedAppEntries.remove(storedAppEntry);
                    found = true;
                    break;
                }
            }
            if (!found) {
                installedApp.setChangeType(TYPE_APP_NEW_INSTALL);
                diff.add(installedApp);
            }
        }
        // Example: stored {a v1, b v1}, installed {a v2, c v1} gives a REPLACED, c NEW_INSTALL, b
        // UNINSTALLED.
        if (storedAppEntries.size() > 0) {
            for (AppInfoEntry entry : storedAppEntries) {
                entry.setChangeType(TYPE_APP_UNINSTALLED);
                diff.add(entry);
            }
        }
        return diff;
    }

    private static List<AppInfoEntry> getInstalledPackages(PackageManager packageManager) {
        List<ApplicationInfo> installedApplications = getInstalledApplications(packageManager);
        // A failed listing yields an empty list, and the merge then reports every stored entry as
        // uninstalled.
        if (installedApplications == null) return new ArrayList<>();

        return toPackageEntries(packageManager, installedApplications);
    }

    private static List<AppInfoEntry> toPackageEntries(PackageManager pm,
                                                      List<ApplicationInfo> installedApps) {
        List<AppInfoEntry> appInfoEntries = new ArrayList<>();
        for (ApplicationInfo androidApp : installedApps) {
            // Only apps that pass isUserApp are included, so system apps never reach the diff.
            if (isUserApp(androidApp)) {
                appInfoEntries.add(getPackageEntry(pm, androidApp.packageName));
            }
        }
        return appInfoEntries;
    }

    /**
     * If the own package cannot be found, the error is logged and the version name and code are
     * left unset.
     */
    static void fillAppVersion(Context context, UserExtraInfo userExtraInfo) {
        try {
            final PackageManager packageManager = getPackageManagerFrom(context);
            final PackageInfo packageInfo = getOwnPackageInfo(context, packageManager);
            userExtraInfo.setAppVersionName(packageInfo.versionName);
            userExtraInfo.setAppVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * For example, an app whose flags include FLAG_SYSTEM, or a system app that was updated, is
     * excluded; an app with neither flag is included.
     */
    private static boolean isUserApp(ApplicationInfo androidApp) {
        return (androidApp.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                (androidApp.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
    }

    private static PackageManager getPackageManagerFrom(Context context) {
        return context.getPackageManager();
    }

    private static List<ApplicationInfo> getInstalledApplications(PackageManager packageManager) {
        List<ApplicationInfo> installedApplications = null;
        try {
            // Any exception here is swallowed, leaving null for getInstalledPackages to handle.
            installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception ignore) {
            //ignore
        }
        return installedApplications;
    }
}

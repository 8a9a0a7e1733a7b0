/*
 * Request body holding the user's extra info, the current installed-app list, a change code, an
 * apps-changed flag and an encoded app-data string. Setters fill it, and only the installed-app
 * list can be read back.
 */
package ir.tapsell.sdk.models.requestModels;

import ir.tapsell.sdk.models.requestModels.userExtraInfo.AppInfoEntry;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.UserExtraInfo;

import java.util.List;

/**
 * Body of the user-data post: the user's data, the installed apps and the encoded diff against
 * the stored app list.
 */
public class AppDataRequest {
    private UserExtraInfo userExtraInfo;
    private int changeCode;
    private List<AppInfoEntry> installedApps;
    private boolean appsChanged;
    private String encodedAppData;

    public void setUserExtraInfo(UserExtraInfo userExtraInfo) {
        this.userExtraInfo = userExtraInfo;
    }

    public void setChangeCode(int changeCode) {
        this.changeCode = changeCode;
    }

    public void setInstalledApps(List<AppInfoEntry> installedApps) {
        this.installedApps = installedApps;
    }

    /**
     * ExtraDataCollector reads this after a successful post and saves it, so the list just sent
     * becomes the stored list.
     */
    public List<AppInfoEntry> getInstalledApps() {
        return installedApps;
    }

    public void setAppsChanged(boolean appsChanged) {
        this.appsChanged = appsChanged;
    }

    public void setEncodedAppData(String encodedAppData) {
        this.encodedAppData = encodedAppData;
    }
}

/*
 * Describes one installed package: its name, version code, a numeric change type, and
 * first-install and last-update times. The constructor sets all five, only the name and version
 * code can be read, and only the change type can be changed afterwards.
 */
package ir.tapsell.sdk.models.requestModels.userExtraInfo;

/**
 * One installed app, with how it changed since the stored list.
 */
public class AppInfoEntry {
    private String packageName;
    private int versionCode;
    private int changeType;
    private long firstInstallTime;
    private long lastUpdateTime;

    public AppInfoEntry(String packageName, int versionCode, int changeType, long firstInstallTime,
                        long lastUpdateTime) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.changeType = changeType;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}

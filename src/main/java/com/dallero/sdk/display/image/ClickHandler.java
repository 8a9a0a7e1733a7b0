/*
 * Turns an ad click into an Android activity launch, driven by the URLClient given through
 * setInfo, which has to be set before onClick runs. onClick resolves a controller and delegates to
 * handleAction. It sends stats and reports a click result only when handleAction returns true.
 * handleAction first records the configured event, then picks a branch by URL type: an app-or-web
 * link with a retry, a plain view, a dialer, SMS, a background DataTask, or nothing. The close
 * flag from URLClient both finishes the activity and becomes the return value.
 */
package com.dallero.sdk.display.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.AdLoader;
import com.dallero.sdk.core.DataTask;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.Ha.SdkUtils;

public class ClickHandler {

    /**
     * Click configuration shared by every method below; it stays null until setInfo is called, and
     * each reader dereferences it without a check.
     */
    private URLClient info = null;

    /**
     * On KitKat and later this builds an ACTION_SEND text intent; on older versions it builds a
     * VIEW intent with the legacy SMS MIME type. Both carry the number in "address" and the text
     * in "sms_body".
     */
    private static Intent buildSmsIntent(Activity context,
                                         String dest,
                                         String bodyText) {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String smsApplication = Telephony.Sms.getDefaultSmsPackage(context);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra("address", dest);
            intent.putExtra("sms_body", bodyText);
            // getDefaultSmsPackage can return null when no default SMS app is set; the intent is
            // then left open to any matching app.
            if (smsApplication != null) {
                intent.setPackage(smsApplication);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", dest);
            intent.putExtra("sms_body", bodyText);
        }
        return intent;
    }

    /**
     * Prefixes "tel:" when it is missing and percent-encodes each '#', which a URI would otherwise
     * treat as the start of a fragment; for example "*123#" becomes "tel:*123%23".
     */
    private Uri toTelUri(String address) {
        StringBuilder builder = new StringBuilder();
        if (!address.startsWith("tel:"))
            builder.append("tel:");
        char[] chars = address.toCharArray();
        for (char symbol : chars) {
            if (symbol == '#') {
                builder.append(Uri.encode("#"));
            } else {
                builder.append(symbol);
            }
        }
        return Uri.parse(builder.toString());
    }

    /**
     * Null, empty and unrecognised names all fall back to ACTION_VIEW. Matching is case-sensitive,
     * so "View" also takes the default.
     */
    private String getIntentAction() {
        if (info.getAction() == null || "".equals(info.getAction())) {
            return Intent.ACTION_VIEW;
        }
        switch (info.getAction()) {
            case "view":
                return Intent.ACTION_VIEW;
            case "edit":
                return Intent.ACTION_EDIT;
            case "pick":
                return Intent.ACTION_PICK;
            case "chooser":
                return Intent.ACTION_CHOOSER;
            case "dial":
                return Intent.ACTION_DIAL;
            case "get_content":
                return Intent.ACTION_GET_CONTENT;
            case "call":
                return Intent.ACTION_CALL;
            case "send":
                return Intent.ACTION_SEND;
            case "sendto":
                return Intent.ACTION_SENDTO;
            case "answer":
                return Intent.ACTION_ANSWER;
            case "insert":
                return Intent.ACTION_INSERT;
            case "delete":
                return Intent.ACTION_DELETE;
            case "run":
                return Intent.ACTION_RUN;
            case "sync":
                return Intent.ACTION_SYNC;
            case "search":
                return Intent.ACTION_SEARCH;
            case "pick_activity":
                return Intent.ACTION_PICK_ACTIVITY;
            case "web_search":
                return Intent.ACTION_WEB_SEARCH;
            case "factory_test":
                return Intent.ACTION_FACTORY_TEST;
            default:
                return Intent.ACTION_VIEW;
        }

    }

    /**
     * Returns the close flag for every type except 0, which returns false; onClick reports the
     * click only on true.
     */
    private boolean handleAction(Activity activity, AdObject ad, AdController adController) {
        Intent browserIntent = new Intent();
        if (adController == null) {
            adController = AdController.getInstance(activity);
        }
        AdDatabase store = adController.getDatabase();
        // The event is stored before any launch, so it is kept even if a startActivity call below
        // throws.
        store.getStatStore().addEvent(adController.getRequestId(), info.getEvent());
        switch (info.getUrlType()) {
            case 2:
            case 7:
                browserIntent.setAction(getIntentAction());
                try {
                    String debugStep;
                    // With a package name, an installed app is targeted directly with the fallback
                    // URL and retargeting is marked 1; if the app is not installed, the
                    // destination opens in any handler.
                    if (info.getPackageName() != null && !"".equalsIgnoreCase(info.getPackageName())) {
                        if (activity.getPackageManager().getLaunchIntentForPackage(info.getPackageName()) != null) {
                            debugStep = "Step:1";
                            store.getStatStore().setRetargeting(1, adController.getRequestId());
                            browserIntent.setData(Uri.parse(info.getFallbackUrl()));
                            browserIntent.setPackage(info.getPackageName());
                        } else {
                            debugStep = "Step:2";
                            browserIntent.setData(Uri.parse(info.getDestination()));
                        }

                    } else {
                        debugStep = "Step:3";
                        // A non-null fallback URL is preferred even when it is empty.
                        if (info.getFallbackUrl() != null) {
                            browserIntent.setData(Uri.parse(info.getFallbackUrl()));
                        } else
                            browserIntent.setData(Uri.parse(info.getDestination()));
                    }
                    Logger.debug(debugStep);
                    activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // Marks retargeting 0 when no activity matched, overriding the 1 that may have
                    // been set for an installed package.
                    store.getStatStore().setRetargeting(0, adController.getRequestId());
                    Logger.debug("Step:4");
                    // retry the same intent with the destination address, in any app that opens it
                    browserIntent.setData(Uri.parse(info.getDestination()));
                    // Clearing the package is needed, or the retry would stay pinned to the app
                    // that just failed to resolve.
                    browserIntent.setPackage(null);
                    activity.startActivity(browserIntent);
                }
                break;
            // These types open the destination with ACTION_VIEW and ignore the configured action.
            case 1:
            case 3:
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(info.getDestination()));
                activity.startActivity(browserIntent);
                break;
            case 4:
                browserIntent.setAction(Intent.ACTION_VIEW);
                // The destination is treated as a phone number and shown in the dialer through
                // toTelUri.
                browserIntent.setData(toTelUri(info.getDestination()));
                activity.startActivity(browserIntent);
                break;
            case 5:
                // The destination is the recipient and dataUri supplies the message body.
                activity.startActivity(buildSmsIntent(activity, info.getDestination(), info.getDataUri()));
                break;
            case 6:
                // Unlike the launch types, this branch returns the close flag without finishing
                // the activity.
                new DataTask(activity, ad, true).execute();
                return info.isNeedClose();
            case 0:
                return false;
            // Unknown types launch nothing but still reach the close check below.
            default:
                break;
        }
        if (info.isNeedClose()) {
            activity.finish();
        }
        return info.isNeedClose();
    }

    /**
     * A null controller is replaced from the activity. isClick chooses between the adClicked and
     * skipAndClicked results.
     */
    public void onClick(Activity context,
                        AdObject item,
                        AdController adController,
                        boolean isClick) {
        if (adController == null) {
            adController = AdController.getInstance(context);
        }
        if (handleAction(context, item, adController)) {
            AdLoader.sendStatItem(adController, adController.getRequestId());
            if (isClick) {
                AdController.getInstance(context).reportResult(ADResultListener.ADResult.adClicked, item.getToken());
            } else {
                AdController.getInstance(context).reportResult(ADResultListener.ADResult.skipAndClicked, item.getToken());
            }
        }

    }

    public void setInfo(URLClient info) {
        this.info = info;
    }
}

/*
 * Stores and reads ad records in TABLE_ADVERTISEMENTS, keyed by ad unit id, through the DbGateway
 * helpers. toValues maps each AdObject field to a column and toItem maps a cursor row back, so
 * both must use the same column names. Booleans go in through ContentValues and come back as true
 * only when the stored integer is 1. saveAd reuses toValues but replaces the unit id and date with
 * its own arguments; getAd reads one row by unit id, and removeAd and cleanup delete rows. Every
 * gateway call here passes the model field, so the gateway always gets AD_MODEL.
 */
package com.dallero.sdk.data.local.db.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.data.local.db.DbGateway;
import com.dallero.sdk.data.local.db.DbTask;
import com.dallero.sdk.data.local.db.ModelType;

import java.util.Vector;

@SuppressWarnings("all")
public class AdsModel extends DbGateway implements AdsDao {

    private ModelType model = ModelType.AD_MODEL;

    public AdsModel(SQLiteOpenHelper baseHelper, Context context, Vector<DbTask> dbRequests) {
        super(baseHelper, context, dbRequests);
    }


    /**
     * Only the first matching row is read, since toItem maps a single row, and null comes back
     * when nothing matches. String.valueOf turns a null unitId into the text "null", which is then
     * matched literally.
     */
    public AdObject getAd(String unitId) {
        return toItem(super.rawQuery("SELECT * FROM TABLE_ADVERTISEMENTS WHERE KEY_AD_UNIT_ID " +
                " =  ? ", new String[]{String.valueOf(unitId)}, model), true);
    }

    /**
     * Deletes every row with this unit id, not just one. A null id becomes the text "null", as in
     * getAd.
     */
    public void removeAd(String unitId) {
        super.deleteRows("TABLE_ADVERTISEMENTS", " KEY_AD_UNIT_ID  = ? ",
                new String[]{String.valueOf(unitId)}, model);
    }

    @Override
    protected ContentValues toValues(BaseItem baseItem) {
        // The cast throws ClassCastException for any BaseItem that is not an AdObject.
        AdObject adItem = (AdObject) baseItem;
        ContentValues contentValues = new ContentValues();
        contentValues.put("KEY_AD_ID", adItem.getId());
        contentValues.put("KEY_AD_TITLE", adItem.getName());
        contentValues.put("KEY_TOKEN", adItem.getToken());
        contentValues.put("KEY_AD_TYPE", adItem.getAdType());
        contentValues.put("KEY_AD_ACTION_TYPE", adItem.getActionType());
        contentValues.put("KEY_AD_ORIENTATION", adItem.getOrientation());
        contentValues.put("KEY_AD_FORCELINK", adItem.getForceLink());
        contentValues.put("KEY_AD_FORCETEXT", adItem.getForceLinkText());
        contentValues.put("KEY_PACKAGE_NAME", adItem.getPackageName());
        contentValues.put("KEY_AD_LOGO", adItem.getLogo());
        contentValues.put("KEY_AD_ACTION", adItem.getAction());
        contentValues.put("KEY_AD_END_WEB", adItem.getWebUrl());
        contentValues.put("KEY_AD_LINK", adItem.getLink());
        contentValues.put("KEY_AD_UNIT_ID", adItem.getUnitCode());
        // These flags are put as Boolean, and toItem treats only a stored 1 as true, so the two
        // sides must keep that encoding.
        contentValues.put("KEY_IS_PUBLIC", adItem.isPublicMessage());
        contentValues.put("KEY_LAST_CHANGED", adItem.getLastChanged());
        contentValues.put("KEY_SMS_TXT", adItem.getSmsText());
        contentValues.put("KEY_SMS_NUMBER", adItem.getSmsNumber());
        contentValues.put("KEY_DATE", adItem.getCreatedAt());
        contentValues.put("KEY_VERSION_CODE", adItem.getVersionCode());
        contentValues.put("KEY_IS_REQUIRED", adItem.isRequired());
        return contentValues;
    }

    /**
     * Follows the same contract as the other models. It returns null for a null or empty cursor,
     * moves a fresh cursor to its first row, and calls close() only when close is true.
     */
    protected AdObject toItem(final Cursor cursor, final boolean close) {
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            final AdObject adItem = new AdObject();
            adItem.setId(cursor.getInt(cursor.getColumnIndex("KEY_AD_ID")));
            adItem.setName(cursor.getString(cursor.getColumnIndex("KEY_AD_TITLE")));
            adItem.setToken(cursor.getString(cursor.getColumnIndex("KEY_TOKEN")));
            adItem.setAdType(cursor.getInt(cursor.getColumnIndex("KEY_AD_TYPE")));
            adItem.setActionType(cursor.getInt(cursor.getColumnIndex("KEY_AD_ACTION_TYPE")));
            adItem.setOrientation(cursor.getInt(cursor.getColumnIndex("KEY_AD_ORIENTATION")));
            adItem.setForceLink(cursor.getInt(cursor.getColumnIndex("KEY_AD_FORCELINK")));
            adItem.setForceLinkText(cursor.getString(
                    cursor.getColumnIndex("KEY_AD_FORCETEXT")));
            adItem.setPackageName(cursor.getString(
                    cursor.getColumnIndex("KEY_PACKAGE_NAME")));
            adItem.setLogo(cursor.getString(cursor.getColumnIndex("KEY_AD_LOGO")));
            adItem.setAction(cursor.getString(
                    cursor.getColumnIndex("KEY_AD_ACTION")));
            adItem.setWebUrl(cursor.getString(cursor.getColumnIndex("KEY_AD_END_WEB")));
            adItem.setLink(cursor.getString(cursor.getColumnIndex("KEY_AD_LINK")));
            adItem.setUnitCode(cursor.getString(cursor.getColumnIndex("KEY_AD_UNIT_ID")));
            adItem.setCreatedAt(cursor.getString(cursor.getColumnIndex("KEY_DATE")));
            adItem.setLastChanged(cursor.getString(
                    cursor.getColumnIndex("KEY_LAST_CHANGED")));
            adItem.setSmsText(cursor.getString(
                    cursor.getColumnIndex("KEY_SMS_TXT")));
            adItem.setSmsNumber(cursor.getString(
                    cursor.getColumnIndex("KEY_SMS_NUMBER")));
            // A value of 0, or any value other than 1, reads back as false.
            adItem.setPublicMessage(cursor.getInt(cursor.getColumnIndex("KEY_IS_PUBLIC")) == 1);
            adItem.setRequired(
                    cursor.getInt(cursor.getColumnIndex("KEY_IS_REQUIRED")) == 1);
            adItem.setVersionCode(
                    cursor.getInt(cursor.getColumnIndex("KEY_VERSION_CODE")));
            if (close) {
                super.close();
            }
            return adItem;
        } else {
            return null;
        }
    }

    public boolean saveAd(AdObject adItem, String createdAt, String unitId) {
        ContentValues contentValues = toValues(adItem);
        // ContentValues.put replaces the values toValues already wrote for these two keys. The
        // stored unit id and date therefore come from the arguments, not from adItem.
        contentValues.put("KEY_AD_UNIT_ID", unitId);
        contentValues.put("KEY_DATE", createdAt);
        try {
            // Returns true only when insertRow returns a positive value. A constraint violation is
            // logged at INFO and reported as false; other exceptions propagate to the caller.
            return (super.insertRow("TABLE_ADVERTISEMENTS", contentValues, model) > 0);
        } catch (SQLiteConstraintException exception) {
            Logger.debugAt("AdsModel: " + exception.toString(), Log.INFO);
            return false;
        }
    }

    /**
     * Drops stored ads that carry no token, since a show has nothing to send for them.
     */
    public void cleanup() {
        // No selection arguments are passed because the clause has no placeholders. Rows with a
        // SQL NULL token and rows with an empty token are both deleted.
        super.deleteRows("TABLE_ADVERTISEMENTS", " KEY_TOKEN IS NULL OR KEY_TOKEN = '' ", null, model);
    }
}

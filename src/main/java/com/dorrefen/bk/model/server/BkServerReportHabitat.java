/*
 * Holds one habitat referenced by a report and lets it cross Android component boundaries as a
 * Parcelable. Values arrive either from the extractor, which fills the annotated fields, or from a
 * Parcel through the private constructor that CREATOR calls. The name field is package-private and
 * is read through getName or resolveName, and resolveName fills in a generated label when the
 * server sent none.
 */
package com.dorrefen.bk.model.server;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.Locale;

import galvodex.Extract;

import app.support.StringIds;

public class BkServerReportHabitat implements Parcelable {
    @Extract
    public int id;
    @Extract
    public int mapX;
    @Extract
    public int mapY;
    @Extract
    public int publicHabitatType;
    @Extract(name = "name")
    String mName;
    @Extract
    public String nick;
    @Extract
    public int idPlayer;
    @Extract
    public String nameAlliance;
    @Extract(name = "idRegion")
    public int regionId = -1;
    @Extract(name = "nameRegion")
    public String regionName;
    @Extract(name = "nameRegionOwner")
    public String regionOwnerName;

    @Extract(name = "diplomacyStatus")
    public int relationship = 0;

    public BkServerReportHabitat() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * in one method without the other shifts every later value.
     */
    private BkServerReportHabitat(Parcel in) {
        id = in.readInt();
        mapX = in.readInt();
        mapY = in.readInt();
        publicHabitatType = in.readInt();
        mName = in.readString();
        nick = in.readString();
        idPlayer = in.readInt();
        nameAlliance = in.readString();
        regionId = in.readInt();
        regionName = in.readString();
        regionOwnerName = in.readString();
        relationship = in.readInt();
    }

    public static final Creator<BkServerReportHabitat> CREATOR = new Creator<BkServerReportHabitat>() {
        @Override
        public BkServerReportHabitat createFromParcel(Parcel in) {
            return new BkServerReportHabitat(in);
        }

        @Override
        public BkServerReportHabitat[] newArray(int size) {
            return new BkServerReportHabitat[size];
        }
    };

    /**
     * When mName is null, this builds "<label> <id>", using the fortress label if habitatType
     * equals the fortress type id and the generic habitat label otherwise; id 42 yields the label
     * followed by " 42". The result is stored in mName, so later calls ignore habitatType, and
     * getName and writeToParcel return the stored name too.
     */
    public String resolveName(Context context, int habitatType){
        if(mName == null){
            String habitatName = ResourceManager.getInstance().
                    getStringFromContext(context, habitatType == PublicHabitat.Type.PublicType.FORTRESS.id ? StringIds.fortress : StringIds.habitat);

            // Locale.ENGLISH keeps the %d digits in ASCII whatever the device locale is.
            mName = String.format(Locale.ENGLISH, "%s %d", habitatName, id);
        }
        return mName;
    }

    public String getName(){
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mapX);
        dest.writeInt(mapY);
        dest.writeInt(publicHabitatType);
        dest.writeString(mName);
        dest.writeString(nick);
        dest.writeInt(idPlayer);
        dest.writeString(nameAlliance);
        dest.writeInt(regionId);
        dest.writeString(regionName);
        dest.writeString(regionOwnerName);
        dest.writeInt(relationship);
    }
}

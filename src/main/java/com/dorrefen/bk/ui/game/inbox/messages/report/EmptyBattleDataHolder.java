/*
 * Stands for a report without battle data: it returns false from hasBattleData, returns null
 * habitat units, and writes nothing to a Parcel.
 */
package com.dorrefen.bk.ui.game.inbox.messages.report;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class EmptyBattleDataHolder implements IBattleDataHolder {

    @Override
    public SparseArray getHabitatUnits() {
        return null;
    }

    @Override
    public boolean hasBattleData() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and CREATOR reads nothing back, so an instance round-trips as a fresh empty
     * holder.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<EmptyBattleDataHolder> CREATOR
            = new Parcelable.Creator<EmptyBattleDataHolder>() {
        public EmptyBattleDataHolder createFromParcel(Parcel in) {
            return new EmptyBattleDataHolder();
        }

        public EmptyBattleDataHolder[] newArray(int size) {
            return new EmptyBattleDataHolder[size];
        }
    };
}

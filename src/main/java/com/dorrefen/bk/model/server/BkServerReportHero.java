/*
 * Carries the hero id named in a report and parcels it as one int. The private constructor reads
 * back the single value that writeToParcel writes, so the two must change together if fields are
 * added. The public no-argument constructor is the one the report extractor uses.
 */
package com.dorrefen.bk.model.server;

import android.os.Parcel;
import android.os.Parcelable;

import galvodex.Extract;

public class BkServerReportHero implements Parcelable {

    @Extract
    public int heroId;


    private BkServerReportHero(Parcel in) {
        heroId = in.readInt();
    }

    public BkServerReportHero() {

    }

    public static final Parcelable.Creator<BkServerReportHero> CREATOR = new Parcelable.Creator<BkServerReportHero>() {
        @Override
        public BkServerReportHero createFromParcel(Parcel in) {
            return new BkServerReportHero(in);
        }

        @Override
        public BkServerReportHero[] newArray(int size) {
            return new BkServerReportHero[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(heroId);
    }
}

/*
 * Holds one record's id, nickname, time, content and author id, passes it between Android
 * components as a Parcelable, and treats records as equal by id alone.
 */
package com.dorrefen.bk.service;

import android.os.Parcel;
import android.os.Parcelable;

public class Record implements Parcelable {
	private String id;
	private String nickName;
	private long time;
	private String content;
	private int authorId;

	public Record() {}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one order without the
	 * other misreads every later field.
	 */
	protected Record(Parcel in) {
		id = in.readString();
		nickName = in.readString();
		time = in.readLong();
		content = in.readString();
		authorId = in.readInt();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof Record))
			return false;

		Record record = (Record)other;

		// Two records with null ids are equal; a null id never equals a non-null one.
		return !(id != null ? !id.equals(record.id) : record.id != null);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null id hashes to 0.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "Record{" +
			"id='" + id + '\'' +
			", nickName='" + nickName + '\'' +
			", time=" + time +
			", content='" + content + '\'' +
			", authorId=" + authorId +
			'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(nickName);
		dest.writeLong(time);
		dest.writeString(content);
		dest.writeInt(authorId);
	}

	/**
	 * Android uses this to rebuild Records and Record arrays from a Parcel.
	 */
	public static final Creator<Record> CREATOR = new Creator<Record>() {
		@Override
		public Record createFromParcel(Parcel in) {
			return new Record(in);
		}

		@Override
		public Record[] newArray(int size) {
			return new Record[size];
		}
	};
}

/*
 * Serializable chat message passed between ChatManager and ChatService in intent extras and result
 * bundles; its identity is its id alone.
 */
package com.dorrefen.bk.service.chat;

import java.io.Serializable;

public class Record implements Serializable {
    private String mId;
    private String mNickName;
    /**
     * Epoch milliseconds; ChatManager fills it from System.currentTimeMillis.
     */
    private long mTime;
    private String mContent;
    private int mAuthorId;

    public void setId(String id) {
        mId = id;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(int authorId) {
        mAuthorId = authorId;
    }


    /**
     * Records are equal when their ids match or both ids are null, whatever their content, time or
     * author; two records without ids therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Record)) {
            return false;
        }

        Record record = (Record) o;

        if (mId != null ? !mId.equals(record.mId) : record.mId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0.
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Record{" +
            "id='" + mId + '\'' +
            ", nickName='" + mNickName + '\'' +
            ", time=" + mTime +
            ", content='" + mContent + '\'' +
            ", authorId=" + mAuthorId +
            '}';
    }
}

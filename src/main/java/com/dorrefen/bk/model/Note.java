/*
 * A serializable note with text, creation and modification dates and a favourite flag. equals and
 * hashCode both use all four fields, so two notes match only when the text, both dates and the
 * flag all agree.
 */
package com.dorrefen.bk.model;

import androidx.annotation.NonNull;

import app.errors.BooleanUtils;
import app.support.Separator;

import com.dorrefen.common.model.BkDeviceDate;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;

@SuppressFBWarnings(value = "IMPLEMENTS_SERIALIZABLE", justification = "This object is saving into file.")
public class Note implements Serializable {

	private static final long	serialVersionUID	= 1470047686073L;

	@NonNull
	private BkDeviceDate		mCreateDate;
	@NonNull
	private BkDeviceDate		mModificationDate;
	@NonNull
	private String				mText;

	private boolean			mIsFavorite;

	public Note(String text) {
		mText = text;
		// A new note's creation and modification dates are the same instance, taken from one clock
		// read.
		mModificationDate = mCreateDate = BkDeviceDate.now();
	}


	public String getTitle() {
		// String.split treats Separator.TITLE as a regular expression, and the title is the text
		// before its first match.
		String[] split = mText.split(Separator.TITLE);
		if (split.length > 0) {
			return split[0];
		} else {
			// split yields no parts only when the text consists of separators alone; in that case
			// the whole text is returned.
			return mText;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Note note = (Note) o;

		return mCreateDate.equals(note.mCreateDate) && mText.equals(note.mText)
				&& mModificationDate.equals(note.mModificationDate)
				&& mIsFavorite == note.mIsFavorite;

	}

	@Override
	public int hashCode() {
		// Changing the text, a date or the flag changes this hash, so a note should not be edited
		// while it sits in a hash-based collection.
		int result = mCreateDate.hashCode();
		result = 31 * result + mText.hashCode();
		result = 31 * result + mModificationDate.hashCode();
		result = 31 * result + BooleanUtils.toInt(mIsFavorite);
		return result;
	}

	public BkDeviceDate getCreateDate() {
		return mCreateDate;
	}

	/** When the note was written; see getCreateDate. */
	public BkDeviceDate getCreationDate() {
		return getCreateDate();
	}

	public BkDeviceDate getModificationDate() {
		return mModificationDate;
	}

	public String getText() {
		return mText;
	}

	public boolean isFavorite() {
		return mIsFavorite;
	}

	public void setCreateDate(BkDeviceDate createDate) {
		mCreateDate = createDate;
	}

	public void setFavorite(boolean favorite) {
		mIsFavorite = favorite;
	}

	public void setModificationDate(BkDeviceDate modificationDate) {
		mModificationDate = modificationDate;
	}

	public void setText(String text) {
		mText = text;
	}
}

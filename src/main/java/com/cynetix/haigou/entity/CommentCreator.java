/*
 * Rebuilds a Comment from a Parcel through Comment's Parcel constructor; newArray hands back a
 * real Comment[] of the given size, every slot null, so callers may cast it.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createComment(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newCommentArray(size);
	}
	
	public Comment createComment(Parcel in){
		return new Comment(in);	
	}
	
	public Comment[] newCommentArray(int size){
		return new Comment[size];
	}

}

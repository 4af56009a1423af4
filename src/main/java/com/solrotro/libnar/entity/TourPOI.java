/*
 * Adds a tour order string to POI and makes the object Parcelable by writing and reading the
 * inherited fields itself. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because Parcel values are read back by position, not by name.
 */
package com.solrotro.libnar.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalbemex.common.model.POI;

public class TourPOI extends POI implements Parcelable {

	private String order;//巡游顺序

	public TourPOI() {
	}

	public TourPOI(String name, String buildId, int poiNo, String floor, float x, float y, String order) {
		super(name, buildId, poiNo, floor, x, y);
		this.order = order;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.order);
		dest.writeString(this.name);
		dest.writeFloat(this.x);
		dest.writeFloat(this.y);
		dest.writeString(this.buildId);
		dest.writeString(this.categroyId);
		dest.writeString(this.floor);
		dest.writeInt(this.poiNO);
		dest.writeInt(this.style);
		dest.writeFloat(this.zTop);
	}

	/**
	 * Assigns the inherited fields directly instead of calling a POI constructor with arguments; a
	 * field added to one of the two methods must be added at the same position in the other.
	 */
	protected TourPOI(Parcel in) {
		this.order = in.readString();
		this.name = in.readString();
		this.x = in.readFloat();
		this.y = in.readFloat();
		this.buildId = in.readString();
		this.categroyId = in.readString();
		this.floor = in.readString();
		this.poiNO = in.readInt();
		this.style = in.readInt();
		this.zTop = in.readFloat();
	}

	/**
	 * Android uses this static field to rebuild TourPOI objects and arrays from a Parcel.
	 */
	public static final Creator<TourPOI> CREATOR = new Creator<TourPOI>() {
		@Override
		public TourPOI createFromParcel(Parcel source) {
			return new TourPOI(source);
		}

		@Override
		public TourPOI[] newArray(int size) {
			return new TourPOI[size];
		}
	};
}

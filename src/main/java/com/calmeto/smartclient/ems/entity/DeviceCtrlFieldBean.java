/*
 * Carries one device control field (id, name, unit, hint) and its list of enumerated key/value
 * choices across Android Parcels. writeToParcel writes the four strings as one array and then the
 * choice list; the Parcel constructor reads them back in that same order, so the two must always
 * change together.
 */
package com.calmeto.smartclient.ems.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DeviceCtrlFieldBean implements android.os.Parcelable {
	public String id;
	public String name;
	public String unit;
	public String hint;
	public ArrayList<KV> item; 
	
	public static class KV implements android.os.Parcelable {//每个枚举就是一个这个
		public String key;
		public String val;
		
		/**
		 * Reads the two-element array that writeToParcel writes: index 0 becomes key and index 1
		 * becomes val.
		 */
		KV(Parcel in){
			String[] data = new String[2];
			in.readStringArray(data);
			key = data[0];
			val = data[1];
		}

		@Override
		public int describeContents() {
			return 0;
		}


		public static final Parcelable.Creator<KV> CREATOR
			    = new Parcelable.Creator<KV>() {
			public KV createFromParcel(Parcel in) {
				return new KV(in);
			}

			@Override
			public KV[] newArray(int size) {
				return new KV[size];
			}
			};

			@Override
			public void writeToParcel(Parcel out, int flags) {
				// Key must stay first and val second here to match the KV Parcel constructor.
				out.writeStringArray(new String[]{key,val});
			}
	}

	@Override
	public int describeContents() {
		return 0;
	}


	public static final Parcelable.Creator<DeviceCtrlFieldBean> CREATOR
	    = new Parcelable.Creator<DeviceCtrlFieldBean>() {
	public DeviceCtrlFieldBean createFromParcel(Parcel in) {
		return new DeviceCtrlFieldBean(in);
	}

	@Override
	public DeviceCtrlFieldBean[] newArray(int size) {
		return new DeviceCtrlFieldBean[size];
	}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This array's order is id, name, unit, hint, which is the order the Parcel constructor
		// assigns from indexes 0 to 3.
		out.writeStringArray(new String[]{id,name,unit,hint});
		out.writeList(item);
	}

	/**
	 * The string array is read before the list, as writeToParcel writes them; the KV class loader
	 * lets readArrayList rebuild the KV entries.
	 */
	DeviceCtrlFieldBean(Parcel in){
		String[] data = new String[4];
		in.readStringArray(data);
		id = data[0];
		name = data[1];
		unit = data[2];
		hint = data[3];
		item = in.readArrayList(KV.class.getClassLoader());
	}
}

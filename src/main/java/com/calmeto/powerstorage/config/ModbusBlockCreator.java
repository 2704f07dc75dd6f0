/*
 * Android Parcelable creator that rebuilds a ModbusBlock through its Parcel constructor and
 * allocates ModbusBlock arrays; the raw-type overrides delegate to the typed helpers.
 */
package com.calmeto.powerstorage.config;

import android.os.Parcel;
import android.os.Parcelable;

class ModbusBlockCreator implements Parcelable.Creator
{

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createBlock(source);
    }


    @Override
    public Object[] newArray(int size)
    {
        return createBlockArray(size);
    }


    public ModbusBlock createBlock(Parcel in)
    {
        return new ModbusBlock(in);
    }


    public ModbusBlock[] createBlockArray(int size)
    {
        return new ModbusBlock[size];
    }
}

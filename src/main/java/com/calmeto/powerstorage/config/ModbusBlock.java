/*
 * Describes one contiguous Modbus register range that is read with one function code and written
 * with another, plus the ids of the parameters inside it. The main constructor validates the range
 * and the codes. The Parcel constructor and writeToParcel move the same seven fields and the id
 * list in one fixed order, so the two must change together. addParamId is package-private, so the
 * id list can only be filled from inside this package.
 */
package com.calmeto.powerstorage.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// 一段连续的modbus地址区间，按同一功能码读写
public class ModbusBlock implements Parcelable
{
    /**
     * Android looks up this static CREATOR field to rebuild blocks from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ModbusBlockCreator();

    private String id;
    private int startAddress;
    private int endAddress; // 包含
    private int interval;   // 读取周期(秒)，未配置为-1
    private int readFunctionCode;
    private int writeFunctionCode;
    private int maxRegistersPerFrame;   // 单次读取的最大地址个数
    private ArrayList<String> paramIds; // 落在本区间内的参数id列表

    /**
     * Rejects an empty id, addresses outside 0..65535 or reversed, read codes other than 3/4,
     * write codes other than 6/16 and a non-positive count per read.
     */
    public ModbusBlock(String id, int startAddress, int endAddress, int interval, int readFunctionCode, int writeFunctionCode, int maxRegistersPerFrame)
    {
        // startAddress needs no separate upper check, because the endAddress < startAddress test
        // covers it: start 70000 with end 65535 fails that test. interval is not checked, so -1
        // passes.
        if (id == null || id.isEmpty() || startAddress < 0 || endAddress > 65535 || endAddress < startAddress
                || (readFunctionCode != 3 && readFunctionCode != 4)
                || (writeFunctionCode != 6 && writeFunctionCode != 16) || maxRegistersPerFrame <= 0)
        {
            throw new IllegalArgumentException("modbus block is invalid");
        }
        this.id = id;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.interval = interval;
        this.readFunctionCode = readFunctionCode;
        this.writeFunctionCode = writeFunctionCode;
        this.maxRegistersPerFrame = maxRegistersPerFrame;
        this.paramIds = new ArrayList<>();
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, and no validation runs
     * here.
     */
    public ModbusBlock(Parcel in)
    {
        id = in.readString();
        startAddress = in.readInt();
        endAddress = in.readInt();
        interval = in.readInt();
        readFunctionCode = in.readInt();
        writeFunctionCode = in.readInt();
        maxRegistersPerFrame = in.readInt();
        paramIds = new ArrayList<>();
        // readStringList fills an existing list, so the list is created first.
        in.readStringList(paramIds);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeInt(startAddress);
        dest.writeInt(endAddress);
        dest.writeInt(interval);
        dest.writeInt(readFunctionCode);
        dest.writeInt(writeFunctionCode);
        dest.writeInt(maxRegistersPerFrame);
        dest.writeStringList(paramIds);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    public String getId()
    {
        return id;
    }


    public int getStartAddress()
    {
        return startAddress;
    }


    public int getEndAddress()
    {
        return endAddress;
    }


    /**
     * The range includes both ends: start 100 and end 109 gives 10 registers.
     */
    public int getRegisterCount()
    {
        return endAddress - startAddress + 1;
    }


    public int getMaxRegistersPerFrame()
    {
        return maxRegistersPerFrame;
    }


    public int getInterval()
    {
        return interval;
    }


    public int getReadFunctionCode()
    {
        return readFunctionCode;
    }


    /**
     * The read code: 4 reads input registers, 3 holding registers.
     */
    public int getFunctionCode()
    {
        return readFunctionCode;
    }


    public int getWriteFunctionCode()
    {
        return writeFunctionCode;
    }


    void addParamId(String id)
    {
        // Duplicate ids are not filtered.
        paramIds.add(id);
    }


    public List<String> getParamIds()
    {
        // Returns the field itself, so changes made through it change this block's list.
        return paramIds;
    }
}

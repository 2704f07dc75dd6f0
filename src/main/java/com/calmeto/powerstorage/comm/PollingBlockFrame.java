/*
 * Polls one configured register block by splitting it into read sub-frames that share one values
 * array and run one at a time. encode, decode and handleStatus forward to the sub-frame at
 * currentIndex, and BlockFrameListener advances that index and completes this frame after the last
 * one. Completion times drive isDue and getOverdue, and reset must run before the next round.
 */
package com.calmeto.powerstorage.comm;

import com.calmeto.powerstorage.config.ModbusBlock;

import java.util.ArrayList;
import java.util.Iterator;

public class PollingBlockFrame extends ModbusReadInputRegistersFrame {

    /**
     * Sub-frames are kept in address order. currentIndex is package-visible so that
     * BlockFrameListener can advance it.
     */
    ArrayList<ReadRegistersFrame> frames;

    private int maxRegsPerFrame;

    int currentIndex;

    private FrameListener blockListener = new BlockFrameListener(this);

    private ModbusBlock block;

    private long lastResponseTime = 0;

    private int pollMode;

    public PollingBlockFrame(ModbusBlock block, FrameListener listener, int flags, int reserved) {
        super(block.getStartAddress(), block.getRegisterCount(), listener, null, flags, reserved);
        this.block = block;
        this.pollMode = 0;
        this.currentIndex = 0;
        this.maxRegsPerFrame = block.getMaxRegistersPerFrame();
        int regCount = block.getRegisterCount();
        // For example, 250 registers at 100 per frame give 2 full frames plus 1 remainder, so the
        // list gets capacity 3.
        int framesCount = regCount / this.maxRegsPerFrame;
        int reminder = regCount % this.maxRegsPerFrame == 0 ? 0 : 1;
        this.frames = new ArrayList<>(framesCount + reminder);
        short[] values = super.getValues();

        // Following that split, the offsets are 0, 100 and 200 with counts 100, 100 and 50. Each
        // sub-frame writes its registers into values at its own offset.
        for (int offset = 0; offset < regCount; offset += this.maxRegsPerFrame) {
            int currentMaxCount = 0;
            if (regCount - offset >= this.maxRegsPerFrame) {
                currentMaxCount = this.maxRegsPerFrame;
            } else {
                currentMaxCount = regCount - offset;
            }

            ReadRegistersFrame f;
            // Function code 4 selects ModbusReadInputRegisters and any other code selects
            // ModbusReadHoldingRegisters. Sub-frames get the block listener and no request tag, so
            // they produce no result Intent.
            if (block.getFunctionCode() == 4) {
                f = new ModbusReadInputRegisters(block.getStartAddress() + offset, currentMaxCount, this
                        .blockListener, null, 0, 0, values, offset);
            } else {
                f = new ModbusReadHoldingRegisters(block.getStartAddress() + offset, currentMaxCount, this
                        .blockListener, null, 0, 0, values, offset);
            }

            this.frames.add(f);
        }

    }


    @Override
    public int encode(byte[] bytes) {
        // Once the block is complete, or the index is past the last sub-frame, nothing is encoded.
        if (!this.isCompleted() && this.currentIndex < this.frames.size()) {
            ModbusFrame frame = this.frames.get(this.currentIndex);
            return frame.encode(bytes);
        } else {
            return 0;
        }
    }

    @Override
    public int decode(byte[] bytes, int len) {
        if (!this.isCompleted() && this.currentIndex < this.frames.size()) {
            ModbusFrame frame = this.frames.get(this.currentIndex);
            return frame.decode(bytes, len);
        } else {
            return 0;
        }
    }

    @Override
    public void handleStatus(int receiveState) {
        if (!this.isCompleted() && this.currentIndex < this.frames.size()) {
            ModbusFrame frame = this.frames.get(this.currentIndex);
            frame.handleStatus(receiveState);
        }

    }

    public ModbusBlock getBlock() {
        return block;
    }

    public boolean isDue(long timestamp) {
        if (lastResponseTime != 0) {
            // A timestamp earlier than the last response pulls that response time back, so a
            // backwards clock step does not delay the next poll by the size of the step.
            if (lastResponseTime > timestamp) {
                lastResponseTime = timestamp;
            }
            // For example, with the last response at 5000 and an interval of 10000, the block is
            // due from timestamp 15000. A block that has never been answered is due at once.
            return timestamp - lastResponseTime >= getInterval();
        } else {
            return true;
        }
    }

    public long getOverdue(long timestamp) {
        if (lastResponseTime != 0) {
            return timestamp - lastResponseTime - getInterval();
        } else {
            return timestamp;
        }
    }

    public long getInterval() {
        if (pollMode == 1) {
            // The block interval is in seconds, so 5 gives 5000 ms. Without an interval, fast mode
            // uses 2000 and normal mode uses 10000.
            return block.getInterval() > 0 ? block.getInterval() * 1000 : 2000;
        } else {
            return block.getInterval() > 0 ? block.getInterval() * 1000 : 10000;
        }
    }

    public boolean hasInterval() {
        return block.getInterval() > 0;
    }

    @Override
    public void setFailure(int failureCode) {
        super.setFailure(failureCode);
        // Backdating by one interval makes the block due again immediately, so a failed block is
        // retried at the next check.
        lastResponseTime = System.currentTimeMillis() - getInterval();
    }

    @Override
    public void setSuccess(int resultCode) {
        super.setSuccess(resultCode);
        lastResponseTime = System.currentTimeMillis();
    }

    /**
     * @param pollMode 1-- Fast polling data, 0-- Normal polling data
     */
    public void setPollMode(int pollMode) {
        this.pollMode = pollMode;
    }

    public int getPollMode() {
        return pollMode;
    }

    @Override
    public void reset() {
        // Sub-frames are reset too, so the next round starts from the first slice with cleared
        // states.
        super.reset();
        this.currentIndex = 0;
        Iterator<ReadRegistersFrame> iterator = frames.iterator();
        while (iterator.hasNext()) {
            ReadRegistersFrame frame = iterator.next();
            frame.reset();
        }
    }

}

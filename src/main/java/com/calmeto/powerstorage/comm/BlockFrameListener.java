/*
 * Walks a PollingBlockFrame through its sub-frames as each one completes. It ends the block on the
 * last success, on a nonzero result or on a failure.
 */
package com.calmeto.powerstorage.comm;

class BlockFrameListener implements FrameListener {

    final PollingBlockFrame blockFrame;

    BlockFrameListener(PollingBlockFrame block) {
        this.blockFrame = block;
    }

    @Override
    public void onComplete(ModbusFrame f, boolean succeeded, int resultCode, int failureCode) {
        if (succeeded) {
            if (resultCode == 0) {
                // Only a zero result moves on to the next sub-frame. The block stays incomplete,
                // so its encode sends that next sub-frame.
                this.blockFrame.currentIndex = this.blockFrame.currentIndex + 1;
                if (this.blockFrame.currentIndex >= this.blockFrame.frames.size()) {
                    this.blockFrame.setSuccess(0);
                }
            } else {
                this.blockFrame.setSuccess(resultCode);
            }
        } else {
            this.blockFrame.setFailure(failureCode);
        }

    }

}

/*
 * Runnable that starts a LoadingDialog's frame animation; LoadingDialog posts it to its image
 * view.
 */
package com.calmeto.smartclient.ems.view.dialog;

class AnimationStarter implements Runnable {
    final LoadingDialog dialog;

    AnimationStarter(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.animation.start();
    }
}

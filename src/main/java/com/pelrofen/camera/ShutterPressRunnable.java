/*
 * Runnable that applies one stored pressed state to a ShutterButton through
 * ShutterButton.updatePressed when it runs.
 */
package com.pelrofen.camera;

class ShutterPressRunnable implements Runnable {

    final ShutterButton button;
    final boolean pressed;

    ShutterPressRunnable(ShutterButton button, boolean pressed) {

        this.button = button;
        this.pressed = pressed;
    }

    @Override
    public void run() {

        ShutterButton.updatePressed(button, pressed);
    }


}

package com.pelrofen.share;

/** Told which share channel the user picked. */
public interface ShareWayListener {

    void onWaySelected(Consts.Way way);
}

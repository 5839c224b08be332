package com.pelrofen.tianshu;

/** Told the outcome of a cloud call made for the UI; subclasses take what they need. */
public abstract class TianShuCallbackAdapter {

    public void onComplete(Object result) {
    }
}

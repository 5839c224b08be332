package com.pelrofen.tsapp.sync.task;

/**
 * Result of a code check: 0 or the server's error code, and the verify token it returned (null
 * when it returned none).
 */
public interface VerifyCodeListener {
    void onResult(int result, String verifyToken);
}

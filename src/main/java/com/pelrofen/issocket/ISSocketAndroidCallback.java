/*
 * ISSocketAndroid calls these on its reader thread in connection order: DNS, sign-in sent, sign-in
 * answered, connected, ready, then each received frame. Time-outs arrive on the shared timer
 * thread, and send results on the thread calling flushMsg.
 */
package com.pelrofen.issocket;

/** The events of one socket, reported to its owner (the message center). */
public interface ISSocketAndroidCallback {

    void socketDidResolvedDNS(ISSocketAndroid socket, byte[] ip);

    void socketWillSendAuthenticationChallenge(ISSocketAndroid socket);

    void socketDidReceiveAuthenticationChallenge(ISSocketAndroid socket);

    void socketDidConnectedToHost(ISSocketAndroid socket);

    void socketIsReadyToWriteData(ISSocketAndroid socket);

    /**
     * ISSocketAndroid writes each frame at once and passes the full frame length, header included,
     * as both counts.
     */
    void socketDidSendBytes(ISSocketAndroid socket, int upBytes, int totalBytes, int identify);

    void socketDidReceiveData(ISSocketAndroid socket, byte[] data, int identify, boolean bIsFinishedMsg);

    void socketAckError(ISSocketAndroid socket, int identify, int err);

    void socketDidReadTimeout(ISSocketAndroid socket);

    /**
     * After a failure or a finish the socket is shut down; one of these two ends each connection.
     */
    void socketDidFailedWithError(ISSocketAndroid socket, int error);

    void socketDidFinishLoading(ISSocketAndroid socket);

    void socketDidPingTestToHost(ISSocketAndroid socket, String ip, long averageTimeMillis, long averageTimeNanos);
}

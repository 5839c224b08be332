package com.pelrofen.tianshu.base;

import java.net.HttpURLConnection;

/**
 * Base of the cloud service clients. A request path is resolved against the host that
 * getApiUrl(type) gives for the request type; a failed request reports its code to
 * handleErrorCode, handleError and onStatus (105 asks for a new token) before it is thrown.
 */
public abstract class BaseApi extends HttpRequester {

    /**
     * Callback of one request. Before the request: onPrepareRequest, prepareConnection,
     * writeRequestBody and prepareRequest, in turn. On 200: onResponseOk, whose non-zero result
     * fails the request; by default it runs parseResponse and handleResponse and returns RESULT_OK.
     */
    public static abstract class RequestCallback extends ConnectionCallback {
        public static final int RESULT_OK = 0;

        @Override
        public void onPrepareRequest(HttpURLConnection conn) throws BaseException {
            prepareConnection(conn);
        }

        public void prepareConnection(HttpURLConnection conn) throws BaseException {
            writeRequestBody(conn);
        }

        public void writeRequestBody(HttpURLConnection conn) {
            prepareRequest(conn);
        }

        public void prepareRequest(HttpURLConnection conn) {
        }

        @Override
        public void onResponse(HttpURLConnection conn, int responseCode) throws BaseException {
            int ret = onResponseOk(conn, responseCode);
            if (ret != RESULT_OK) {
                throw new BaseException(ret);
            }
        }

        public int onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException {
            parseResponse(conn, responseCode);
            return RESULT_OK;
        }

        public void parseResponse(HttpURLConnection conn, int responseCode) throws BaseException {
            handleResponse(conn, responseCode);
        }

        public void handleResponse(HttpURLConnection conn, int responseCode) {
        }
    }

    /** The same callback; ERR_COMMON is the result that does not fail the request. */
    public static abstract class ResponseCallback extends RequestCallback {
        public static final int ERR_COMMON = RESULT_OK;
    }

    public String getToken() throws BaseException {
        return null;
    }

    /** The host for a request type; by default getApiHost. */
    public String getApiUrl(int type) {
        return getApiHost(type);
    }

    /** By default getBaseUrl. */
    public String getApiHost(int type) {
        return getBaseUrl(type);
    }

    public String getBaseUrl(int type) {
        return null;
    }

    public void handleErrorCode(int errorCode) {
    }

    public void handleError(int errorCode) {
    }

    public void onStatus(int state) {
    }

    public void request(String url, ConnectionCallback callback, int type, int timeout) throws BaseException {
        request(url, callback, type, timeout, true);
    }

    /**
     * withAuth: the request carries the user's token, so its failure codes go to the error hooks
     * (105 refreshes the token).
     */
    public void request(String url, ConnectionCallback callback, int type, int timeout, boolean withAuth)
            throws BaseException {
        String full = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String host = getApiUrl(type);
            full = (host == null ? "" : host) + url;
        }
        try {
            execute(full, callback, timeout);
        } catch (BaseException e) {
            if (withAuth) {
                handleErrorCode(e.code);
                handleError(e.code);
                onStatus(e.code);
            }
            throw e;
        }
    }

    public void requestWithAuth(String url, ConnectionCallback callback, int type, int timeout, boolean withAuth)
            throws BaseException {
        request(url, callback, type, timeout, withAuth);
    }

    public void sendRequest(String url, ConnectionCallback callback, int type, int timeout) throws BaseException {
        request(url, callback, type, timeout, true);
    }
}

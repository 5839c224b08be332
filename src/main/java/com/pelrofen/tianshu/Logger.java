package com.pelrofen.tianshu;

import java.io.IOException;
import java.util.Vector;

/**
 * What TianShuAPI takes from its host: logging, the choice of the fastest server, the HTTP
 * connections it sends through, and a token for an account when a saved login is refused.
 */
public interface Logger {

    /** level: 1 error, 2 info, 3 debug. */
    void log(int level, String msg, Throwable th);

    /** The index of the server in servers that answers first, given timeout in ms. */
    int selectFastest(Vector servers, int timeout);

    HttpConnection openConnection(String url, int timeout, int type) throws IOException;

    TokenResult queryOauthToken(String email, String account, String password);
}

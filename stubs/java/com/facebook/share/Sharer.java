// Stand-in for the Facebook SDK's Sharer (the SDK is not served): the result of a share.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}

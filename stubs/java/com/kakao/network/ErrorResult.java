// Stand-in for the Kakao SDK's ErrorResult (the SDK is not served): why a Kakao call failed.
package com.kakao.network;

public class ErrorResult {
}

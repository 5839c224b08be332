// Stand-in for the Facebook SDK's LoginResult (the SDK is not served).
package com.facebook.login;


public class LoginResult {
}

// Stand-in for Google Play services' Api (Google sign-in is not served): names an API a client is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}

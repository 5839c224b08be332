/*
 * Interface that declares no methods.
 */
package com.pelrofen.tianshu.account;

public interface ApiCallback {
}

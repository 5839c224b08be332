package com.pelrofen.pay.google.interceptor

/**
 * The state the chains of one GooglePay share; each chain starts from a fresh ChainState of its
 * own, so this only marks the helper as ready.
 */
class PurchaseStateHolder

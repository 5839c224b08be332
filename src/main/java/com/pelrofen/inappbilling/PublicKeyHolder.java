package com.pelrofen.inappbilling;

/**
 * The store's public key that purchase signatures are checked with, as set by BillingManager.
 */
class PublicKeyHolder {
    static String publicKey;
}

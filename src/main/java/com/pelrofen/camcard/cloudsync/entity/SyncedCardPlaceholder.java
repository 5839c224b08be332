/*
 * An empty class with no fields, methods or explicit constructor.
 */
package com.pelrofen.camcard.cloudsync.entity;

public class SyncedCardPlaceholder {
}

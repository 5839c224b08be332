package com.pelrofen.cardedit;

/**
 * define from: CardEditActivity#styleListener
 */
final class NoopEditCallback implements CardEditActivity.EditCallback {
}

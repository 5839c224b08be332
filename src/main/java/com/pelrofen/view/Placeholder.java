package com.pelrofen.view;

/**
 * It declares no members and is package-private, so nothing outside com.pelrofen.view can refer to
 * it.
 */
class Placeholder {}

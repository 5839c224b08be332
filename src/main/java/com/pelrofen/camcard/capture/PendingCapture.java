package com.pelrofen.camcard.capture;

/**
 * A card shot in batch capture (CardFragment) that is not saved yet: the front image and, once
 * taken, the back image, as file Uri strings.
 */
class PendingCapture {
    String imagePath;
    String backImagePath;
}

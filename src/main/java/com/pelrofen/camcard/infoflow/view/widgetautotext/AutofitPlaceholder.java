/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.pelrofen.camcard.infoflow.view.widgetautotext;

class AutofitPlaceholder {
}

/*
 * Entry that also exposes a sort order, a group, an icon and a title.
 */
package app.capture.model;

import android.graphics.drawable.Drawable;

public interface EntryInfo extends Entry {
  int getOrder();

  int getGroup();

  Drawable getIcon();

  String getTitle();
}

/*
 * Entry built from a MenuItem, keeping its id, icon and title beside an order and a group that the
 * caller supplies.
 */
package app.capture.model;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuEntry implements EntryInfo {
  private Drawable icon;
  private int itemId;
  private String title;
  private int order;
  private int group;

  /**
   * The item is read once here, so later changes to the item's id or title do not reach this
   * entry.
   */
  public MenuEntry(MenuItem item, int order, int group) {
    this.itemId = item.getItemId();
    this.icon = item.getIcon();
    // Title is null if the item has no title.
    this.title = item.getTitle() == null ? null : item.getTitle().toString();
    this.order = order;
    this.group = group;
  }

  @Override
  public int getOrder() {
    return order;
  }

  @Override
  public int getGroup() {
    return group;
  }

  @Override
  public Drawable getIcon() {
    return icon;
  }

  public int getItemId() {
    return itemId;
  }

  @Override
  public String getTitle() {
    return title;
  }
}

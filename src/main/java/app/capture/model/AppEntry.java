/*
 * Entry describing an app, holding the title, icon, order and group passed to its constructor and
 * returning them unchanged.
 */
package app.capture.model;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

public class AppEntry implements EntryInfo {
  private Drawable icon;
  private String title;
  /**
   * Order and group are returned exactly as given; nothing here checks their range.
   */
  private int order;
  private int group;
 public  AppEntry (String title, Drawable icon, int order, int group,ActivityInfo ai) {
		this.icon = icon;
        this.title = title;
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
    @Override
    public String getTitle() {
      return title;
    }
}

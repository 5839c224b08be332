/*
 * Entry holding only a title and an order, with no icon, group or id.
 */
package app.capture.model;

public class TitledEntry implements Entry {
  private String title;
  private int order;

  public TitledEntry(String title, int order) {
    this.title = title;
    this.order = order;
  }

  public int getOrder() {
    return order;
  }

  public String getTitle() {
    return title;
  }
}

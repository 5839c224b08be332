/*
 * Entry identified only by an item id, with no title or icon.
 */
package app.capture.model;

public class IdEntry implements Entry {
  private int itemId;
  
  public IdEntry(int itemId) {
    this.itemId = itemId;
  }

  public int getItemId() {
    return itemId;
  }
}

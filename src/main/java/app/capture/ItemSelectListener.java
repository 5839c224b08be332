/*
 * Callback that receives the entry a user picked from a sheet.
 */
package app.capture;

public interface ItemSelectListener<T> {
    void onItemSelected(T item);
}

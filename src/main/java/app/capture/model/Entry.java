/*
 * Marker type shared by the id, titled and info entries; it declares no methods.
 */
package app.capture.model;

public interface Entry {

}

package location;

/**
 * Receives only accepted fixes, after conversion. info is never null.
 */
public interface LocationCallback {
    
    /** 
     * will be called when obtaining location result from location service
     */
    public void onLocation(final LocationInfo info);

}

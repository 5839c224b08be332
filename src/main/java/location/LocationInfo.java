/*
 * Value holder for one location fix as it is handed to LocationCallback. LocationClient fills in
 * latitude, longitude, time and type. Provider can be set through setProvider, while address,
 * country and city have getters but no setters here, so they stay null.
 */
package location;

public class LocationInfo {

	 private String provider =  null;
	  private String address = null;
	  private String country = null;
	  private String city = null;
	  private double latitude = 0;;
	  private double longitude = 0;
	  private long time = 0;
	
	  /**
	   * Defaults to 1, the network code, for an instance whose type is never set.
	   */
	  private int type = 1;
	    //  1 network
	    //  2 gps
	    //  3 other provider
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

	public String getCountry() {
		return country;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getType() {
		return type;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getCity() {
		return city;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
	

    
}

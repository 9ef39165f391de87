/*
 * Immutable latitude and longitude pair whose equality and hash compare the exact bit patterns of
 * both doubles.
 */
package location;

public class LocationCoordinates
{

    private final double lat;
    private final double lng;
    
    LocationCoordinates(double latVal, double lngVal)    	
    {
    	lat = latVal;
    	lng = lngVal;
    }

    public double lat() { return lat; }
    public double lng() { return lng; }

    
    @Override
    public boolean equals(Object o) { 
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hash below.
        return (o == this) ? true 
            : (!(o instanceof LocationCoordinates)) ? false 
            : (Double.compare(lat,((LocationCoordinates)o).lat) == 0 && 
               Double.compare(lng,((LocationCoordinates)o).lng) == 0); 
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = result + hashDouble(lat);
        result = 31 * result + hashDouble(lng);
        return result;
    }

    /**
     * Folds the 64-bit pattern into 32 bits by XORing the upper half onto the lower half, the same
     * scheme Double.hashCode uses.
     */
    private static int hashDouble(double val)
    {
        long longBits = Double.doubleToLongBits(val);
        return (int)(longBits ^ (longBits >>> 32));
    }
 

    @Override
    public String toString() { return "(" +lat+ ", " +lng+ ")"; }
}

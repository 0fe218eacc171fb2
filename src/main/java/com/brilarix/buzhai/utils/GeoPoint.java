/*
 * Holds two int coordinates, latitude and longitude in E6 form, and returns each one unchanged but
 * widened to double.
 */
package com.brilarix.buzhai.utils;

public class GeoPoint {

    private int mLat1E6;
    private int mLon1E6;
    
    public GeoPoint(int lat1E6,int lon1E6){
        mLat1E6 = lat1E6;
        mLon1E6 = lon1E6;
    }
    
    public double getLatitudeE6(){
        return mLat1E6;
    }
    
    public double getLongitudeE6(){
        return mLon1E6;
    }
}

/*
 * Image file path plus the rotation angle used when UpdateImageItem loads it.
 */
package com.pelrofen.camcard.cardupdate;

public class ImageSource{
    public String path;
    public int angle;
    
    public ImageSource(String _path,int _angle){
        path = _path;
        angle = _angle;
    }
    
}

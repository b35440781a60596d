/*
 * Holds one path string, given to the constructor and returned by getPath.
 */
package com.belbenor.ut.model;

public class ImagePath {

    String path;

    public String getPath() {
        return path;
    }

    public ImagePath(String path){
        this.path = path;
    }
}

// Stand-in for the Android Image Cropper library (not served here): holds the guideline modes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines { ON }
}

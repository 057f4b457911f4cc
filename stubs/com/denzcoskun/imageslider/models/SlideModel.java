// Stand-in for the ImageSlider library (com.denzcoskun.imageslider): one slide, given by its image URL.
// Written from the app's calls (new SlideModel(String url)); not the library's code.
package com.denzcoskun.imageslider.models;

/**
 * Holds only the URL; the library's SlideModel can also carry a title shown over the slide.
 */
public class SlideModel {

    private final String imageUrl;

    public SlideModel(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

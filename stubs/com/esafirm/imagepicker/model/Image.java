// Stand-in for the ImagePicker library (com.esafirm.imagepicker): one picked image, with the path of a
// readable file holding it.
package com.esafirm.imagepicker.model;

/**
 * Unlike the library's Image, not Parcelable.
 */
public class Image {

    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}

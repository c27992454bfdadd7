/*
 * Wraps a given image URL as an Image without touching the database.
 */
package lt.cyvania.ozas.models;

public class NoGiftsImage extends Image {
    public NoGiftsImage(String url) {
        mUrl = url;
    }
}

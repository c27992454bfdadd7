/*
 * An Image whose URL is passed to the constructor instead of being read from a table.
 */
package lt.cyvania.ozas.models;

public class FacebookLoginImage extends Image {
    public FacebookLoginImage(String url) {
        mUrl = url;
    }
}

/*
 * Abstract base that holds one mutable image URL, null until set.
 */
package lt.cyvania.ozas.models;

/**
 * Image model object.
 */
public abstract class Image {
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(final String url) {
        mUrl = url;
    }

    protected String mUrl = null;
}

/*
 * Abstract base that only stores a shop id, with a plain getter and setter.
 */
package lt.cyvania.ozas.models;

public abstract class ShopId {

    protected long mShopId;

    public long getShopId() {
        return mShopId;
    }

    public void setShopId(long shopId) {
        mShopId = shopId;
    }
}

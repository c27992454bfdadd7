/*
 * Abstract base that holds an ordering number and an x/y position as floats. Subclasses set these
 * through the protected constructor or setters, while outside code can only read them; the
 * no-argument constructor leaves all three at zero.
 */
package lt.cyvania.ozas.models;

public abstract class Corner {
    private int mOrder;
    private float mX;
    private float mY;

    protected Corner() {
    }

    protected Corner(int order, float x, float y) {
        mOrder = order;
        mX = x;
        mY = y;
    }

    public int getOrder() {
        return mOrder;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    protected void setY(float y) {
        mY = y;
    }

    protected void setX(float x) {
        mX = x;
    }

    protected void setOrder(int order) {
        mOrder = order;
    }
}

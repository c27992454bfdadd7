/*
 * Callback with no arguments that map objects call when hit by a click.
 */
package lt.cyvania.ozas.views.map.canvas;

public interface OnClickListener {
    void onClick();
}

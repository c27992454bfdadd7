/*
 * Back key handler; returning true marks the press as consumed.
 */
package lt.cyvania.ozas.helpers;

public interface OnBackKeyObserver {

  public boolean onBackKey();

}

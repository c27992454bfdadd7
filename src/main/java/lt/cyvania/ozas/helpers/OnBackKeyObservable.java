/*
 * Offers a back key press to registered observers until one consumes it.
 */
package lt.cyvania.ozas.helpers;

import android.database.Observable;

public class OnBackKeyObservable extends Observable<OnBackKeyObserver> {

  public boolean notifyBackKey() {
    // Newest registration first; the first true ends the walk, so older observers are not asked.
    for (int i = mObservers.size() - 1; i != -1; i -= 1) {
      if (mObservers.get(i).onBackKey() == true) {
        return true;
      }
    }

    return false;
  }

}

/*
 * Callback that receives a built Fragment; the implementer decides how to show it.
 */
package lt.cyvania.ozas.helpers;

import android.support.v4.app.Fragment;

public interface FragmentOpener {

  public void openFragment(Fragment fragment);

}

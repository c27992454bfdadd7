/*
 * Shows or hides the on-screen keyboard through InputMethodManager. The Activity overloads look up
 * the focused view and quietly do nothing when no view has focus. The Context and View overloads
 * require both and throw IllegalArgumentException on null.
 */
package lt.cyvania.ozas.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInput {

  public static void hideSoftInput(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("Activity is null");
    }

    View currentFocusView = activity.getCurrentFocus();
    if (currentFocusView != null) {
      hideSoftInput(activity, currentFocusView);
    }
  }

  public static void hideSoftInput(Context context, View focusView) {
    if (context == null) {
      throw new IllegalArgumentException("Context is null");
    }

    if (focusView == null) {
      throw new IllegalArgumentException("View is null");
    }

    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hiding needs only the window token, so any attached view in the window works; flag 0
    // requests no extra behaviour.
    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
  }

  public static void showSoftInput(Activity activity) {
    if (activity == null) {
      throw new IllegalArgumentException("Activity is null");
    }

    View currentFocusView = activity.getCurrentFocus();
    if (currentFocusView != null) {
      showSoftInput(activity, currentFocusView);
    }
  }

  public static void showSoftInput(Context context, View focusView) {
    if (context == null) {
      throw new IllegalArgumentException("Context is null");
    }

    if (focusView == null) {
      throw new IllegalArgumentException("View is null");
    }

    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Unlike hiding, this passes the view itself, so the keyboard is requested for that particular
    // view.
    inputMethodManager.showSoftInput(focusView, 0);
  }

}

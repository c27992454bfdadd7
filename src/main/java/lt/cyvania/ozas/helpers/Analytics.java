/*
 * Sends Google Analytics data through EasyTracker. Activity start and stop calls are forwarded
 * unchanged. Each screen opening is sent as one event with a fixed category and action, and its
 * label comes from the Screen constant. Screen pairs each constant with the string that appears in
 * reports.
 */
package lt.cyvania.ozas.helpers;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Analytics {

  /**
   * Every screen-open event shares this category and the action below, so screens differ only by
   * label and optional value.
   */
  private static final String SCREEN_OPEN_CATEGORY = "navigation";
  private static final String SCREEN_OPEN_ACTION = "open";


  public static void onActivityStart(Activity activity) {
    EasyTracker.getInstance(activity).activityStart(activity);
  }

  public static void onActivityStop(Activity activity) {
    EasyTracker.getInstance(activity).activityStop(activity);
  }

  public static void onScreenOpen(Context context, Screen screen) {
    // Delegates with no item id, so the event carries no value.
    onScreenOpen(context, screen, null);
  }

  /**
   * itemId is sent as the event value, and null sends none. A null screen throws, so no event goes
   * out without a label.
   */
  public static void onScreenOpen(Context context, Screen screen, Long itemId) {
    if (screen == null) {
      throw new IllegalArgumentException("Screen is null");
    }

    EasyTracker.getInstance(context).send(MapBuilder.createEvent(SCREEN_OPEN_CATEGORY,
        SCREEN_OPEN_ACTION, screen.label, itemId).build());
  }


  public enum Screen {
    ABOUT_OZAS("about_ozas"),
    ABOUT_SUPERCARD("about_supercard"),
    ABOUT_XPLANET("about_xplanet"),
    CENTER_PLAN("center_plan"),
    DIRECTIONS("directions"),
    EVENT("event"),
    EVENTS("events_list"),
    FACEBOOK("facebook"),
    FLIPBOARD("flipboard"),
    GIFT("gift"),
    MOVIE_1("movie_1"),
    MOVIE_2("movie_2"),
    MOVIES_CALENDAR("movies_calendar"),
    MOVIES_COVERS("movies_covers"),
    NEWS("news"),
    NEWS_LIST("news_list"),
    NOTEBOOK_EDIT("notebook_edit"),
    NOTEBOOK("notebook"),
    NOTEBOOKS_LIST("notebooks_list"),
    PROMOTION("promotion"),
    PROMOTIONS("promotions_list"),
    SETTINGS("settings"),
    SHOP("shop"),
    SHOPS("shops_list");


    /**
     * This label is what the event sends; the constant name itself is never sent.
     */
    public final String label;


    Screen(String label) {
      this.label = label;
    }
  }

}

/*
 * Describes an app destination as a screen plus an optional numeric id, and turns it into the
 * fragment that shows it. Instances come from a Screen and id, or from a string such as
 * "SHOPS/12". toString writes that same form back, so its output parses to the same screen and id.
 * createFragment picks the detail fragment when the id is positive and the list fragment
 * otherwise; SETTINGS ignores the id.
 */
package lt.cyvania.ozas.helpers;

import android.support.v4.app.Fragment;

import lt.cyvania.ozas.fragments.EventFragment;
import lt.cyvania.ozas.fragments.EventsFragment;
import lt.cyvania.ozas.fragments.MovieFragment;
import lt.cyvania.ozas.fragments.MoviesFragment;
import lt.cyvania.ozas.fragments.NewsFragment;
import lt.cyvania.ozas.fragments.NewsListFragment;
import lt.cyvania.ozas.fragments.PromotionFragment;
import lt.cyvania.ozas.fragments.PromotionsFragment;
import lt.cyvania.ozas.fragments.SettingsFragment;
import lt.cyvania.ozas.fragments.ShopFragment;
import lt.cyvania.ozas.fragments.ShopsFragment;

public class ContentUri {

  private Screen mScreen;
  /**
   * Any value of zero or below means no item: the one-argument constructor stores -1, and a string
   * with no id part leaves the default 0.
   */
  private long mId;


  public enum Screen {
    SETTINGS,
    SHOPS,
    NEWS,
    EVENTS,
    PROMOTIONS,
    MOVIES;
  }


  public ContentUri(Screen screen) {
    this(screen, -1);
  }

  public ContentUri(Screen screen, long id) {
    if (screen == null) {
      throw new IllegalArgumentException("Screen is null");
    }

    mScreen = screen;
    mId = id;
  }

  /**
   * The text is split on '/'. The first part must equal a Screen constant name exactly, case
   * included, and the second must parse as a long; otherwise the exception from valueOf or
   * parseLong escapes. Parts after the second are ignored.
   */
  public ContentUri(String uri) {
    this(splitUri(uri));
  }

  private ContentUri(String[] uriParts) {
    // String.split drops trailing empty parts, so "/" yields no parts and lands here, while
    // "SHOPS/" parses as SHOPS with no id.
    if (uriParts.length == 0) {
      throw new IllegalArgumentException("URI is empty");
    }

    if (uriParts.length >= 1) {
      mScreen = parseScreen(uriParts[0]);
      if (mScreen == null) {
        throw new IllegalArgumentException("Screen could not be parsed");
      }
    }

    if (uriParts.length >= 2) {
      mId = parseId(uriParts[1]);
    }
  }


  public Fragment createFragment() {
    Fragment fragment = null;

    switch (mScreen) {
      case SETTINGS:
        fragment = createSettingsFragment();
        break;
      case SHOPS:
        // For example, SHOPS with id 12 opens that shop, and SHOPS with id 0 or -1 opens the list.
        fragment = (mId > 0) ? createShopFragment(mId) : createShopsFragment();
        break;
      case EVENTS:
        fragment = (mId > 0) ? createEventFragment(mId) : createEventsFragment();
        break;
      case PROMOTIONS:
        fragment = (mId > 0) ? createPromotionFragment(mId) : createPromotionsFragment();
        break;
      case NEWS:
        fragment = (mId > 0) ? createNewsFragment(mId) : createNewsListFragment();
        break;
      case MOVIES:
        fragment = (mId > 0) ? createMovieFragment(mId) : createMoviesListFragment();
        break;
    }

    return fragment;
  }

  private static Fragment createSettingsFragment() {
    return new SettingsFragment();
  }

  private static Fragment createShopsFragment() {
    return new ShopsFragment();
  }

  private static Fragment createShopFragment(long shopId) {
    ShopFragment shopFragment = new ShopFragment();
    shopFragment.setShopId(shopId);
    return shopFragment;
  }

  private static Fragment createNewsListFragment() {
    return new NewsListFragment();
  }

  private static Fragment createNewsFragment(long newsId) {
    NewsFragment newsFragment = new NewsFragment();
    newsFragment.setNewsId(newsId);
    return newsFragment;
  }

  private static Fragment createPromotionsFragment() {
    return new PromotionsFragment();
  }

  private static Fragment createPromotionFragment(long promotionId) {
    PromotionFragment promotionFragment = new PromotionFragment();
    promotionFragment.setPromotionId(promotionId);
    return promotionFragment;
  }

  private static Fragment createEventsFragment() {
    return new EventsFragment();
  }

  private static Fragment createEventFragment(long eventId) {
    EventFragment eventFragment = new EventFragment();
    eventFragment.setId(eventId);
    return eventFragment;
  }

  private static Fragment createMovieFragment(long movieId) {
    MovieFragment movieFragment = new MovieFragment();
    movieFragment.setMovieId(movieId);
    return movieFragment;
  }

  private static Fragment createMoviesListFragment() {
    return new MoviesFragment();
  }

  private static String[] splitUri(String uri) {
    return uri.split("/");
  }

  private static Screen parseScreen(String screenString) {
    return Screen.valueOf(screenString);
  }

  private static long parseId(String idString) {
    return Long.parseLong(idString);
  }

  @Override
  public String toString() {
    // Mirrors the string constructor: MOVIES with id 7 gives "MOVIES/7", and a non-positive id is
    // left out, giving "MOVIES".
    return (mId > 0) ? mScreen + "/" + mId : mScreen.toString();
  }

}

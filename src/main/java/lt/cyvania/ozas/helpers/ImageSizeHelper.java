/*
 * Works out the pixel sizes used when requesting images, and appends them to image URLs as width
 * and height query parameters. Most sizes derive from the display size read at construction; shop
 * logos come from dimension resources. One shared instance holds the sizes. getInstance(Context)
 * must run first to build it; after that, getInstance() returns the same object, and before that
 * it throws IllegalStateException. The values are fixed once built, so they reflect the display as
 * it was on that first call.
 */
package lt.cyvania.ozas.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import lt.cyvania.ozas.R;

public class ImageSizeHelper {

  private static ImageSizeHelper sInstance = null;

  public static String addUrlArguments(String url, Size imageSize) {
    return addUrlArguments(url, imageSize.width, imageSize.height);
  }

  public static String addUrlArguments(String url, int width, int height) {
    // Starts a query if there is none, or adds a separator unless one already ends the URL: "a"
    // gives "a?width=320&height=153", "a?x=1" gives "a?x=1&width=...", and "a?x=1&" is kept as is.
    if (!url.contains("?")) {
      url += "?";
    } else if (!url.endsWith("&")) {
      url += "&";
    }

    return url + "width=" + width + "&height=" + height;
  }

  public final Size movieCover;
  public final Size shopLogo;
  public final Size shopImage;
  public final Size newsImage;
  public final Size eventImage;
  public final Size promotionImage;
  public final Size flipboardImage;


  public static class Size {
    public final int width;
    public final int height;

    private Size(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }


  public static ImageSizeHelper getInstance() {
    if (sInstance == null) {
      throw new IllegalStateException("Instance is not initialized");
    }

    return sInstance;
  }

  public static ImageSizeHelper getInstance(Context context) {
    if (sInstance == null) {
      // The context is only read during construction and is not kept, so later calls with another
      // context return the first instance unchanged.
      sInstance = new ImageSizeHelper(context);
    }
    return sInstance;
  }


  private ImageSizeHelper(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Context is null");
    }

    Resources res = context.getResources();
    movieCover = getMovieCoverSize(context);
    shopLogo = getShopLogoSize(res);
    shopImage = getShopImageSize(context);
    newsImage = getNewsImageSize(context);
    eventImage = getEventImageSize(context);
    promotionImage = getPromotionImageSize(context);
    flipboardImage = getFlipboardImageSize(context);
  }

  private static Size getMovieCoverSize(Context context) {
    Size screen = getScreenSize(context);
    int width = screen.width / 2;
    // Half the display width, with a height of 0.67 of that: a 720-pixel display gives 360 by 241.
    int height = (int) (width * 0.67);
    return new Size(width, height);
  }

  private static Size getShopLogoSize(Resources res) {
    int width = res.getDimensionPixelSize(R.dimen.shop_logo_width);
    int height = res.getDimensionPixelSize(R.dimen.shop_logo_height);
    return new Size(width, height);
  }

  private static Size getShopImageSize(Context context) {
    Size screen = getScreenSize(context);
    int width = screen.width;
    // Full display width, with the height scaled by this ratio: 720 pixels wide gives 344 high
    // after truncation. News, event and promotion images use the same rule.
    int height = (int) (width * 0.4789272030651341);
    return new Size(width, height);
  }

  private static Size getNewsImageSize(Context context) {
    Size screen = getScreenSize(context);
    int width = screen.width;
    int height = (int) (width * 0.4789272030651341);
    return new Size(width, height);
  }

  private static Size getEventImageSize(Context context) {
    Size screen = getScreenSize(context);
    int width = screen.width;
    int height = (int) (width * 0.4789272030651341);
    return new Size(width, height);
  }

  private static Size getPromotionImageSize(Context context) {
    Size screen = getScreenSize(context);
    int width = screen.width;
    int height = (int) (width * 0.4789272030651341);
    return new Size(width, height);
  }

  private static Size getFlipboardImageSize(Context context) {
    Size screen = getScreenSize(context);
    return new Size(screen.width, screen.height);
  }

  @SuppressWarnings("deprecation")
  private static Size getScreenSize(Context context) {
    Size size;

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    // Display.getSize exists from API 13; older releases use the deprecated getWidth and
    // getHeight, which the annotation above quiets.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point screen = new Point();
      display.getSize(screen);
      size = new Size(screen.x, screen.y);
    } else {
      size = new Size(display.getWidth(), display.getHeight());
    }

    return size;
  }

}

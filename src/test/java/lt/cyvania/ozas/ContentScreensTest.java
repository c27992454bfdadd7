/*
 * Robolectric tests that walk the content screens (news, offers, events, shops, restaurants, card,
 * about, directions, settings and sharing) through MainActivity, opened at a content path or by
 * drawer clicks. Before each test, setUp calls AppHost.newProcess and AppHost.updateData, so every
 * test reads the same data. The private helpers at the end read the screen: shown gives the
 * fragment in the fragment holder, content its view, titles the first text of each main list row,
 * and click performs an item click then pauses. Started intents are read back from the
 * application's shadow, so no other app is opened.
 */
package lt.cyvania.ozas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;
import lt.cyvania.ozas.fragments.BusRouteFragment;
import lt.cyvania.ozas.fragments.EventFragment;
import lt.cyvania.ozas.fragments.ShopFragment;
import lt.cyvania.ozas.models.FavouriteShopChanges;
import lt.cyvania.ozas.models.Language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Used for the shadow's started activities, the language setting and the per-language
     * databases.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.updateData();
    }

    @Test
    public void newsOpensFromTheDrawerWithImagesTextAndShopLogos() throws Exception {
        // No content path is given, so the tests reach each screen through the drawer.
        AppCompatActivity activity = AppHost.startMainActivity(null);
        AppHost.clickDrawerItem(activity, R.string.navigation_news);
        assertEquals(Arrays.asList("Nauja rudens kolekcija", "Premjerų vakaras", "Boulingo lyga"),
                titles(activity));

        // Opening the first news item; its screen shows three texts: a heading, the title and the
        // body.
        click(list(activity), 0);
        View view = content(activity);
        assertEquals(Arrays.asList("Naujiena", "Nauja rudens kolekcija", "Atkeliavo rudens drabužiai ir batai."),
                AppHost.texts(activity.findViewById(R.id.fragmentHolder)));
        // One image gives a one-page pager with the indicator gone; the shop test below has two
        // images and a visible indicator.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.imagePager)).getAdapter().getCount());
        assertEquals(View.GONE, view.findViewById(R.id.imagePagerIndicator).getVisibility());

        AdapterView<?> logos = (AdapterView<?>) view.findViewById(R.id.logosGrid);
        assertEquals(2, logos.getCount());
        // Clicking a logo's view, not an item click on the grid, is what opens that shop's page.
        logos.getAdapter().getView(0, null, logos).performClick();
        AppHost.idleFor(100);
        assertTrue(shown(activity) instanceof ShopFragment);
        assertTrue(AppHost.texts(content(activity)).contains("Žingsnis"));
    }

    @Test
    public void offersListShowsDatesAndOpensTheOfferWithItsShops() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity(null);
        AppHost.clickDrawerItem(activity, R.string.navigation_promotions);
        List<String> first = rowTexts(list(activity), 0);
        assertEquals("Antra pora dovanų", first.get(0));
        // The second text is the period, checked only by its shape, yyyy-mm-dd – yyyy-mm-dd, since
        // the dates come from the data.
        assertTrue(first.get(1), first.get(1).matches("\\d{4}-\\d\\d-\\d\\d – \\d{4}-\\d\\d-\\d\\d"));
        // Offers without a start date come last, the later end first.
        assertEquals(Arrays.asList("Antra pora dovanų", "Striukėms 30% nuolaida", "Picų pirmadieniai", "Kava išsinešti"),
                titles(activity));

        click(list(activity), 0);
        View view = content(activity);
        assertEquals("Antra pora dovanų", ((TextView) view.findViewById(R.id.title)).getText().toString());
        // The opened offer lists one shop in its logos grid.
        assertEquals(1, ((AdapterView<?>) view.findViewById(R.id.logosGrid)).getCount());
    }

    @Test
    public void eventWithSubEventsOpensThemAndAnEventShowsItsPeriods() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity(null);
        AppHost.clickDrawerItem(activity, R.string.navigation_events);
        assertEquals(Arrays.asList("Boulingo turnyras", "Šeimos savaitgalis"), titles(activity));

        // An event with sub-events opens a list of them instead of an event page.
        click(list(activity), 1);
        assertEquals(Arrays.asList("Veidų piešimas"), titles(activity));

        click(list(activity), 0);
        assertTrue(shown(activity) instanceof EventFragment);
        ViewGroup periods = (ViewGroup) content(activity).findViewById(R.id.periods);
        // A single period row: a date as its first text and the hours range as its second.
        assertEquals(1, periods.getChildCount());
        List<String> row = AppHost.texts(periods.getChildAt(0));
        assertTrue(row.get(0), row.get(0).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals("11:00-13:00", row.get(1));
    }

    @Test
    public void subEventsSortByAllTheirPeriodsAndARowWithoutImageDropsTheLastOne() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity("EVENTS");
        click(list(activity), 0);
        // The expected order checks sorting over all periods of each sub-event, not only the first
        // one.
        assertEquals(Arrays.asList("Komandų turas", "Asmeninis turas"), titles(activity));

        // A laid-out row starts loading its image, then is reused for the event without one.
        AbsListView list = list(activity);
        View row = list.getAdapter().getView(1, null, list);
        // An exact width of 500 and a spec of 0, which is UNSPECIFIED, let the row size its height
        // before layout.
        row.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // The same row is passed back as convertView for position 0, the event without an image.
        row = list.getAdapter().getView(0, row, list);
        AppHost.idleFor(1000);
        // After the wait the drawable has no bitmap, so the image started for the old position did
        // not land in the reused row.
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void contentScreensFindTheirEntryWhenTheActivityIsRecreated() throws Exception {
        // Recreated as after a process restore: the restored screen shows no "not found" toast.
        for (String uri : new String[]{"EVENTS/501", "NEWS/301", "PROMOTIONS/402", "SHOPS/101"}) {
            // Each path opens its screen and recreates the activity right away; the loop covers
            // events, news, offers and shops.
            AppHost.startMainActivity(uri).recreate();
            AppHost.idleFor(100);
        }
        // No toast was shown across all four recreations.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopsPickACategoryAndOpenAShopThatCanBeFavourited() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity(null);
        AppHost.clickDrawerItem(activity, R.string.navigation_shops);
        // Tapping the category selector makes the categories list visible.
        content(activity).findViewById(R.id.categorySelector).performClick();
        AdapterView<?> categories = (AdapterView<?>) content(activity).findViewById(R.id.categoriesList);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(Arrays.asList("Mėgstamos", "Visos", "Avalynė", "Drabužiai", "Maisto prekės", "Pramogos"),
                names(categories));
        // Picking position 2 leaves a single shop in the list.
        click(categories, 2);
        assertEquals(Arrays.asList("Žingsnis"), titles(activity));

        click(list(activity), 0);
        View view = content(activity);
        List<String> texts = AppHost.texts(view);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Žingsnis", "Avalynė", "I-VII 10:00-21:00", "Batai visai šeimai.")));
        // Two images give a two-page pager, and the indicator is shown.
        assertEquals(2, ((ViewPager) view.findViewById(R.id.imagePager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.imagePagerIndicator).getVisibility());
        view.findViewById(R.id.buttonCall).performClick();
        Intent dial = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // uri() joins the scheme and the decoded scheme-specific part, so the number reads with
        // its spaces.
        assertEquals("tel:+370 600 00101", uri(dial));

        // The first action bar action marks the open shop as favourite.
        action(activity, 0).performClick();
        // The favourite flag is checked in the database of each supported language, not only the
        // current one.
        for (String language : Language.SUPPORTED_LANGUAGES) {
            Cursor cursor = DatabaseHelper.getInstance(app, language).getReadableDatabase().rawQuery(
                    "SELECT _is_favourite FROM shops WHERE _id=?", new String[]{"101"});
            assertTrue(cursor.moveToFirst());
            assertEquals(language, 1, cursor.getInt(0));
            cursor.close();
        }
        // FavouriteShopChanges then holds shop 101 as its only selected id.
        assertArrayEquals(new long[]{101}, FavouriteShopChanges.load(app).getSelectedShopIds());
    }

    @Test
    public void shopSearchMatchesKeywordsWithOrWithoutLithuanianLetters() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity("SHOPS");
        // The first action opens the search input in the action bar.
        action(activity, 0).performClick();
        TextView input = (TextView) activity.findViewById(R.id.actionbar_input);
        // Each case is the query followed by the titles expected; a case with no titles expects an
        // empty list. They cover two words, a word typed without Lithuanian letters, one keyword,
        // and two words that no single shop matches.
        String[][] cases = {
                {"žieminiai batai", "Žingsnis"},
                {"Avalyne", "Žingsnis"},
                {"striukės", "Audinys"},
                {"kinas batai"},
        };
        for (String[] search : cases) {
            input.setText(search[0]);
            // subList(1, length) takes the expected titles, and the query itself is the failure
            // message.
            assertEquals(search[0], Arrays.asList(search).subList(1, search.length), titles(activity));
        }
    }

    @Test
    public void restaurantsListOnlyRestaurantsWithFavouritesFirst() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity(null);
        AppHost.clickDrawerItem(activity, R.string.navigation_restaurants);
        // With no favourites, the restaurants come in this order.
        assertEquals(Arrays.asList("Kavinukas", "Pica ir makaronai"), titles(activity));

        // Opening shop 203 and marking it favourite moves Pica ir makaronai ahead of Kavinukas.
        activity = AppHost.startMainActivity("SHOPS/203");
        action(activity, 0).performClick();
        AppHost.clickDrawerItem(activity, R.string.navigation_restaurants);
        assertEquals(Arrays.asList("Pica ir makaronai", "Kavinukas"), titles(activity));
    }

    @Test
    public void supercardShowsAboutAndTheShopsWithADiscount() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity(null);
        AppHost.clickDrawerItem(activity, R.string.navigation_super_card);
        assertTrue(AppHost.texts(content(activity)).contains(
                "Parodykite kortelę ir gaukite nuolaidų parduotuvėse."));
        // The about tab shows two images.
        assertEquals(2, ((ViewPager) content(activity).findViewById(R.id.imagePager)).getAdapter().getCount());

        ((ViewGroup) activity.findViewById(R.id.tabList)).getChildAt(1).performClick();
        AppHost.idleFor(100);
        AbsListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A row's texts are joined with spaces, e.g. the name and -15% become Audinys -15%.
            rows.add(String.join(" ", rowTexts(list, i)));
        }
        assertEquals(Arrays.asList("Audinys -15%", "Ekranas -20%", "Žingsnis -10%"), rows);
    }

    @Test
    public void aboutTheCentreShowsItsDataAndCalls() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity("SETTINGS");
        AppHost.clickDrawerItem(activity, R.string.navigation_ozas);
        View view = content(activity);
        // The about screen's texts in order: opening hours, description and phone number.
        assertEquals(Arrays.asList("I-VII 10:00-22:00",
                "Daugiau nei šimtas parduotuvių, kinas ir pramogos po vienu stogu.", "+370 600 00000"),
                AppHost.texts(view));
        assertEquals(2, ((ViewPager) view.findViewById(R.id.imagePager)).getAdapter().getCount());
        view.findViewById(R.id.buttonCall).performClick();
        // The call button dials the number shown on the screen.
        assertEquals("tel:+370 600 00000", uri(Shadows.shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void directionsOpenMapsOrTheBusRoutePage() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity(null);
        AppHost.clickDrawerItem(activity, R.string.navigation_directions);
        int[] tiles = {R.id.tileContainerCar, R.id.tileContainerBicycle, R.id.tileContainerFoot};
        // Maps direction flag for each tile, in the same order as tiles: car, bicycle, foot.
        String[] modes = {"c", "b", "w"};
        for (int i = 0; i < tiles.length; i++) {
            content(activity).findViewById(tiles[i]).performClick();
            Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Only the prefix is checked; whatever follows daddr= is not.
            assertTrue(uri(intent), uri(intent).startsWith("https://maps.google.com/maps?f=d&dirflg=" + modes[i] + "&daddr="));
        }

        content(activity).findViewById(R.id.tileContainerBus).performClick();
        AppHost.idleFor(100);
        // The bus tile opens an in-app web page instead of starting an intent.
        assertTrue(shown(activity) instanceof BusRouteFragment);
        assertEquals("http://m.marsrutai.lt/vilnius/Search",
                Shadows.shadowOf((WebView) content(activity)).getLastLoadedUrl());
    }

    @Test
    public void choosingALanguageReopensSettingsInThatLanguage() throws Exception {
        AppCompatActivity activity = AppHost.startMainActivity("SETTINGS");
        // Choosing English stores the language and restarts MainActivity with SETTINGS as its
        // content path.
        content(activity).findViewById(R.id.englishRadio).performClick();
        assertEquals("en", Language.getCurrent(app));
        Intent restart = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("SETTINGS", restart.getStringExtra(MainActivity.EXTRA_CONTENT_URI));

        // Building the activity from that restart intent brings it up in English.
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        AppHost.idleFor(100);
        assertEquals("Settings", title(activity));
        // Drawer navigation after the restart stays in English, down to the first news title.
        AppHost.clickDrawerItem(activity, R.string.navigation_news);
        assertEquals("News", title(activity));
        assertEquals("New autumn collection", titles(activity).get(0));
    }

    @Test
    public void shareSendsTheShareUrlThroughTheChooser() throws Exception {
        // Each pair is a content path and the ending expected for its share URL.
        String[][] items = {{"NEWS/301", "/news/301"}, {"PROMOTIONS/401", "/offers/401"},
                {"EVENTS/501", "/events/501"}, {"SHOPS/101", "/shops/101"}};
        for (String[] item : items) {
            AppCompatActivity activity = AppHost.startMainActivity(item[0]);
            ViewGroup actions = (ViewGroup) activity.findViewById(R.id.actionbar_actions);
            // Share is the last action in the action bar.
            actions.getChildAt(actions.getChildCount() - 1).performClick();
            Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(item[0], Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the send intent, which carries the URL as its text.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(item[1]));
        }
    }

    // Opens MainActivity, with the given content URI if any.
    private static Fragment shown(AppCompatActivity activity) {
        // The fragment currently in the fragment holder, i.e. the screen on top.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    // The shown screen's content, below its action bar.
    private static View content(AppCompatActivity activity) {
        return shown(activity).getView();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    private static View action(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.actionbar_actions)).getChildAt(index);
    }

    /**
     * The main list of the shown screen; list screens share this id.
     */
    private static AbsListView list(Activity activity) {
        return (AbsListView) activity.findViewById(R.id.list);
    }

    private static void click(AdapterView<?> list, int position) throws Exception {
        // Item click with a view built fresh for the position and the adapter's item id, then a
        // pause so the opened screen is in place.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppHost.idleFor(100);
    }

    private static List<String> rowTexts(AdapterView<?> list, int position) {
        // Builds the row's view anew from the adapter and collects its texts with AppHost.texts.
        return AppHost.texts(list.getAdapter().getView(position, null, (ViewGroup) list));
    }

    // The first text of each row.
    private static List<String> names(AdapterView<?> list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            result.add(rowTexts(list, i).get(0));
        }
        return result;
    }

    private static List<String> titles(Activity activity) {
        return names(list(activity));
    }

    private static String uri(Intent intent) {
        // Scheme plus decoded scheme-specific part, with any fragment left out, e.g. tel:+370 600
        // 00101.
        return intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }
}

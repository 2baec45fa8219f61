/*
 * Robolectric tests of ShopActivityV2 and DiedShopActivity that store a user, pet and owned items
 * through the app's services. They tap shop rows and answer dialogs, then read points, health and
 * owned items back through those services. Before each test, AsyncTask work is set to run on the
 * calling thread, so a task's background part finishes at once. Its result waits on the main
 * looper until idle runs it. Tests therefore tap, then call idle or confirm, before checking.
 * Outcomes are also read from the shown points text, the snackbar, the last Unity message and
 * toasts.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.models.UserShopItem;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserShopItemServiceImpl;

/**
 * The shop (food and drinks; hats, footwear, backgrounds) and the died shop, tapped as a
 * user would, with a user and pet stored through the app's services.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Tab indices in the order of the shop's TabLayout, passed to show and openShop.
     */
    private static final int FOOD = 0, DRINKS = 1, HATS = 2, FOOTWEAR = 3, BACKGROUNDS = 4;
    @ClassRule
    public static final ExternalResource BACKEND = AppHost.backend();
    /**
     * Set by store, then used by points, health and owned to read back the same user, so store
     * must run first in each test.
     */
    private String mEmail;

    @Before
    public void host() {
        // each task's background part runs when started; its result waits on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppHost.bindServices(RuntimeEnvironment.getApplication());
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private void store(String email, int points, int health, String... owned) throws Exception {
        mEmail = email;
        User user = new User();
        user.setID(email);
        user.setPoints(points);
        new UserServiceImpl(app()).addLocalAsync(user);
        Pet pet = new Pet("Gina");
        pet.setUserId(email);
        pet.setHealth(health);
        new PetServiceImpl(app()).addLocalAsync(pet);
        // Each owned name is stored as a UserShopItem for this user, so the shop lists it as
        // already bought.
        for (String item : owned) {
            new UserShopItemServiceImpl(app()).addLocalAsync(new UserShopItem(null, item, email, null));
        }
        new SettingsService(app()).setSPEmail(email);
    }

    private int points() throws Exception {
        return new UserServiceImpl(app()).getByIdLocalAsync(mEmail).getPoints();
    }

    private int health() throws Exception {
        // Cast to int so it compares directly with the whole-number expectations in the tests.
        return (int) new PetServiceImpl(app()).getByUserIdLocalAsync(mEmail).getHealth();
    }

    private HashMap<String, String> owned() throws Exception {
        // Maps item names to the owning user's email; the tests read it with keys such as
        // "CAP_02".
        return new UserShopItemServiceImpl(app()).getAllByUserId(mEmail);
    }

    private static void idle() {
        // Runs every due main-looper task, including the posted results of the inline AsyncTasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShopActivityV2 openShop(int tab) {
        ShopActivityV2 shop = Robolectric.buildActivity(ShopActivityV2.class).setup().get();
        // Idling lets the shop's initial loading finish before a tab is chosen.
        idle();
        return show(shop, tab);
    }

    private static ShopActivityV2 show(ShopActivityV2 shop, int tab) {
        ((TabLayout) shop.findViewById(R.id.shop_tabs)).getTabAt(tab).select();
        return shop;
    }

    private static String pointsText(Activity shop) {
        return ((TextView) shop.findViewById(R.id.points_text)).getText().toString();
    }

    /** Taps the row at the position of the shown list and returns it. */
    private static View tap(Activity shop, int position) {
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.shop_list);
        // Scrolling alone does not bind rows off screen; an exact 480 × 800 measure and layout
        // makes the list create a view holder for the position, which would otherwise be null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return row;
    }

    /** Answers "Yes" in the dialog on screen, without waiting for what it starts. */
    private static String yes() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title is read before the click, which dismisses the dialog.
        String title = dialog.getTitleView().getText().toString();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return title;
    }

    private static String confirm() {
        String title = yes();
        // Idling after "Yes" lets the started work finish and any follow-up dialog appear, e.g.
        // the "change your hat?" question after a buy.
        idle();
        return title;
    }

    private static String snack(Activity shop) {
        // The snackbar's text view uses the design library's own id.
        return ((TextView) shop.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static String lastUnityMessage() {
        List<String> sent = UnityPlayer.getSentMessages();
        // Throws if no Unity message has been sent yet.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void foodAndDrinksHealThePetAndChargePoints() throws Exception {
        store("eat@example.com", 500, 50);
        ShopActivityV2 shop = openShop(FOOD);
        assertEquals("500", pointsText(shop));
        // Health 50 shows the half-heart drawable, checked by the resource it was created from.
        assertEquals(R.drawable.ic_heart_half, shadowOf(((ImageView) shop.findViewById(R.id.hearth_image)).getDrawable()).getCreatedFromResId());

        // 50 + 40 = 90 health and 500 − 80 = 420 points.
        tap(shop, 0); // Twinapple: +40 health for 80
        idle();
        assertEquals(90, health());
        assertEquals(420, points());
        show(shop, DRINKS);
        // 90 + 10 = 100 health and 420 − 15 = 405 points, which must also show in the text and the
        // activity's user.
        tap(shop, 5); // Fresh water: +10 health for 15
        idle();
        assertEquals(100, health());
        assertEquals(405, points());
        assertEquals("405", pointsText(shop));
        assertEquals(405, shop.mUser.getPoints());
        assertEquals("GOD_object.Set_Health(100)", lastUnityMessage());
    }

    // A second tap during a purchase buys nothing; plain food keeps the pet's colour
    @Test
    public void tapsDuringAPurchaseBuyNothingAndPlainFoodKeepsTheColour() throws Exception {
        store("quick@example.com", 100, 50);
        new SettingsService(app()).setPetColor("#ffcc03");
        ShopActivityV2 shop = openShop(FOOD);
        tap(shop, 0); // Twinapple: +40 health for 80, points for one only
        // Both taps come before any idle, so the first purchase is still running; only one is
        // charged: 100 − 80 = 20 and 50 + 40 = 90.
        tap(shop, 0);
        idle();
        assertEquals(20, points());
        assertEquals(90, health());
        assertEquals("#ffcc03", new SettingsService(app()).getPetColor());

        show(shop, DRINKS);
        tap(shop, 5); // Fresh water: +10 health for 15
        // Both drinks are tapped before idling; only the water is charged, 20 − 15 = 5, and health
        // becomes 90 + 10 = 100.
        tap(shop, 4); // Berry coctail: +10 health for 20
        idle();
        assertEquals(5, points());
        assertEquals(100, health());
    }

    @Test
    public void outfitsAreBoughtWornAndTakenOff() throws Exception {
        store("style@example.com", 1000, 50);
        new SettingsService(app()).setFootwearName("boot_col04");
        ShopActivityV2 shop = openShop(HATS);

        tap(shop, 0); // cap_02 for 200
        assertEquals("Do you want to buy this?", confirm());
        // Owned items are keyed in upper case, while the worn hat name is stored in lower case.
        assertEquals(mEmail, owned().get("CAP_02"));
        assertEquals(800, points());
        assertEquals("800", pointsText(shop));
        // The buy runs to its end in the first confirm, which then brings up the second question
        // about wearing it.
        assertEquals("Do you want to change your hat?", confirm());
        assertEquals("cap_02", new SettingsService(app()).getHatName());
        assertEquals("GOD_object.Set_Hat(cap_02)", lastUnityMessage());

        show(shop, BACKGROUNDS);
        tap(shop, 5); // Urban for 500
        // Two dialogs again, buy then wear: 800 − 500 = 300 points.
        confirm();
        confirm();
        assertEquals(300, points());
        assertEquals(mEmail, owned().get("URBAN"));
        assertEquals("URBAN", app().getSharedPreferences("Tep", 0).getString("backgroundName", ""));
        assertEquals("GOD_object.ChangeBackground(URBAN)", lastUnityMessage());

        show(shop, FOOTWEAR);
        // Position 5 of footwear takes the shoes off: the name becomes empty, Set_Shoes gets no
        // argument and nothing is charged.
        tap(shop, 5); // undress
        confirm();
        assertEquals("", new SettingsService(app()).getFootwearName());
        assertEquals("GOD_object.Set_Shoes()", lastUnityMessage());
        assertEquals(300, points());
    }

    @Test
    public void shovelRevivesThePetAndInAppPurchaseStaysUnpaid() throws Exception {
        store("dead@example.com", 2500, 0);
        new SettingsService(app()).setIsPetDead(true);
        DiedShopActivity shop = Robolectric.buildActivity(DiedShopActivity.class).setup().get();
        idle();
        assertEquals("2500", pointsText(shop));

        shop.findViewById(R.id.died_shop_in_app_button).performClick();
        idle();
        // The in-app button starts no activity and leaves health at 0.
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertEquals(0, health());

        shop.findViewById(R.id.died_shop_exercise_button).performClick();
        assertEquals(RoadmapActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        shop.findViewById(R.id.died_shop_coin_button).performClick();
        // The shovel costs 2500 − 500 = 2000 points, sets health to 10, clears the dead flag and
        // finishes the died shop.
        confirm();
        assertEquals(10, health());
        assertEquals(500, points());
        assertFalse(new SettingsService(app()).isPetDead());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void healthIsCappedAt100AndAFullPetTakesOnlyColour() throws Exception {
        store("full@example.com", 1000, 95);
        ShopActivityV2 shop = openShop(FOOD);
        // 95 + 40 is capped at 100, and the full 80 is still charged: 1000 − 80 = 920.
        tap(shop, 0); // Twinapple: +40
        idle();
        assertEquals(100, health());
        assertEquals(920, points());

        // At full health plain food is refused with a message naming the pet, and no points are
        // taken.
        tap(shop, 1); // Grass salad at full health
        idle();
        assertEquals("I'm not hungry at all - Gina", snack(shop));
        assertEquals(920, points());

        // A colour food is sold even at full health: 920 − 50 = 870, and the colour is saved and
        // sent to Unity.
        tap(shop, 5); // Antidote, a colour food, for 50
        idle();
        assertEquals(870, points());
        assertEquals("#ffcc03", new SettingsService(app()).getPetColor());
        assertTrue(UnityPlayer.getSentMessages().contains("GOD_object.SetcolorHex(#ffcc03)"));
    }

    @Test
    public void tooFewPointsAreRefused() throws Exception {
        store("poor@example.com", 10, 0);
        ShopActivityV2 shop = openShop(FOOD);
        tap(shop, 0); // Twinapple for 80
        idle();
        assertEquals("You don't have enough points for that :( ", snack(shop));

        shop = openShop(HATS);
        tap(shop, 1); // cap_03 for 300
        confirm();
        // Outfits are refused only after the buy dialog is confirmed, with a different text from
        // food's.
        assertEquals("You don't have enough coins. Do more workouts, to earn some!", snack(shop));

        DiedShopActivity died = Robolectric.buildActivity(DiedShopActivity.class).setup().get();
        idle();
        died.findViewById(R.id.died_shop_coin_button).performClick();
        confirm();
        assertEquals("You don't have enough points", ShadowToast.getTextOfLatestToast());
        // The refused shovel leaves the died shop open.
        assertFalse(died.isFinishing());

        assertEquals(10, points());
        assertEquals(0, health());
        // None of the refusals changed points, health or owned items.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void pointsNeverGoBelowZero() throws Exception {
        store("quick@example.com", 500, 50);
        ShopActivityV2 shop = openShop(HATS);
        // two buys confirmed before the first is charged: both pass the check against 500
        tap(shop, 3); // mici_01 for 400
        // yes does not idle, so the second buy is confirmed while the first is still uncharged.
        yes();
        tap(shop, 7); // mici_05 for 300
        yes();
        idle();
        // 400 + 300 = 700 against 500 points ends at 0, not −200, and both items are still owned.
        assertEquals(0, points());
        assertEquals(2, owned().size());
    }

    @Test
    public void ownedItemIsFreeToWear() throws Exception {
        store("owner@example.com", 0, 50, "CAP_04");
        ShopActivityV2 shop = openShop(HATS);
        View row = tap(shop, 2); // cap_04, owned
        // An owned item's price text reads "Purchased", and tapping it goes straight to the wear
        // question with nothing charged.
        assertEquals("Purchased", ((TextView) row.findViewById(R.id.hat_price_text)).getText().toString());
        assertEquals("Do you want to change your hat?", confirm());
        assertEquals("cap_04", new SettingsService(app()).getHatName());
        assertEquals(0, points());
        assertEquals(1, owned().size());
    }
}

/*
 * Shows the signed-in user's points, the pet's health as a heart image, and the shop items in a
 * two-column grid that the tabs switch between. Each onResume rebuilds the data services and runs
 * three background tasks in a chain. The user task fills in the points and starts the pet task,
 * which sets the heart image and starts the owned-items task. That last task builds all five
 * adapters and shows the selected tab. TAB_TITLES, the tab positions and the mAdapters slots all
 * share one order.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.models.shop.BackgroundAdapter;
import tep.android.unity.models.shop.DrinkAdapter;
import tep.android.unity.models.shop.FoodAdapter;
import tep.android.unity.models.shop.FootwearAdapter;
import tep.android.unity.models.shop.HatAdapter;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.UserShopItemService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserShopItemServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;
import tep.android.unity.utils.ImageChooser;

/**
 * The shop: one tab per category (food, drinks, hats, footwear, backgrounds), each shown through
 * its adapter in one list. The adapters reach back into this activity for mUser and for the
 * coordinator_layout, points_text and hearth_image views.
 */
public class ShopActivityV2 extends AppCompatActivity {

    /**
     * This order fixes the tab positions, which index mAdapters and must match the slots that
     * createAdapters fills.
     */
    private static final String[] TAB_TITLES = {"Food", "Drinks", "Hats", "Footwear", "Backgrounds"};

    /**
     * The signed-in user; the adapters replace it after each purchase.
     */
    public User mUser;

    private UserService mUserService;
    private PetService mPetService;
    private UserShopItemService mUserShopItemService;
    /**
     * Read once in onCreate and used as the user id for the user, pet and owned-item lookups.
     */
    private String mLastUserEmail;
    private TextView mPointsText;
    private ImageView mHearthImage;
    private TabLayout mTabLayout;
    private RecyclerView mShopList;
    /**
     * Same length as TAB_TITLES. Every slot stays null until the owned items have been loaded.
     */
    private RecyclerView.Adapter[] mAdapters = new RecyclerView.Adapter[TAB_TITLES.length];
    private boolean mIsNavigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_v2);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPointsText = (TextView) findViewById(R.id.points_text);
        mHearthImage = (ImageView) findViewById(R.id.hearth_image);
        mShopList = (RecyclerView) findViewById(R.id.shop_list);
        mShopList.setLayoutManager(new GridLayoutManager(this, 2));

        mTabLayout = (TabLayout) findViewById(R.id.shop_tabs);
        for (String title : TAB_TITLES) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        // Only a change of tab swaps the adapter. Reselecting the current tab leaves the list as
        // it is.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showCategory(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mLastUserEmail = new SettingsService(this).getLastUserEmail();
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("ShopPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsNavigated = false;

        Intent svc = new Intent(this, BackgroundMusicService.class);
        startService(svc);

        try {
            // New services are made on every resume. A failure in any constructor is only reported
            // to Crashlytics.
            mUserService = new UserServiceImpl(this);
            mPetService = new PetServiceImpl(this);
            mUserShopItemService = new UserShopItemServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

        // User, then pet, then the owned items; the lists appear once the owned items are known.
        new GetUserTask().execute(mLastUserEmail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mIsNavigated) {
            Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mIsNavigated = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Setting the flag before finish keeps the music running for the screen below.
            mIsNavigated = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the category of the given tab; does nothing before the adapters are made.
     */
    private void showCategory(int position) {
        // A tab tapped while the tasks are still running shows nothing. The list is filled later,
        // when the owned-items task calls this again.
        if (mAdapters[position] != null) {
            mShopList.setAdapter(mAdapters[position]);
        }
    }

    /**
     * Makes one adapter per tab, in the tab order.
     * @param userShopItemIDs The user's shop items, keyed by upper-cased item name
     */
    private void createAdapters(HashMap<String, String> userShopItemIDs) {
        mAdapters[0] = new FoodAdapter(R.layout.shop_food_item, this);
        mAdapters[1] = new DrinkAdapter(R.layout.shop_drink_item, this);
        // Only these three adapters take the owned items. Food and drinks are built without them.
        mAdapters[2] = new HatAdapter(userShopItemIDs, R.layout.shop_hat_item, this);
        mAdapters[3] = new FootwearAdapter(userShopItemIDs, R.layout.shop_footwear_item, this);
        mAdapters[4] = new BackgroundAdapter(userShopItemIDs, R.layout.shop_background_item, this);
    }

    /**
     * Runs the lookup off the main thread. A missing user or a failed lookup gives null, which
     * ends the chain there.
     */
    private class GetUserTask extends AsyncTask<String, Void, User> {
        @Override
        protected User doInBackground(String... ids) {
            User user = null;
            try {
                user = mUserService.getByIdLocalAsync(ids[0]);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            // onPostExecute runs on the main thread, so views can be set here.
            if (user != null) {
                mUser = user;
                mPointsText.setText(Integer.toString(user.getPoints()));
                // The pet task starts only after mUser is set, so the adapters built at the end of
                // the chain see the loaded user.
                new GetPetTask().execute(mLastUserEmail);
            }
        }
    }

    private class GetPetTask extends AsyncTask<String, Void, Pet> {
        @Override
        protected Pet doInBackground(String... userIDs) {
            Pet pet = null;
            try {
                pet = mPetService.getByUserIdLocalAsync(userIDs[0]);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return pet;
        }

        @Override
        protected void onPostExecute(Pet pet) {
            super.onPostExecute(pet);
            // Without a pet the heart image keeps its layout default, but the chain still goes on
            // to the owned items.
            if (pet != null) {
                mHearthImage.setImageDrawable(
                        ImageChooser.getHearthImageDrawableByHealth(ShopActivityV2.this, (int) pet.getHealth()));
            }
            // Started here rather than from the user task, so the three lookups run one after
            // another.
            new GetUserShopItemsTask().execute(mLastUserEmail);
        }
    }

    private class GetUserShopItemsTask extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... userIDs) {
            // Stays null if the lookup throws, and onPostExecute then falls back to an empty map.
            HashMap<String, String> userShopItemIDs = null;
            try {
                userShopItemIDs = mUserShopItemService.getAllByUserId(userIDs[0]);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return userShopItemIDs;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> userShopItemIDs) {
            super.onPostExecute(userShopItemIDs);
            // An empty map is used when the lookup failed, so the adapters always receive a map.
            // Every resume replaces all five adapters with new ones.
            createAdapters(userShopItemIDs != null ? userShopItemIDs : new HashMap<String, String>());
            // Shows whichever tab is selected now. TabLayout selects the first added tab by
            // default, so a first visit opens Food, while a user who switched to Hats (position 2)
            // during loading sees the hat adapter.
            showCategory(mTabLayout.getSelectedTabPosition());
        }
    }
}

/*
 * Screen shown after the pet has died, offering three ways back: spending 2000 points, exercising
 * through RoadmapActivity, or buying the "shovel" in-app item through the Play billing service
 * bound in onResume. GetUserTask loads the user into mUser, and GetUserAndUpdatePetUserTask later
 * reads and changes that same object to raise pet health and deduct points. A successful purchase
 * returns through onActivityResult, which runs the update task with price 0. The service field is
 * filled only once the billing connection completes. mIsNavigated decides whether onPause stops
 * the background music.
 */
package tep.android.unity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class DiedShopActivity extends ActionBarActivity {

    /**
     * Product id used both to look up the price when the billing service connects and to request
     * the buy intent.
     */
    private static final String ID = "shovel";
    @Bind(R.id.died_shop_coin_button) Button mCoinButton;
    @Bind(R.id.died_shop_exercise_button) Button mExerciseButton;
    @Bind(R.id.points_text) TextView mPointsText;
    @Bind(R.id.dead_title_text) TextView mTitleText;
    @Bind(R.id.points_image) ImageView mPointsImage;
    @Bind(R.id.died_shop_in_app_button) Button mInAppPButton;

    @BindString(R.string.exercise_after_dead_title) String mAliveText;

    /**
     * Stays null until the connection bound in onResume reports it, and goes back to null on
     * disconnect.
     */
    IInAppBillingService service;
    /**
     * Written by GetUserTask on a background thread; the update task does nothing useful until
     * this has been loaded.
     */
    private User mUser;
    private ServiceConnection mConnection;
    /**
     * True only when the user leaves with back or up; onPause then leaves the music running. Reset
     * in onResume.
     */
    private boolean mIsNavigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_died_shop);
        ButterKnife.bind(this);
        // Flurry is initialised here, before onStart opens its session.
        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(DiedShopActivity.this)
                        .title("Do you want to buy shovel for 2000 coins?")
                        .positiveText("Yes")
                        .negativeText("Not now")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);

                                // Passes 2000 as the price; the task deducts it only when the user
                                // has at least that many points.
                                new GetUserAndUpdatePetUserTask()
                                        .execute(2000);
                            }
                        }).show();
            }
        });

        mExerciseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent roadMap = new Intent(DiedShopActivity.this, RoadmapActivity.class);
                startActivity(roadMap);
            }
        });

        mInAppPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("InApp purchase button click"));
                consumeProducts();
                // Owned items are consumed first, then a new purchase is started for the same
                // product id.
                buyItem();
            }
        });

        // Loads the user off the main thread; the point count and its icon appear in the task's
        // onPostExecute.
        new GetUserTask().execute();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when the preference was never set, in which case the label reads "min. 1 null".
        String distanceUnit = preferences.getString("prefDistanceUnits", null);
        mExerciseButton.setText("Exercise (min. 1 " + distanceUnit + ")");

        SettingsService settingsService = new SettingsService(this);
        String petName = settingsService.getPetName(this);

        mTitleText.setText(petName + " hasn't survived.");
    }

    // Consumes every owned in-app item so the shovel can be bought again.
    private void consumeProducts() {
        Bundle activeSubs = null;
        try {
            // Billing API version 3, "inapp" items, and a null continuation token, which asks for
            // the first page of owned items.
            activeSubs = service.getPurchases(3, getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            Crashlytics.logException(e);
        }
        // Stays 0 when no bundle came back, so the second toast fires only for a non-zero code
        // from the service; a null bundle shows the first toast only.
        int response = 0;

        if (activeSubs != null) {
            response = activeSubs.getInt("RESPONSE_CODE");
        } else {
            Toast.makeText(this, "Item not found. Please contact with support!",
                    Toast.LENGTH_LONG).show();
        }

        if (response != 0) {
            Toast.makeText(this, "Item not found. Please contact with support!",
                    Toast.LENGTH_LONG).show();
        }

        ArrayList<String> responseList = null;
        if (activeSubs != null) {
            responseList = activeSubs.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        }

        if (responseList != null) {
            for (String thisResponse : responseList) {
                JSONObject object = null;
                try {
                    object = new JSONObject(thisResponse);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }

                String token = null;
                if (object != null) {
                    // Uses "token" when present, else "purchaseToken", else an empty string; token
                    // stays null only when the JSON failed to parse.
                    token = object.optString("token", object.optString("purchaseToken"));
                }

                try {
                    service.consumePurchase(3, getPackageName(), token);
                } catch (RemoteException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private void buyItem() {
        Bundle item = null;
        try {
            // A fresh random UUID is sent as the developer payload on every request.
            item = service.getBuyIntent(3, getPackageName(), ID,
                    "inapp", UUID.randomUUID().toString());
        } catch (RemoteException e) {
            Crashlytics.logException(e);
        }

        if (item != null) {
            PendingIntent intent = item.getParcelable("BUY_INTENT");

            if (intent != null) {
                try {
                    // Request code 1001 is the one onActivityResult checks; the empty Intent and
                    // zero flags add nothing to the fill-in.
                    startIntentSenderForResult(intent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed purchase gets here; a cancelled or failed flow is ignored. Price 0
        // revives the pet without touching points, but it still needs both the user and the pet to
        // load.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            new GetUserAndUpdatePetUserTask().execute(0);

            // Shown at once, before the background update has finished or even succeeded.
            Toast.makeText(this, mAliveText, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsNavigated = false;

        Intent svc = new Intent(this, BackgroundMusicService.class);
        startService(svc);

        // A new connection object is created on each resume; onDestroy unbinds whichever one this
        // field holds at that point.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DiedShopActivity.this.service = IInAppBillingService.Stub.asInterface(service);

                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(ID);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = null;
                try {
                    // Asks for the details of the single shovel id so the button can show its
                    // store price.
                    skuDetails = DiedShopActivity.this.service.getSkuDetails(3,
                            getPackageName(), "inapp", querySkus);
                } catch (RemoteException e) {
                    Crashlytics.logException(e);
                }

                int response = 0;
                // With no bundle, response stays 0 but responseList stays null, so the label keeps
                // its layout text.
                if (skuDetails != null) {
                    response = skuDetails.getInt("RESPONSE_CODE");
                }

                if (response == 0) {
                    ArrayList<String> responseList = null;
                    if (skuDetails != null) {
                        responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    }

                    if (responseList != null) {
                        for (String thisResponse : responseList) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(thisResponse);
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                            }

                            String sku = null;
                            try {
                                if (object != null) {
                                    // The "price" field is the store's formatted price string;
                                    // each entry overwrites the label, so the last one wins.
                                    sku = object.getString("price");
                                }

                                mInAppPButton.setText("Buy Spade for " + sku);
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Opening RoadmapActivity or the purchase screen does not set the flag, so the music stops
        // in those cases too.
        if (!mIsNavigated) {
            Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("DiedShopActivity", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding is skipped whenever service is null, which includes after a disconnect.
        if (service != null) {
            unbindService(mConnection);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onPause runs after this method returns, so it already sees the flag as true.
        mIsNavigated = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            mIsNavigated = true;
            // The up arrow finishes like back, and the item is still handed to super.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private class GetUserTask extends AsyncTask<Void, Void, Void> {
        /**
         * Left empty when no user is found, which clears the points text.
         */
        String points = "";

        @Override
        protected Void doInBackground(Void... params) {
            SettingsService settingsService = new SettingsService(DiedShopActivity.this);
            String userID = settingsService.getLastUserEmail();

            try {
                UserService userService = new UserServiceImpl(DiedShopActivity.this);
                // The user is looked up by the last stored email, the same key the update task
                // uses for the pet.
                mUser = userService.getByIdLocalAsync(userID);

                if (mUser != null) {
                    points = String.valueOf(mUser.getPoints());
                }
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The icon is made visible even when the points text is empty.
            mPointsImage.setVisibility(View.VISIBLE);
            mPointsText.setText(points);
        }
    }

    private class GetUserAndUpdatePetUserTask extends AsyncTask<Integer, Void, Boolean> {
        int price = 0;
        /**
         * Default message shown for any failure other than too few points.
         */
        String message = "Something went wrong.";

        @Override
        protected Boolean doInBackground(Integer... params) {

            // Every caller passes exactly one price: 2000 for coins, 0 after a purchase.
            price = params[0];

            SettingsService settingsService = new SettingsService(DiedShopActivity.this);
            String userID = settingsService.getLastUserEmail();

            PetService petService = null;
            UserService userService = null;
            try {
                petService = new PetServiceImpl(DiedShopActivity.this);
                userService = new UserServiceImpl(DiedShopActivity.this);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            Pet pet = null;

            // If either service failed to construct, pet stays null and the task returns false
            // with the default message.
            if (petService != null && userService != null) {
                try {
                    pet = petService.getByUserIdLocalAsync(userID);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            // Depends on GetUserTask having already filled mUser; until then this returns false.
            if (mUser != null && pet != null) {
                if (mUser.getPoints() >= price) {
                    // Example: health 0, points 2500, price 2000 gives health 10 and points 500;
                    // with price 0 the points stay the same.
                    pet.setHealth((int) (pet.getHealth() + 10.0f));
                    mUser.setPoints(mUser.getPoints() - price);

                    try {
                        // The pet is saved before the user; an exception from either save is
                        // logged and the task falls through to false.
                        petService.updateLocalAsync(pet);
                        userService.updateLocalAsync(mUser);
                        return true;
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    message = "You don't have enough points";
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isPetUpdated) {
            super.onPostExecute(isPetUpdated);

            // On success the dead flag is cleared and the screen closes; otherwise the message is
            // shown as a toast.
            if (isPetUpdated) {
                SettingsService settingsService = new SettingsService(DiedShopActivity.this);
                settingsService.setIsPetDead(false);
                finish();
            } else {
                Toast.makeText(DiedShopActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}

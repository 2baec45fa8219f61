/*
 * Shows the shop's food catalogue in a RecyclerView and runs a purchase when a card is tapped. A
 * tap sets mIsBuying and starts GetUserTask, which loads the stored user. If the user's points
 * cover the price, GetAndUpdatePet raises the pet's health, capped at 100, and may recolour the
 * pet. If that succeeds, UpdateUserTask deducts the price and refreshes the activity's points text
 * and heart image. Each task's onPostExecute starts the next, and they pass data through the
 * shared fields mUser, mPet and mIsBuying. Messages appear in a Snackbar on the hosting
 * ShopActivityV2, so the context must be that activity.
 */
package tep.android.unity.models.shop;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutionException;

import tep.android.unity.R;
import tep.android.unity.ShopActivityV2;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.ImageChooser;
import tep.android.unity.utils.RandomSnackTextGenerator;
import tep.android.unity.utils.UnityHelper;

public class FoodAdapter extends RecyclerView.Adapter<FoodAdapter.ViewHolder> {

    /**
     * Name of the shared preferences file that the constructor reads the last signed-in email
     * from.
     */
    private static final String PREFS_NAME = "Tep";

    private int rowLayout;
    private Context mContext;
    private Food[] mFoods;

    /**
     * Written on GetUserTask's background thread and read later by GetAndUpdatePet.onPostExecute
     * to decide whether points get charged; may be null.
     */
    private User mUser;
    /**
     * Assigned only after a pet's health has been saved, so it can still hold the pet from an
     * earlier purchase.
     */
    private Pet mPet;
    /** True while a purchase's task chain runs; taps are ignored until it ends. */
    private boolean mIsBuying;

    /**
     * Email used both as the user id and as the pet owner's id; it is an empty string when nothing
     * was stored.
     */
    private String mUserID;

    /**
     * Both services stay null if their construction throws one of the exceptions caught in the
     * constructor.
     */
    private UserService mUserService;
    private PetService mPetService;

    public FoodAdapter(int layoutId, Context context) {
        rowLayout = layoutId;
        mContext = context;
        // Rows map one to one onto FoodManager's shared array, with no filtering.
        mFoods = FoodManager.getInstance().getFoods();
        try {
            mUserService = new UserServiceImpl(mContext);
            mPetService = new PetServiceImpl(mContext);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
        mUserID = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("lastUserEmail", "");
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Food food = mFoods[position];
        holder.mFoodTitle.setText(food.name);
        holder.mFoodPrice.setText(Integer.toString(food.price));
        Glide
                .with(mContext)
                .load(food.getImageResourceId(mContext))
                .into(holder.mFoodImage);
        Glide
                .with(mContext)
                .load(ImageChooser.getHeartImageByHealthSop(food.health))
                .into(holder.mFoodHearthImage);
    }

    @Override
    public int getItemCount() {
        return mFoods.length;
    }

    /**
     * First step of a purchase: it loads the user and checks the price against the user's points.
     */
    private class GetUserTask extends AsyncTask<SelectedPosition, Void, User> {

        private SelectedPosition selectedPosition;

        @Override
        protected User doInBackground(SelectedPosition... params) {
            // Keeps the selection so that onPostExecute can compare the food's price with the
            // user's points.
            selectedPosition = params[0];
            User result = null;
            try {
                result = mUserService.getByIdLocalAsync(mUserID);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            mUser = result;
            return result;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            // The flag stays set only when the chain goes on; every early exit clears it so the
            // next tap is accepted. For example, 30 points against a price of 40 gives false and
            // shows the not-enough-points message.
            mIsBuying = user != null && user.getPoints() >= selectedPosition.food.price;
            if (user != null) {
                if (user.getPoints() >= selectedPosition.food.price) {
                   new GetAndUpdatePet().execute(selectedPosition);
                } else {
                    showSnack("You don't have enough points for that :( ");
                }
            } else {
                showSnack("Something went wrong :(");
            }
        }
    }

    /**
     * Second step: it feeds the pet or recolours it, and reports through the result whether the
     * user should be charged.
     */
    private class GetAndUpdatePet extends AsyncTask<SelectedPosition, Void, Boolean> {

        private SelectedPosition selectedPosition;
        private String message;

        @Override
        protected Boolean doInBackground(SelectedPosition... params) {
            selectedPosition = params[0];
            boolean result = false;
            Pet pet = null;
            try {
                // The pet is looked up by the same email that was used for the user.
                pet = mPetService.getByUserIdLocalAsync(mUserID);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            if (pet != null) {
                if (pet.getHealth() < 100) {
                    // Example: health 50 and food health 30 stores 80, while health 70 and food
                    // health 40 would make 110, so 100 is stored instead.
                    if (pet.getHealth() + selectedPosition.food.health <= 100) {
                        pet.setHealth((int) (pet.getHealth() + selectedPosition.food.health));
                    } else {
                        pet.setHealth(100);
                    }
                    try {
                        mPetService.updateLocalAsync(pet);
                        mPet = pet;
                        result = true;
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                    // The colour is applied even if saving the health failed; foods with an empty
                    // colour string keep the pet's colour.
                    if (!selectedPosition.food.color.isEmpty()) {
                        colorizePet();
                        message = "Thx, I needed a change";
                    } else {
                        message = RandomSnackTextGenerator.getRandomFoodDrinkText() + " - " + pet.getPetName();
                    }
                } else {
                    // At full health, a food with a colour still counts as a success, so the user
                    // is charged. A plain food leaves the result false and costs nothing.
                    if (!selectedPosition.food.color.isEmpty()) {
                        colorizePet();
                        message = "Thx, I needed a change";
                        result = true;
                    } else {
                        message = "I'm not hungry at all - " + pet.getPetName();
                    }
                }
            } else {
                // A missing pet ends the chain without a charge.
                message = "Something went wrong :(";
            }
            return result;
        }

        /**
         * Saves the colour through SettingsService and sends it to the Unity object "GOD_object"
         * as "SetcolorHex". It is called from doInBackground, so it runs on the background thread.
         */
        private void colorizePet() {
            SettingsService settingsService = new SettingsService(mContext);
            settingsService.setPetColor(selectedPosition.food.color);
            UnityPlayer.UnitySendMessage("GOD_object", "SetcolorHex", selectedPosition.food.color);
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            // The flag stays set only when UpdateUserTask is about to run, because that task
            // clears it when it finishes.
            mIsBuying = isUpdated && mUser != null;

            showSnack(message);

            if (isUpdated) {
                if (mUser != null) {
                    new UpdateUserTask().execute(mUser);
                }
                // On the full-health colour path, mPet was not assigned by this task, so it holds
                // an earlier purchase's pet or null.
                if (mPet != null) {
                    UnityHelper unityHelper = new UnityHelper();
                    // Hands the pet's current health, cast to int, to UnityHelper.
                    unityHelper.setAllData(mContext,(int)mPet.getHealth());

                }
            }
        }

        /**
         * Nested inside GetAndUpdatePet so that it can read that task's selectedPosition for the
         * price.
         */
        private class UpdateUserTask extends AsyncTask<User, Void, Boolean> {

            User user;

            @Override
            protected Boolean doInBackground(User... params) {
                user = params[0];
                boolean result = false;
                // Example: 120 points and a price of 40 store 80. GetUserTask had already checked
                // that the points covered the price.
                user.setPoints(user.getPoints() - selectedPosition.food.price);
                try {
                    mUserService.updateLocalAsync(user);
                    result = true;
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean isUpdated) {
                super.onPostExecute(isUpdated);
                // Cleared whatever the outcome, which ends the purchase and allows new taps.
                mIsBuying = false;
                if (isUpdated) {
                    ((ShopActivityV2) mContext).mUser = user;
                    TextView textView = (TextView)((ShopActivityV2) mContext).findViewById(R.id.points_text);
                    textView.setText(Integer.toString(user.getPoints()));
                    if (mPet != null) {
                        ImageView imageView = (ImageView) ((ShopActivityV2) mContext).findViewById(R.id.hearth_image);
                        // The header heart is chosen from the pet's health by
                        // getHearthImageByHealth.
                        Glide
                                .with(mContext)
                                .load(ImageChooser.getHearthImageByHealth((int) mPet.getHealth()))
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    }
                } else {
                    showSnack("Something went wrong :(");
                }
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mFoodTitle;
        public TextView mFoodPrice;
        public ImageView mFoodImage;
        public ImageView mFoodHearthImage;
        public CardView mContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mFoodTitle = (TextView) itemView.findViewById(R.id.food_name_text);
            mFoodPrice = (TextView) itemView.findViewById(R.id.food_price_text);
            mFoodImage = (ImageView) itemView.findViewById(R.id.food_image);
            mFoodHearthImage = (ImageView) itemView.findViewById(R.id.food_hearth_image);
            mContainer = (CardView) itemView.findViewById(R.id.card_view_first);

            // The whole card is the tap target.
            mContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter position indexes mFoods directly.
            int position = getPosition();
            final Food food = mFoods[position];
            // Taps made while a purchase chain is running are dropped.
            if (mIsBuying)
                return;
            mIsBuying = true;
            SelectedPosition selectedPosition = new SelectedPosition();
            selectedPosition.food = food;
            selectedPosition.position = position;
            new GetUserTask().execute(selectedPosition);
        }
    }

    /**
     * Casts the context to ShopActivityV2 and needs its coordinator_layout view to exist.
     */
    private void showSnack(String text) {
        Snackbar.make(((ShopActivityV2) mContext).findViewById(R.id.coordinator_layout),
                text, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Carries the tapped food and its row index from one task to the next.
     */
    protected static class SelectedPosition {
        public Food food;
        public int position;
    }

}

/*
 * Lists the drink catalogue and sells drinks that heal the user's pet. A tap stores the drink's
 * price and health in adapter fields and starts a chain of three tasks. GetUserTask loads the user
 * and checks points, GetAndUpdatePet raises the pet's health and saves it, and UpdateUserTask
 * deducts the price and refreshes the shop's points and heart views. mIsBuying blocks new taps
 * from the tap until the chain ends or stops early. The context must be a ShopActivityV2.
 */
package tep.android.unity.models.shop;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.concurrent.ExecutionException;

import tep.android.unity.R;
import tep.android.unity.ShopActivityV2;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.ImageChooser;
import tep.android.unity.utils.RandomSnackTextGenerator;
import tep.android.unity.utils.UnityHelper;

public class DrinkAdapter extends RecyclerView.Adapter<DrinkAdapter.ViewHolder> {
    private Drink mDrinks[];
    private int rowLayout;
    private Context mContext;
    /**
     * Name of the shared preferences file read on each tap to get the current user's id under the
     * key "lastUserEmail".
     */
    private static final String PREFS_NAME = "Tep";
    /**
     * Both services are built once in the constructor; if that fails, the exception is only logged
     * and they stay null.
     */
    private UserService mUserService;
    private PetService mPetService;
    /**
     * mPrice and mHealth hold the tapped drink and are shared by the whole task chain; taps are
     * ignored while mIsBuying says a chain runs.
     */
    private int mPrice;
    private int mHealth;
    private boolean mIsBuying;
    /**
     * Pet saved by GetAndUpdatePet, read afterwards for the heart image and the Unity update.
     */
    private Pet mPet;

    public DrinkAdapter(int rowLayout, Context context) {
        this.rowLayout = rowLayout;
        this.mContext = context;
        this.mDrinks = DrinkManager.getInstance().getDrinks();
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
    }

    @Override
    public DrinkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);
        ViewHolder vh = new ViewHolder(v);


        return vh;
    }

    @Override
    public void onBindViewHolder(DrinkAdapter.ViewHolder holder, int position) {
        final Drink drink = mDrinks[position];
        holder.mDrinkTitle.setText(drink.name);
        holder.mDrinkPrice.setText(Integer.toString(drink.price));
        // This heart image is chosen from the drink's health value, not the pet's.
        Glide.with(mContext).load( drink.getImageResourceId(mContext)).into(holder.mDrinkImage);
        Glide.with(mContext).load(ImageChooser.getHeartImageByHealthSop(drink.health)).into(holder.mDrinkHearthImage);
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read before the guard, but nothing starts unless no purchase is
                // running.
                SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String userID = settings.getString("lastUserEmail", "");
                if (mIsBuying)
                    return;
                // Set before the task starts, so a second tap during the chain returns early; each
                // later step either clears it or keeps it true while passing on.
                mIsBuying = true;
                mPrice = drink.price;
                // The following tasks read these values on background threads, and the guard above
                // keeps them fixed for the whole chain.
                mHealth = drink.health;
                new GetUserTask().execute(userID);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDrinks.length;
    }

    protected void showSnack(String text){
        Snackbar.make(((ShopActivityV2)mContext).findViewById(R.id.coordinator_layout), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Static, because the click listener is attached per bind in onBindViewHolder rather than in
     * the holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mDrinkTitle;
        public TextView mDrinkPrice;
        public ImageView mDrinkImage;
        public ImageView mDrinkHearthImage;
        public CardView mContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mDrinkTitle = (TextView) itemView.findViewById(R.id.drink_name_text);
            mDrinkPrice = (TextView) itemView.findViewById(R.id.drinks_price_text);
            mDrinkImage = (ImageView) itemView.findViewById(R.id.drink_image);
            mDrinkHearthImage = (ImageView) itemView.findViewById(R.id.drink_hearth_image);
            mContainer = (CardView) itemView.findViewById(R.id.card_view_first);
        }
    }

    /**
     * First step: loads the user by id from local storage on a background thread, returning null
     * on failure after logging.
     */
    private class GetUserTask extends AsyncTask<String, Void, User> {

        @Override
        protected User doInBackground(String... params) {
            String userID = params[0];
            User result = null;
            try {
                result = mUserService.getByIdLocalAsync(userID);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            // Stays true only when the chain continues; a missing user or too few points ends the
            // purchase here and frees taps.
            mIsBuying = user != null && user.getPoints() >= mPrice;

            if (user != null) {
                // Equal counts as enough: 60 points buys Fuzzy buzz at 60.
                if (user.getPoints() >= mPrice) {
                    new GetAndUpdatePet().execute(user);
                } else
                    showSnack("You don't have enough points for that :( ");
            } else {
                showSnack("Something went wrong :(");
            }
        }
    }

    /**
     * Last step: subtracts mPrice from the user's points and saves locally. It then updates the
     * activity's user and points label and, if a pet was saved, the heart image.
     */
    private class UpdateUserTask extends AsyncTask<User, Void, Boolean> {

        User user;

        @Override
        protected Boolean doInBackground(User... params) {
            user = params[0];
            boolean result = false;
            // This is the same user object that was checked against mPrice in GetUserTask, so 200
            // points minus 60 leaves 140.
            user.setPoints(user.getPoints() - mPrice);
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
            // Cleared whatever the outcome, ending the purchase chain.
            mIsBuying = false;
            if(isUpdated) {
                ((ShopActivityV2) mContext).mUser = user;
                TextView textView = (TextView) ((ShopActivityV2) mContext).findViewById(R.id.points_text);
                textView.setText(Integer.toString(user.getPoints()));



                if (mPet != null) {
                    ImageView imageView = (ImageView) ((ShopActivityV2) mContext).findViewById(R.id.hearth_image);
                    Glide.with(mContext).load(ImageChooser.getHearthImageByHealth((int)mPet.getHealth())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                }
            }else{
                showSnack("Something went wrong :(");
            }


        }
    }
    /**
     * Middle step: loads the user's pet, adds the drink's health capped at 100, saves it and
     * builds the snack text. It returns true only when the pet was updated, so a full-health pet
     * costs no points.
     */
    private class GetAndUpdatePet extends AsyncTask<User, Void, Boolean> {
        User user = null;
        String message = "";

        @Override
        protected Boolean doInBackground(User... params) {
            user = params[0];
            Pet pet = null;
            boolean result = false;
            try {
                pet = mPetService.getByUserIdLocalAsync(user.getID());
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            if (pet != null) {
                // A pet at 100 or more is not fed: the message says it is not hungry, and the
                // result stays false.
                if (pet.getHealth() < 100) {
                    // Capping example: health 85 plus Fuzzy buzz's 30 is 115, so 100 is stored; 60
                    // plus 30 stores 90.
                    if ((pet.getHealth() + mHealth) <= 100) {
                        pet.setHealth((int) (pet.getHealth() + mHealth));
                    } else {
                        pet.setHealth(100);
                    }
                    try {
                        mPetService.updateLocalAsync(pet);
                        // mPet is set only after a successful save, and the later steps rely on
                        // that when reading its health.
                        mPet = pet;
                        result = true;
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                    message = result ? RandomSnackTextGenerator.getRandomFoodDrinkText() + " - " + pet.getPetName() : "Something went wrong :(";

                } else {
                    message = "I'm not hungry at all - " + pet.getPetName();
                }
            } else {
                message = "Something went wrong :(";
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            // True keeps taps blocked until UpdateUserTask finishes; false ends the purchase
            // without charging.
            mIsBuying = isUpdated;
            // The message is shown whether or not feeding succeeded.
            showSnack(message);

            if(isUpdated) {
                // Charging happens only after the pet was saved; the Unity data is then updated
                // with the pet's new health.
                new UpdateUserTask().execute(user);
                UnityHelper unityHelper = new UnityHelper();
                unityHelper.setAllData(mContext, (int) mPet.getHealth());
            }
        }
    }
}

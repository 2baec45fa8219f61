/*
 * Lists footwear in a RecyclerView so the user can buy a pair or put one on. The constructor
 * builds mListForView from the shared catalogue: items the user owns become free and visible, and
 * any other hidden item is dropped. Tapping an owned item or the undress entry opens a dialog that
 * saves the choice and sends it to Unity. Tapping an unowned item opens a buy dialog that runs
 * InsertUserShopItemTask, which records ownership if the user has enough coins. UpdateUserTask
 * then deducts the price, marks the row purchased and opens the wear dialog.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import tep.android.unity.R;
import tep.android.unity.ShopActivityV2;
import tep.android.unity.models.User;
import tep.android.unity.models.UserShopItem;
import tep.android.unity.service.UserService;
import tep.android.unity.service.UserShopItemService;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserShopItemServiceImpl;
import tep.android.unity.utils.RandomSnackTextGenerator;

public class FootwearAdapter extends RecyclerView.Adapter<FootwearAdapter.ViewHolder> {

    private int rowLayout;
    private Context mContext;
    private Footwear[] mFootwears;
    /**
     * The rows actually shown; every adapter position indexes this list, not mFootwears.
     */
    private ArrayList<Footwear> mListForView = new ArrayList<>();
    /**
     * Keys are upper-cased imageNames, the same form InsertUserShopItemTask stores as the shop
     * item id.
     */
    private HashMap<String, String> mUserShopItemIDs;

    public FootwearAdapter(HashMap<String, String> userShopIDs, int layoutId, Context context) {
        rowLayout = layoutId;
        mContext = context;
        mFootwears = FootwearManager.getmInstance().getFootwears();
        mUserShopItemIDs = userShopIDs;
        createArrayForView();
    }

    /**
     * Changes the shared catalogue objects in place, so a zero price or a cleared hidden flag
     * lasts for later adapters in the same process. Example: a map holding "PIRATEBOOT" makes the
     * hidden pirateboot entry visible at price 0.
     */
    private void createArrayForView() {
        for (Footwear footwear : mFootwears) {
            if (mUserShopItemIDs.containsKey(footwear.imageName.toUpperCase())) {
                footwear.price = 0;
                footwear.isHidden = false;
                mListForView.add(footwear);
            } else {
                if (!footwear.isHidden) {
                    mListForView.add(footwear);
                }
            }
        }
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
        Footwear footwear = mListForView.get(position);
        // A price of 0 marks an owned item or the undress entry, and the entry named "undress"
        // gets its own label.
        if (footwear.price == 0) {
            if (footwear.name.equals("undress")) {
                holder.mFootwearPrice.setText("Undress");
            } else {
                holder.mFootwearPrice.setText("Purchased");
            }

            // INVISIBLE rather than GONE, so the row keeps its layout space.
            holder.mFootwearCoinImage.setVisibility(View.INVISIBLE);
        } else {
            holder.mFootwearPrice.setText(Integer.toString(footwear.price));
            holder.mFootwearCoinImage.setVisibility(View.VISIBLE);
        }
        Glide
                .with(mContext)
                .load(footwear.getImageResourceId(mContext))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mFootwearImage);
    }

    private void showAlertForSet(final SelectedPosition selectedPosition) {
        new MaterialDialog.Builder(mContext)
                .title("Do you want to change your footwear?")
                .content("")
                .positiveText("Yes")
                .negativeText("Not now")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        SettingsService settingsService = new SettingsService(mContext);
                        // Undressing stores an empty footwear name and sends an empty string to
                        // Unity's "Set_Shoes".
                        if ("undress".equals(selectedPosition.footwear.name)) {
                            settingsService.setFootwearName("");
                            UnityPlayer.UnitySendMessage("GOD_object", "Set_Shoes", "");
                            showSnack("Thx, Simple is better");
                        } else {
                            // The imageName is both the stored setting and the value that Unity
                            // receives.
                            settingsService.setFootwearName(selectedPosition.footwear.imageName);
                            UnityPlayer.UnitySendMessage("GOD_object", "Set_Shoes", selectedPosition.footwear.imageName);
                            showSnack(RandomSnackTextGenerator.getRandomFootwearText());
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showAlertForBuy(final SelectedPosition selectedPosition) {
        new MaterialDialog.Builder(mContext)
                .title("Do you want to buy this?")
                .content("")
                .positiveText("Yes")
                .negativeText("Not now")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Only a confirmed dialog starts the purchase chain.
                        new InsertUserShopItemTask().execute(selectedPosition);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    protected void showSnack(String text) {
        Snackbar.make(((ShopActivityV2) mContext).findViewById(R.id.coordinator_layout),
                text, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public int getItemCount() {
        return mListForView.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView mContainer;
        public TextView mFootwearPrice;
        public ImageView mFootwearImage;
        public ImageView mFootwearCoinImage;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (CardView) itemView.findViewById(R.id.card_view_first);
            mFootwearPrice = (TextView) itemView.findViewById(R.id.footwear_price_text);
            mFootwearImage = (ImageView) itemView.findViewById(R.id.footwear_image);
            mFootwearCoinImage = (ImageView) itemView.findViewById(R.id.footwear_coin_image);

            mContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position indexes mListForView, the filtered list.
            int position = getPosition();
            Footwear footwear = mListForView.get(position);
            SelectedPosition selectedPosition = new SelectedPosition();
            selectedPosition.footwear = footwear;
            selectedPosition.position = position;

            // The undress entry is checked by imageName first. Its price is 0, so it would also
            // match the next branch.
            if (footwear.imageName.equals("boot_undress")) {
                showAlertForSet(selectedPosition);
            } else if (footwear.price == 0) {
                showAlertForSet(selectedPosition);
            } else {
                showAlertForBuy(selectedPosition);
            }
        }
    }

    private class InsertUserShopItemTask extends AsyncTask<SelectedPosition, Void, Boolean> {

        SelectedPosition selectedPosition;
        /**
         * Shown for any failure, including a missing user, and replaced only when the user lacks
         * the coins.
         */
        String message = "Something happened :(";

        @Override
        protected Boolean doInBackground(SelectedPosition... params) {
            selectedPosition = params[0];
            boolean isInserted = false;

            // Services are built in each task instead of being kept in fields, and they stay null
            // if their construction throws.
            SettingsService settingsService = new SettingsService(mContext);
            UserShopItemService userShopItemService = null;
            UserService userService = null;
            try {
                userShopItemService = new UserShopItemServiceImpl(mContext);
                userService = new UserServiceImpl(mContext);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            User user = null;
            if (userService != null) {
                try {
                    // The user is found by the last email that SettingsService holds.
                    user = userService.getByIdLocalAsync(settingsService.getLastUserEmail());
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }
            if (user != null) {
                // Example: 400 coins and a price of 350 inserts the item, while 300 coins against
                // a price of 500 sets the not-enough-coins message.
                if (user.getPoints() >= selectedPosition.footwear.price) {
                    UserShopItem userShopItem = new UserShopItem();
                    // The id is the upper-cased imageName, for example "SPACEBOOT", which matches
                    // the key that createArrayForView looks for.
                    userShopItem.setShopItemID(selectedPosition.footwear.imageName.toUpperCase());
                    userShopItem.setUserID(settingsService.getLastUserEmail());
                    try {
                        userShopItemService.addLocalAsync(userShopItem);
                        isInserted = true;
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    message = "You don't have enough coins. Do more workouts, to earn some!";
                }
            }
            return isInserted;
        }

        @Override
        protected void onPostExecute(Boolean isInserted) {
            super.onPostExecute(isInserted);
            if (isInserted) {
                // Coins are deducted only after ownership was recorded.
                new UpdateUserTask().execute(selectedPosition);
            } else {
                showSnack(message);
            }
        }
    }

    /**
     * Loads the user again instead of reusing the one from InsertUserShopItemTask, then charges
     * that user.
     */
    private class UpdateUserTask extends AsyncTask<SelectedPosition, Void, Void> {

        SelectedPosition selectedPosition;

        User user = null;

        @Override
        protected Void doInBackground(SelectedPosition... params) {
            selectedPosition = params[0];
            UserService userService = null;
            try {
                userService = new UserServiceImpl(mContext);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }
            if (userService != null) {
                try {
                    user = userService.getByIdLocalAsync(new SettingsService(mContext).getLastUserEmail());
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }
            if (user != null) {
                // The balance is clamped at zero: 200 points and a price of 350 give 0, and 400
                // points give 50.
                if (user.getPoints() - selectedPosition.footwear.price < 0) {
                    user.setPoints(0);
                } else {
                    user.setPoints(user.getPoints() - selectedPosition.footwear.price);
                }
            }

            // Saves only when both the service and the user were obtained.
            if (userService != null && user != null) {
                try {
                    userService.updateLocalAsync(user);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (user != null) {
                ((ShopActivityV2) mContext).mUser = user;
                TextView textView = (TextView) ((ShopActivityV2) mContext).findViewById(R.id.points_text);
                textView.setText(Integer.toString(user.getPoints()));
            }
            // Runs even when the user could not be loaded, because ownership is already recorded.
            // Setting the price to 0 on the shared object makes the row bind as "Purchased" after
            // notifyDataSetChanged, and the user is then offered the new pair to wear.
            Footwear footwear = mListForView.get(selectedPosition.position);
            footwear.price = 0;
            mListForView.set(selectedPosition.position, footwear);
            FootwearAdapter.this.notifyDataSetChanged();
            showAlertForSet(selectedPosition);
        }
    }

    /**
     * Carries the tapped footwear and its row index into the dialogs and tasks.
     */
    private static class SelectedPosition {
        public Footwear footwear;
        public int position;
    }
}

/*
 * Feeds a RecyclerView with the shop's hats and runs the buy-or-wear flow when a card is tapped.
 * The shown list is built once from HatManager's shared array and a map of item ids the user owns,
 * and owned hats are marked free and unhidden. Tapping a free hat asks to wear it, which saves the
 * choice in settings and tells the Unity scene. Tapping a priced hat asks to buy it, which runs
 * InsertUserShopItemTask and then UpdateUserTask in the background before offering to wear it. The
 * Context must be a ShopActivityV2, since the snackbars, the points label and the user field are
 * reached through it.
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

public class HatAdapter extends RecyclerView.Adapter<HatAdapter.ViewHolder> {

    /**
     * Same array object HatManager holds, so edits made here to a Hat change it for every other
     * reader of that array.
     */
    private Hat[] mHats;
    /**
     * Hats actually shown, in catalogue order; indexes here are the adapter positions used by
     * clicks and by both tasks.
     */
    private ArrayList<Hat> mListForView = new ArrayList<>();
    private int rowLayout;
    private Context mContext;
    /**
     * Keys are upper-cased image names of owned items; only the keys are read here.
     */
    private HashMap<String,String> mUserShopItemIDs;

    public HatAdapter(HashMap<String,String> userShopIDs, int rowLayout, Context context) {
        this.rowLayout = rowLayout;
        this.mContext = context;
        mHats = HatManager.getmInstance().getHats();
        mUserShopItemIDs = userShopIDs;

        createArrayForView();
    }

    private void createArrayForView() {
        // Owned hats are forced to price 0 and made visible, so hidden hats such as spacehelmet
        // appear only once owned; unowned hidden hats are skipped. Example: owning "CAP_03" turns
        // cap_03 from 300 to 0, and its card then reads Purchased.
        for (Hat hat : mHats) {
            if (mUserShopItemIDs.containsKey(hat.imageName.toUpperCase())) {
                hat.price = 0;
                hat.isHidden = false;
                mListForView.add(hat);
            } else if(!hat.isHidden){
                mListForView.add(hat);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Hat hat = mListForView.get(position);
        // Price 0 marks an owned or free hat: the undress entry reads Undress, the others read
        // Purchased, and the coin icon is hidden but keeps its space in the layout.
        if(hat.price == 0){
            if(hat.name.equals("undress")){
                holder.mHatPrice.setText("Undress");
            }
            else{
                holder.mHatPrice.setText("Purchased");
            }
            holder.mHatCoinImage.setVisibility(View.INVISIBLE);
        }
        else{
            holder.mHatPrice.setText(Integer.toString(hat.price));
            holder.mHatCoinImage.setVisibility(View.VISIBLE);
        }

        // Glide loads the drawable by the resource id from getImageResourceId and caches the
        // result on disk.
        Glide.with(mContext)
                .load(hat.getImageResourceId(mContext))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mHatImage);
    }


    /**
     * Asks to wear the chosen hat; on Yes it stores the image name, or an empty name for undress,
     * in settings and sends the same value to the Unity object GOD_object through Set_Hat, then
     * shows a snackbar.
     */
    private void showAlertForSet(final SelectedPosition selectedPosition){
        new MaterialDialog.Builder(mContext)
                .title("Do you want to change your hat?")
                .content("")
                .positiveText("Yes")
                .negativeText("Not now")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        SettingsService settingsService = new SettingsService(mContext);
                        if("undress".equals(selectedPosition.hat.name)){
                            settingsService.setHatName("");
                            UnityPlayer.UnitySendMessage("GOD_object", "Set_Hat", "");
                            showSnack("Thx, Simple is better");
                        }
                        else{
                            settingsService.setHatName(selectedPosition.hat.imageName);
                            UnityPlayer.UnitySendMessage("GOD_object", "Set_Hat", selectedPosition.hat.imageName);
                            showSnack(RandomSnackTextGenerator.getRandomHatText());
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

    /**
     * Asks to confirm a purchase; on Yes it starts InsertUserShopItemTask, whose success leads to
     * UpdateUserTask and then back to showAlertForSet.
     */
    private void showAlertForBuy(final SelectedPosition selectedPosition){
        new MaterialDialog.Builder(mContext)
                .title("Do you want to buy this?")
                .content("")
                .positiveText("Yes")
                .negativeText("Not now")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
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

    /**
     * Casts mContext to ShopActivityV2 to find the coordinator layout, so any other Context type
     * throws ClassCastException here.
     */
    protected void showSnack(String text) {
        Snackbar snackbar = Snackbar
                .make(((ShopActivityV2)mContext).findViewById(R.id.coordinator_layout), text, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public int getItemCount() {
        return mListForView.size();
    }

    /**
     * Binds one card's views and handles taps on the whole card through onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView mContainer;
        public TextView mHatPrice;
        public ImageView mHatImage;
        public ImageView mHatCoinImage;

        public ViewHolder(View itemView) {
            super(itemView);

            mContainer = (CardView) itemView.findViewById(R.id.card_view_first);
            mHatPrice = (TextView) itemView.findViewById(R.id.hat_price_text);
            mHatImage = (ImageView) itemView.findViewById(R.id.hat_image);
            mHatCoinImage = (ImageView) itemView.findViewById(R.id.hat_coin_image);
            mContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the holder's current position to pick the tapped hat from mListForView.
            int position = getPosition();
            Hat hat = mListForView.get(position);

            SelectedPosition selectedPosition = new SelectedPosition();
            selectedPosition.hat = hat;
            selectedPosition.position = position;

            // The undress card and any price-0 hat lead to the wear dialog; any hat that still has
            // a price leads to the buy dialog.
            if(hat.imageName.equals("cap_undress")){
                showAlertForSet(selectedPosition);
            }
            else if (hat.price == 0){
                showAlertForSet(selectedPosition);
            }
            else{
                showAlertForBuy(selectedPosition);
            }
        }
    }

    /**
     * Runs after a successful insert: it deducts the hat price from the locally stored user found
     * by the last email in settings and saves that user, then on the UI thread refreshes the
     * screen and offers to wear the hat.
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

            // Each later step runs only when the object before it exists; a failed service or user
            // lookup leaves user null and skips the deduction and the save.
            if(userService != null) {
                try {
                    SettingsService settingsService = new SettingsService(mContext);
                    user = userService.getByIdLocalAsync(settingsService.getLastUserEmail());
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            if(user != null){
                // Points never drop below 0: 150 points and a 200 price give 0, while 500 points
                // and a 300 price give 200.
                if(user.getPoints() - selectedPosition.hat.price < 0){
                    user.setPoints(0);
                }
                else{
                    user.setPoints(user.getPoints() - selectedPosition.hat.price);
                }
            }

            if(userService != null && user != null) {
                try {
                    userService.updateLocalAsync(user);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            return  null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The activity's mUser and the points label change only when a user was loaded, but
            // the hat below is marked bought either way.
            if (user != null) {
                ((ShopActivityV2)mContext).mUser = user;

                TextView pointsText = (TextView) ((ShopActivityV2)mContext).findViewById(R.id.points_text);
                pointsText.setText(Integer.toString(user.getPoints()));
            }

            // Setting price 0 makes the rebound card read Purchased and sends later taps to the
            // wear dialog; this is the shared Hat object, so HatManager's array sees the change
            // too.
            Hat hat = mListForView.get(selectedPosition.position);
            hat.price = 0;
            mListForView.set(selectedPosition.position,hat);
            notifyDataSetChanged();
            showAlertForSet(selectedPosition);
        }
    }

    /**
     * Records the purchase: it loads the current user, checks the balance, and adds a UserShopItem
     * keyed by the upper-cased image name and the user's email to the local store. It returns true
     * only when that add finishes without an exception.
     */
    private class InsertUserShopItemTask extends AsyncTask<SelectedPosition, Void, Boolean> {
        SelectedPosition selectedPosition;
        /**
         * Shown when the insert fails; only a failed balance check replaces this text.
         */
        String message = "Something happened :(";
        @Override
        protected Boolean doInBackground(SelectedPosition... params) {
            selectedPosition = params[0];
            boolean isInserted = false;
            UserShopItemService userShopItemService = null;
            UserService userService = null;
            SettingsService settingsService = new SettingsService(mContext);
            User user = null;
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


            if(userService != null) {
                try {
                    user = userService.getByIdLocalAsync(settingsService.getLastUserEmail());
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            if(user != null){
                // The balance must cover the full price: 250 points against a 300 price sets the
                // coins message and returns false.
                if(user.getPoints() >= selectedPosition.hat.price){
                    UserShopItem userShopItem = new UserShopItem();
                    // Upper-casing matches the key form createArrayForView looks up, so the hat
                    // counts as owned the next time the list is built.
                    userShopItem.setShopItemID(selectedPosition.hat.imageName.toUpperCase());
                    userShopItem.setUserID(settingsService.getLastUserEmail());
                    try {
                        userShopItemService.addLocalAsync(userShopItem);
                        isInserted = true;
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                }
                else{
                    message = "You don't have enough coins. Do more workouts, to earn some!";
                }
            }

            return  isInserted;
        }

        @Override
        protected void onPostExecute(Boolean isInserted) {
            super.onPostExecute(isInserted);
            // Only a successful insert goes on to deduct points; otherwise the message set in
            // doInBackground is shown.
            if(isInserted){
                new UpdateUserTask().execute(selectedPosition);
            }
            else{
                showSnack(message);
            }
        }
    }

    /**
     * Carries the tapped hat and its adapter position from the click through the dialogs and both
     * tasks.
     */
    private static class SelectedPosition{
        public Hat hat;
        public int position;
    }
}

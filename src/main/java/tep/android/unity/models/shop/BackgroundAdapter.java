/*
 * Shows the background catalogue in a RecyclerView and handles buying and applying a background.
 * Tapping a row opens a dialog. An item priced 0 can be applied, which saves its name in settings
 * and tells the Unity player to switch. Any other item goes through InsertUserShopItemTask, which
 * checks the user's points and records ownership, then UpdateUserTask, which deducts the price,
 * refreshes the shop's points label, marks the row purchased and offers to apply it. The context
 * must be a ShopActivityV2, because snackbars and the points update cast it.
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

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    /**
     * Shared catalogue array from BackgroundManager; its elements are the same objects that
     * createArrayForView and the purchase flow modify.
     */
    private Background mBackgrounds[];
    /**
     * Keys are owned shop item ids, compared against the upper-cased imageName, such as "SEATTLE"
     * for Seattle; only the keys are read here.
     */
    private HashMap<String, String> mUserShopItemIDs;
    /**
     * Rows actually shown, in catalogue order; RecyclerView positions index this list, not
     * mBackgrounds.
     */
    private ArrayList<Background> mListForView = new ArrayList<>();
    private int rowLayout;
    private Context mContext;

    public BackgroundAdapter(HashMap<String, String> mUserShopItemIDs, int rowLayout, Context context) {
        this.rowLayout = rowLayout;
        this.mContext = context;
        this.mBackgrounds = BackgroundManager.getmInstance().getBackgrounds();
        this.mUserShopItemIDs = mUserShopItemIDs;
        // Must run after mBackgrounds and mUserShopItemIDs are set, since it reads both to fill
        // the visible list.
        createArrayForView();
    }

    /**
     * Builds the visible list: owned items are shown with price forced to 0 and unhidden, and
     * unowned items are shown only when not hidden. Because the objects come from the shared
     * catalogue, an owned Seattle keeps price 0 for any later reader of that array.
     */
    private void createArrayForView(){
        for(Background background: mBackgrounds){
            // Lookup is by upper-cased imageName, so "piratebay" matches the key "PIRATEBAY".
            if(mUserShopItemIDs.containsKey(background.imageName.toUpperCase())){
                // Price 0 is the only ownership marker used later: it drives the "Purchased" label
                // and makes a tap offer to apply rather than buy.
                background.price = 0;
                background.isHidden = false;
                this.mListForView.add(background);
            }else{
                // An item that is hidden and not owned, as PirateBay is by default, is left out
                // entirely.
                if(!background.isHidden) {
                    this.mListForView.add(background);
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
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Background background = mListForView.get(position);
        holder.mBackgroundTitle.setText(background.name);
        // Free catalogue entries such as Cloudy also reach this branch, so they read "Purchased"
        // without any ownership record.
        if(background.price == 0){
            holder.mBackgroundPrice.setText("Purchased");
            holder.mBackgroundCoinImage.setVisibility(View.INVISIBLE);
        }else {
            holder.mBackgroundPrice.setText(Integer.toString(background.price));
            holder.mBackgroundCoinImage.setVisibility(View.VISIBLE);
        }

        // Loads the drawable id from getImageResourceId; the ALL disk strategy caches both the
        // original and the resized image.
        Glide.with(mContext).load(background.getImageResourceId(mContext))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mBackgroundImage);


    }

    @Override
    public int getItemCount() {
        return mListForView.size();
    }



    /**
     * Confirms applying a background. On Yes it stores the upper-cased name as the chosen
     * background, sends it to the Unity object "GOD_object" through ChangeBackground, and shows a
     * random confirmation snack. On No it only closes the dialog.
     */
    private void showAlertForSet(final SelectedPosition selectedPosition){
        new MaterialDialog.Builder(mContext)
                .title("Do you want to change the background?")
                .content("")
                .positiveText("Yes")
                .negativeText("Not now")
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        SettingsService settingsService = new SettingsService(mContext);
                        settingsService.setBackgroundName(selectedPosition.background.imageName.toUpperCase());
                        // The Unity side receives the same upper-cased id that was just saved, for
                        // example "URBAN".
                        UnityPlayer.UnitySendMessage("GOD_object", "ChangeBackground", selectedPosition.background.imageName.toUpperCase());
                        showSnack(RandomSnackTextGenerator.getRandomBackgroundText(selectedPosition.background.name));
                    }
                })
                .show();
    }

    /**
     * Confirms a purchase. On Yes it starts InsertUserShopItemTask, whose success leads to
     * UpdateUserTask and then back to showAlertForSet.
     */
    private void showAlertForBuy(final SelectedPosition selectedPosition){
        new MaterialDialog.Builder(mContext)
                .title("Do you want to buy " + selectedPosition.background.name + "?")
                .content("")
                .positiveText("Yes")
                .negativeText("Not now")
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        //add to UserShopItems
                        new InsertUserShopItemTask().execute(selectedPosition);
                    }
                })
                .show();
    }
    /**
     * Finds the coordinator layout in the hosting activity, so the constructor's context has to be
     * a ShopActivityV2 containing that view.
     */
    protected void showSnack(String text){
        Snackbar.make(((ShopActivityV2)mContext).findViewById(R.id.coordinator_layout), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Holds one row's views and handles taps on its card, choosing between the apply and buy
     * dialogs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView mContainer;
        public TextView mBackgroundTitle;
        public TextView mBackgroundPrice;
        public ImageView mBackgroundImage;
        public ImageView mBackgroundCoinImage;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (CardView) itemView.findViewById(R.id.card_view_first);
            mBackgroundTitle = (TextView) itemView.findViewById(R.id.background_name_text);
            mBackgroundPrice = (TextView) itemView.findViewById(R.id.background_price_text);
            mBackgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
            mBackgroundCoinImage = (ImageView) itemView.findViewById(R.id.background_coin_image);

            // The holder itself listens, so the tapped row is resolved at click time from its
            // position rather than bound per row.
            mContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position is read at tap time and carried in SelectedPosition, because UpdateUserTask
            // later writes back to mListForView at that same index.
            final int position = getPosition();
            final Background background = mListForView.get(position);
            final SelectedPosition selectedPosition = new SelectedPosition();

            selectedPosition.background = background;
            selectedPosition.position = position;
            // Same price-0 test as in binding: owned or free items go to apply, everything else to
            // buy.
            if(background.price == 0){
                showAlertForSet(selectedPosition);
            }else{
                showAlertForBuy(selectedPosition);

            }


        }


    }


    /**
     * Carries the tapped Background together with its list index through the dialogs and both
     * tasks.
     */
    private static class SelectedPosition {
        public Background background;
        public int position;
    }


    /**
     * Background step that records ownership. It returns true only when the user was found, had at
     * least the price in points, and the UserShopItem was added locally; otherwise message
     * explains the failure to onPostExecute.
     */
    private class InsertUserShopItemTask extends AsyncTask<SelectedPosition, Void, Boolean> {

        SelectedPosition selectedPosition;
        /**
         * Default text shown when no user was loaded or the insert failed; it is replaced only in
         * the not-enough-coins case.
         */
        String message = "Something happened :(";

        @Override
        protected Boolean doInBackground(SelectedPosition... params) {
            boolean isInserted = false;
            selectedPosition = params[0];
            SettingsService settingsService = new SettingsService(mContext);
            UserShopItemService userShopItemService = null;
            UserService userService = null;
            // Construction failures are logged and leave the services null, which the later null
            // checks turn into a plain failure.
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
            if(userService != null) {
                try {
                    user = userService.getByIdLocalAsync(settingsService.getLastUserEmail());
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }
            if(user != null) {
                // Equal counts as enough: 1000 points buys Seattle at 1000.
                if (user.getPoints() >= selectedPosition.background.price) {
                    UserShopItem userShopItem = new UserShopItem();
                    // The stored id is the upper-cased imageName, the same form that
                    // createArrayForView looks up in mUserShopItemIDs.
                    userShopItem.setShopItemID(selectedPosition.background.imageName.toUpperCase());
                    // The last user email from settings serves both as the user lookup id and as
                    // the item's user id.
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
            // Points are deducted only after ownership was recorded, in a second task that reloads
            // the user.
            if(isInserted){
                new UpdateUserTask().execute(selectedPosition);
            }else{
                showSnack(message);
            }
        }
    }

    /**
     * Reloads the user, subtracts the item price and saves locally. Then, on the UI thread, it
     * refreshes the points label, marks the row purchased and offers to apply it.
     */
    private class UpdateUserTask extends AsyncTask<SelectedPosition, Void, Void> {

        SelectedPosition selectedPosition;
        /**
         * Kept as a field so onPostExecute can show the updated points after doInBackground
         * finishes.
         */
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
            if(user != null) {
                // The result is floored at 0: a user with 400 points charged 500 ends at 0 rather
                // than -100.
                if(user.getPoints() - selectedPosition.background.price < 0){
                    user.setPoints(0);
                }else{
                    user.setPoints(user.getPoints() - selectedPosition.background.price);
                }

            }

            // Saves only when both the service and the user were obtained; otherwise the stored
            // points stay unchanged.
            if(userService != null && user != null) {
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
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            // The activity's cached user and the points_text label are replaced only when a user
            // was loaded, but the row below is marked purchased either way.
            if (user != null) {
                ((ShopActivityV2) mContext).mUser = user;
                TextView textView = (TextView) ((ShopActivityV2) mContext).findViewById(R.id.points_text);
                textView.setText(Integer.toString(user.getPoints()));
            }

            // Setting price to 0 on the shared object flips the row to "Purchased" and makes later
            // taps offer applying; notifyDataSetChanged then rebinds every row.
            Background background = mListForView.get(selectedPosition.position);
            background.price = 0;
            mListForView.set(selectedPosition.position, background);
            notifyDataSetChanged();
            // Ends the purchase by offering to apply the newly bought background right away.
            showAlertForSet(selectedPosition);

        }
    }
}

/*
 * Screen that shows how far a user has come toward three referral milestones and lets them share
 * an invite link together with an image. Each resume builds the user service and loads the user
 * stored under the last saved email on a background task, which fills mUser and sets the three
 * checkmarks. Tapping share depends on that load having finished: a user who already has a
 * referral id goes straight to ShareImageTask, which writes the image to external storage and
 * opens a share chooser. Otherwise UpdateUserTask first creates and saves an id, then starts
 * ShareImageTask. mIsNavigated decides whether pausing stops the background music service.
 */
package tep.android.unity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import net.steamcrafted.loadtoast.LoadToast;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.models.User;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class InviteActivity extends AppCompatActivity {

    /**
     * Name of the preferences file from which the last user's email is read.
     */
    private static final String PREFS_NAME = "Tep";
    /**
     * Set in onCreate; ShareImageTask writes referral.jpg under this directory and builds its
     * share uri from the same path.
     */
    private String extStorageDirectory;
    private String mLastUserEmail;
    private UserService mUserService;
    private User mUser;
    private LoadToast mToast;
    /**
     * True only when the screen is left by back or the toolbar up arrow, so onPause keeps the
     * music running; onResume clears it.
     */
    private boolean mIsNavigated = false;

    @Bind(R.id.share_button) Button mInvite;
    @Bind(R.id.invite_check_first) ImageView mFirstImage;
    @Bind(R.id.invite_check_third) ImageView mThirdImage;
    @Bind(R.id.invite_check_fifth) ImageView mFifthImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // Must follow setContentView so the four bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        initializeFlurry();


        extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when no email was stored; then onResume starts no lookup, mUser stays null and
        // every tap shows the busy message.
        mLastUserEmail = settings.getString("lastUserEmail", null);

        mInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logInvite(new InviteEvent());
                // mUser is set only by GetUserTask's onPostExecute, so a tap before that finishes,
                // or after a failed lookup, takes the else branch.
                if (mUser != null) {
                    // A new toast is made on each tap; ShareImageTask or UpdateUserTask later ends
                    // it with success or error.
                    mToast = new LoadToast(InviteActivity.this);
                    mToast.setText("Generating ID");
                    mToast.show();
                    // A stored id is reused as is; only a user without one gets a new id, saved
                    // before sharing.
                    if (mUser.getmReferralLink() != null) {
                        new ShareImageTask().execute();
                    } else {
                        new UpdateUserTask().execute();
                    }
                } else {
                    Snackbar.make(findViewById(R.id.container), "Database is busy, try again later.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that a later pause that is not caused by back or up stops the music.
        mIsNavigated = false;
        Intent svc = new Intent(this, BackgroundMusicService.class);
        startService(svc);
        try {
            // Rebuilt on every resume; if the constructor throws any of the three exceptions the
            // field keeps its earlier value, null on the first resume, and the tasks then skip
            // their service calls.
            mUserService = new UserServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
        // The user is reloaded on each resume, so the checkmarks reflect the latest locally stored
        // referral count.
        if (mLastUserEmail != null) {
            new GetUserTask().execute(mLastUserEmail);
        }
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("InviteActivity", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause caused by back or up, where the flag was set first, leaves the music playing.
        // Any other pause, such as the app going to the background, stops the service, and
        // onResume starts it again.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar up arrow is handled here; other items fall through to the superclass.
        if (id == android.R.id.home) {
            mIsNavigated = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the bundled referral drawable to a file, then opens the share chooser on the main
     * thread.
     */
    private class ShareImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The drawable is decoded again on every share, and the file is overwritten each time.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.referral);
            File file = new File(extStorageDirectory, "referral.jpg");
            FileOutputStream outStream = null;
            try {
                // If the file cannot be opened, outStream stays null, nothing is written, and
                // onPostExecute still offers the share with the same uri.
                outStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Crashlytics.logException(e);
            }
            if (outStream != null) {
                // JPEG at quality 90 on the 0 to 100 scale.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                try {
                    outStream.flush();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
                try {
                    outStream.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ends the toast made by the tap that started this task.
            mToast.success();
            showIntent();
        }

        private void showIntent() {
            // The invite text ends with the user's referral id, so each user shares a link
            // carrying their own id.
            String mShareBody = "http://invite.example/join?uid=" + mUser.getmReferralLink();
            String filename = extStorageDirectory + "/referral.jpg";
            Uri imageUri = Uri.fromFile(new File(filename));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the image uri passed as the stream extra.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, mShareBody);
            shareIntent.setType("image/*");
            // A chooser makes the user pick the target app on each share, with the given title.
            Intent chooser = Intent.createChooser(shareIntent, "Invite your friends via");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        }
    }

    // Gives the user a new referral id and saves it before sharing
    private class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when mUserService is null or either save throws; only a run with no
            // exception through both saves returns true.
            boolean isUpdated = false;
            // The id is set on mUser before the save and cleared again when the save fails, so the
            // next tap makes a new one instead of sharing an id the backend never stored.
            mUser.setmReferralLink(UUID.randomUUID().toString());
            try {
                if (mUserService != null) {
                    // The remote save runs first; if it throws, the local save is skipped and the
                    // id is cleared in onPostExecute.
                    mUserService.updateRemoteAsync(mUser);
                    mUserService.updateLocalAsync(mUser);
                    isUpdated = true;
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return isUpdated;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            // Sharing starts only after both saves succeeded, so the shared id matches the stored
            // one.
            if (isUpdated) {
                new ShareImageTask().execute();
            } else {
                mUser.setmReferralLink(null);
                mToast.error();
                Snackbar.make(findViewById(R.id.container), "Something happened :(", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private class GetUserTask extends AsyncTask<String, Void, User> {

        @Override
        protected User doInBackground(String... params) {
            // The last user's email from onResume, used as the lookup id.
            String id = params[0];
            User user = null;
            try {
                if (mUserService != null) {
                    // Reads the local store only; a missing service or a thrown exception leaves
                    // user null.
                    user = mUserService.getByIdLocalAsync(id);
                }
            } catch (ExecutionException | InterruptedException e) {
                Crashlytics.logException(e);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            View container = findViewById(R.id.container);
            if (user != null) {
                mUser = user;
                // Milestones at 1, 3 and 5 referrals. For example, a count of 4 fails the tests
                // for less than 1 and less than 3 and passes the test for less than 5, so the
                // first and third marks are set and the fifth stays blank. A count of 0 leaves all
                // three blank, and 5 or more marks all three.
                if (mUser.getmReferralCount() < 1) {
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.ic_checkbox_blank_circle_outline_grey600_48dp)
                            .into(mFirstImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.ic_checkbox_blank_circle_outline_grey600_48dp)
                            .into(mThirdImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.ic_checkbox_blank_circle_outline_grey600_48dp)
                            .into(mFifthImage);
                } else if (mUser.getmReferralCount() < 3) {
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.checkbox_marked_circle_outline)
                            .into(mFirstImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.ic_checkbox_blank_circle_outline_grey600_48dp)
                            .into(mThirdImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.ic_checkbox_blank_circle_outline_grey600_48dp)
                            .into(mFifthImage);
                } else if (mUser.getmReferralCount() < 5) {
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.checkbox_marked_circle_outline)
                            .into(mFirstImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.checkbox_marked_circle_outline)
                            .into(mThirdImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.ic_checkbox_blank_circle_outline_grey600_48dp)
                            .into(mFifthImage);
                } else {
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.checkbox_marked_circle_outline)
                            .into(mFirstImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.checkbox_marked_circle_outline)
                            .into(mThirdImage);
                    Glide.with(InviteActivity.this)
                            .load(R.drawable.checkbox_marked_circle_outline)
                            .into(mFifthImage);
                }
            } else {
                // A failed lookup leaves mUser as it was, so on a first load taps keep showing the
                // busy message.
                Snackbar.make(container, "Can't find user :(", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}

package tep.android.unity.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import tep.android.unity.R;
import tep.android.unity.models.Pet;
import tep.android.unity.service.PetService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;

/**
 * Plays looping background music chosen by the pet's health, fading the volume in on start and out
 * on destroy.
 */
public class BackgroundMusicService extends Service {

    MediaPlayer player;
    private Timer mFadeInTimer;
    private boolean mIsDestroyed;
    private int mVolume;
    private boolean mIsAudioOn;
    private String mLastUserEmail;
    private PetService mPetService;
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MAX = 1;
    private static final float FLOAT_VOLUME_MIN = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SettingsService s = new SettingsService(this);
        mLastUserEmail = s.getLastUserEmail();
        // Music only starts when this setting is on and a last user email is stored.
        mIsAudioOn = s.getIsMusicOn(this);

        try {
            mPetService = new PetServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Playback is skipped while another app is already playing audio, so this service never plays
     * over it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Create player if audio is on and other audio is not playing in the phone
        if(!audioManager.isMusicActive()){
            if(mIsAudioOn && !TextUtils.isEmpty(mLastUserEmail) && mPetService != null) {
                new GetPetTask().execute();
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed; the checks above
        // run again on restart.
        return START_STICKY;
    }

    /**
     * Fades out over 300 ms instead of stopping at once; the player is stopped and released by the
     * fade timer. A pet lookup still running creates no player afterwards.
     */
    public void onDestroy() {
        mIsDestroyed = true;
        if (player != null) {
            pause(300);
        }
    }

    /**
     * Call to play audio resource with a MediaPlayer
     * and a fade time.
     *
     * @param fadeInMillis The time, in milli-seconds, in which to
     * fade from silent to the ceiling volume
     */
    public void play(int fadeInMillis) {
        // A positive fade starts from silence and steps up; zero or negative jumps straight to
        // full volume with no timer.
        if(fadeInMillis>0) {
            mVolume = INT_VOLUME_MIN;
        } else {
            mVolume = INT_VOLUME_MAX;
        }

        // Applies the starting level before start() so the first audible frame is not at the
        // player's previous volume.
        updateVolume(0);

        if (!player.isPlaying()) {
            player.start();
        }

        if(fadeInMillis>0) {
            // A daemon timer, so a fade in progress does not keep the process alive on its own.
            final Timer timer = new Timer(true);
            mFadeInTimer = timer;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(1);
                    if (mVolume == INT_VOLUME_MAX) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            // The fade always takes 100 steps of one unit each, e.g. 300 ms gives a 3 ms period.
            // Anything under 100 ms divides to 0, which schedule() rejects, so it is raised to 1
            // ms.
            int delay = fadeInMillis / INT_VOLUME_MAX;
            if (delay == 0) {
                delay = 1;
            }

            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Call to stop and release the MediaPlayer
     * while fading the volume from full level to silent.
     *
     * @param fadeOutMillis The time, in milli-seconds, in which
     * to fade from full volume to silent.
     */
    public void pause(int fadeOutMillis) {
        // Mirrors play(): a positive fade starts at full volume and steps down to silence; a fade-in
        // still running is cancelled first.
        if (mFadeInTimer != null) {
            mFadeInTimer.cancel();
        }
        if(fadeOutMillis>0) {
            mVolume = INT_VOLUME_MAX;
        } else {
            mVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        if(fadeOutMillis>0) {
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(-1);
                    // Only at silence is the player stopped and released, then the timer cancels
                    // itself.
                    if (mVolume == INT_VOLUME_MIN) {
                        //Stop playback
                        if (player.isPlaying()) {
                            player.stop();
                            player.release();
                        }

                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            int delay = fadeOutMillis / INT_VOLUME_MAX;
            if (delay == 0) {
                delay = 1;
            }

            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Change the volume level by the given increment
     * ensuring to keep it between VOLUME_MIN and VOLUME_MAX
     * inclusive.
     *
     * This will also set the volume on the MediaPlayer.
     *
     * @param direction The increment or decrement for the
     * volume level. This can be a positive or negative integer
     * of any value.
     */
    private void updateVolume(int direction){
        // Clamps the integer level to 0..100 before mapping, so any step size is accepted.
        mVolume += direction;

        if(mVolume<INT_VOLUME_MIN) {
            mVolume = INT_VOLUME_MIN;
        } else if (mVolume>INT_VOLUME_MAX) {
            mVolume = INT_VOLUME_MAX;
        }

        // Logarithmic curve so the fade sounds even to the ear: 0 maps to 1 - log(100)/log(100) =
        // 0, 50 maps to about 0.15, and 100 gives log(0) = -infinity and so +infinity.
        float fVolume = FLOAT_VOLUME_MAX - (float)Math.log(INT_VOLUME_MAX - mVolume) / (float)Math.log(INT_VOLUME_MAX);

        // This clamp turns the +infinity at level 100 into exactly 1.
        if(fVolume<FLOAT_VOLUME_MIN) {
            fVolume = FLOAT_VOLUME_MIN;
        } else if (fVolume>FLOAT_VOLUME_MAX) {
            fVolume = FLOAT_VOLUME_MAX;
        }

        player.setVolume(fVolume, fVolume);

    }

    /**
     * Loads the last user's pet off the main thread, then picks and starts the track on the main
     * thread.
     */
    private class GetPetTask extends AsyncTask<Void, Void, Pet> {

        @Override
        protected Pet doInBackground(Void... voids) {

            Pet pet = null;
            try {
                pet = mPetService.getByUserIdLocalAsync(mLastUserEmail);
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

            if(pet != null && !mIsDestroyed) {

                // A health above 50 selects the happy track; 50 or less selects the sick one.
                if(pet.getHealth()>50F) {
                    player = MediaPlayer.create(BackgroundMusicService.this, R.raw.happy);
                    player.setLooping(true);
                    player.setVolume(100, 100);
                } else {
                    player = MediaPlayer.create(BackgroundMusicService.this, R.raw.sick);
                    player.setLooping(true);
                    player.setVolume(100, 100);
                }

                // Starts with a 300 ms fade-in, i.e. 100 steps of 3 ms.
                play(300);

            }

        }
    }

}

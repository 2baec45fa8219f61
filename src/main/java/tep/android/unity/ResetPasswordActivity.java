/*
 * Lets a user ask for a temporary password by email. The activity hosts one EmailAddressFragment
 * and rebuilds the UserService on every resume; the fragment reads that service through
 * getActivity(). A button tap hides the button behind a progress wheel and checks connectivity. It
 * then runs two background tasks in turn: the first asks the UserService whether the address is
 * registered, and only on true does the second send an HTTP GET to the mail endpoint. The button
 * comes back only on the failure paths; the send path ends by opening WelcomeActivity.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;
import tep.android.unity.utils.InternetConnection;

public class ResetPasswordActivity extends AppCompatActivity  {

  /**
   * Built in onResume and read on a background thread by IsUserRegisteredWithEmailTask. It stays
   * null if the first construction throws, and a failed rebuild keeps the previous instance.
   */
  private UserService mUserService;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password);

    // Initialised here so Flurry is set up before onStart opens a session.
    initializeFlurry();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Added only on first creation: after a recreation the fragment manager restores the existing
    // fragment, and adding another would put a second copy in the container.
    if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
          .add(R.id.container, new EmailAddressFragment())
          .commit();
    }
  }

  @Override
  protected void onResume() {
      super.onResume();

      // Each of the three checked failures is only logged, so the screen stays usable and a later
      // lookup treats the address as not registered.
      try {
          mUserService = new UserServiceImpl(this);
      } catch (InterruptedException e) {
          Crashlytics.logException(e);
      } catch (ExecutionException e) {
          Crashlytics.logException(e);
      } catch (MobileServiceLocalStoreException e) {
          Crashlytics.logException(e);
      }
  }

  private void initializeFlurry() {
    FlurryAgent.setLogEnabled(true);
    FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Paired with onEndSession in onStop, so each visible period is one session.
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    GoogleAnalyticsBuilder.sendActivity("ResetPasswordPage", this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    FlurryAgent.onEndSession(this);
  }

  /**
   * The fragment where the user can enter his/her email address to get a temporary password
   */
  public static class EmailAddressFragment extends Fragment {

    private Button mInsertEmail;
    private ProgressWheel mPrgLoading;

    public EmailAddressFragment() {
    }
      @Override
      public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_address, container, false);

        final EditText emailAddressText = (EditText) rootView.findViewById(R.id.email_text);
        mInsertEmail = (Button) rootView.findViewById(R.id.insert_email_button);
        mPrgLoading = (ProgressWheel) rootView.findViewById(R.id.prgLoading);

        mInsertEmail.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Hiding the button first means a second tap cannot start a parallel lookup while this
            // one runs, since an invisible view gets no clicks.
            startProgressAnimationAndHideButton();

            String emailAddress = emailAddressText.getText().toString();

            // Without a connection no task starts and the button is put back at once.
            boolean isConnectedToInternet = InternetConnection.isConnected(getActivity());
            if (isConnectedToInternet) {
              checkIsEmailRegisteredWithEmail(emailAddress);
            } else {
              hideProgressAnimationAndShowButton();
              Toast.makeText(getActivity(), "Please turn on your internet connection.", Toast.LENGTH_LONG)
                      .show();
            }
          }
        });

        return rootView;
      }

    private void checkIsEmailRegisteredWithEmail(String email) {
      // Starts the first of the two chained tasks; its onPostExecute decides whether the send task
      // runs.
      new IsUserRegisteredWithEmailTask().execute(email);
    }

    private void startProgressAnimationAndHideButton() {
      mInsertEmail.setVisibility(View.INVISIBLE);
      mPrgLoading.setVisibility(View.VISIBLE);
    }

    private void hideProgressAnimationAndShowButton() {
      mInsertEmail.setVisibility(View.VISIBLE);
      mPrgLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the password to the user based on the email address
     */
    private void sendTemporaryPassword(String email) {
        new SendEmailTask().execute(email);
    }

    /**
     * A Background task that sends an email to the given address.
     * It requires one param that will be the email that will be sent to.
     */
    private class SendEmailTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String ... emails) {
          HttpClient httpClient = new DefaultHttpClient();
          boolean isSentWasOkay = false;

          try {
            HttpGet emailRequest = new HttpGet("http://passwordhelp.example/PasswordChange/sendmail?tomail="
                    + URLEncoder.encode(emails[0], "UTF-8"));
            // Only status 200 counts as sent; any other status, or an exception caught below,
            // leaves the result false.
            isSentWasOkay = httpClient.execute(emailRequest).getStatusLine().getStatusCode() == 200;
          } catch (ClientProtocolException e) {
            Crashlytics.logException(e);
          } catch (IOException e) {
            Crashlytics.logException(e);
          } finally {
            // Shut down in finally so the client's connections are released on every path,
            // including failures.
            httpClient.getConnectionManager().shutdown();
          }

          return isSentWasOkay;
        }

        @Override
        protected void onPostExecute(Boolean isSentWasOkay) {
            super.onPostExecute(isSentWasOkay);
            // The fragment may be detached by the time the request finishes, and without an
            // activity there is no context for a toast or intent.
            if (getActivity() == null) {
              return;
            }

            if (isSentWasOkay) {
              Toast.makeText(getActivity(), "Help is on the way. Check your emails. :)", Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getActivity(), "Something happened. :(", Toast.LENGTH_LONG).show();
            }

            // WelcomeActivity is opened whether or not the send succeeded.
            Intent loginActivity = new Intent(getActivity(), WelcomeActivity.class);
            startActivity(loginActivity);
        }

    }

    private class IsUserRegisteredWithEmailTask extends AsyncTask<String, Void, Boolean> {

      /**
       * Saved on the background thread so onPostExecute, run on the main thread by the same task
       * instance, can pass the address on to the send task.
       */
      String mEmail;

      @Override
      protected Boolean doInBackground(String... params) {
        boolean isUserRegisteredWithEmail = false;
        mEmail = params[0];
        ResetPasswordActivity resetPasswordActivity = (ResetPasswordActivity) getActivity();
        try {
          // A null service is treated as not registered.
          if (resetPasswordActivity.mUserService != null)
            isUserRegisteredWithEmail = resetPasswordActivity.mUserService.isUserRegisteredWithEmal(mEmail);
        } catch (ExecutionException e) {
          Crashlytics.logException(e);
        } catch (InterruptedException e) {
          Crashlytics.logException(e);
        }

        return isUserRegisteredWithEmail;
      }

      @Override
      protected void onPostExecute(Boolean isUserRegisteredWithEmail) {
        super.onPostExecute(isUserRegisteredWithEmail);

        // A registered address chains straight into the send task, and the progress wheel keeps
        // showing until that task navigates away. The other branch restores the button only while
        // the fragment is attached.
        if (isUserRegisteredWithEmail) {

          // then send email
          sendTemporaryPassword(mEmail);

        } else if (getActivity() != null) {
          hideProgressAnimationAndShowButton();
          Toast.makeText(getActivity(), "Something happened. :(", Toast.LENGTH_LONG).show();
        }
      }
    }
  }

}

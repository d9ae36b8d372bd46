/*
 * Runs every server call of the login screen in AsyncTasks. addListenerOnButton wires the buttons:
 * AttemptLogin gets a null Facebook id for typed credentials, or the user id from a successful
 * Facebook login, and AttemptRecuperaPassword asks for a lost password. Each task reads the fields
 * in onPreExecute on the UI thread, calls the shared LoginController in doInBackground, and
 * reports in onPostExecute. The Facebook button reports back only because onActivityResult
 * forwards results to callbackManager, which is created before its callback is registered.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyberex.R;
import com.cyberex.controllers.LoginController;
import com.cyberex.model.DaGame;
import com.cyberex.model.InfoResult;
import com.cyberex.model.LoginResultGame;
import com.cyberex.utils.DatiSessione;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

/**
 * Login screen: username and password, or Facebook. A successful login stores the session, so the
 * next start logs in by itself, and opens MainActivity. It also recovers a password and opens
 * the registration screen.
 */
public class LoginActivity extends Activity {

    private EditText editUsername;
    private EditText editPassword;
    private EditText editEmail;
    private Button loginButton;
    private Button recuperaButton;
    private Button registratiButton;
    private LoginButton facebookButton;
    private LoginController controller;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised and the callback manager made before the layout holding the
        // Facebook LoginButton is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);

        editUsername = findViewById(R.id.username);
        editPassword = findViewById(R.id.password);
        editEmail = findViewById(R.id.mail);
        loginButton = findViewById(R.id.btnLogin);
        // A null transformation shows the button text as written, without the default all-caps
        // styling.
        loginButton.setTransformationMethod(null);
        recuperaButton = findViewById(R.id.btnRecuperaPassword);
        recuperaButton.setTransformationMethod(null);
        registratiButton = findViewById(R.id.btnRegistrati);
        registratiButton.setTransformationMethod(null);
        facebookButton = findViewById(R.id.btnFacebook);
        // One controller serves both tasks.
        controller = new LoginController();
        addListenerOnButton();
    }

    /**
     * Listener per i pulsanti
     */
    public void addListenerOnButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Facebook id makes AttemptLogin use the typed username and password.
                new AttemptLogin(null).execute();
            }
        });

        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook user id selects the Facebook path; the typed fields are still sent
                // along with it.
                new AttemptLogin(loginResult.getAccessToken().getUserId()).execute();
            }

            // Cancel and error are ignored, so the user sees no message for them.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        recuperaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AttemptRecuperaPassword().execute();
            }
        });

        registratiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing here means Back from the registration screen doesn't return to this
                // one.
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callback registered above would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs in with the typed username and password, or with the Facebook id when one is given.
     * On success the session keys that SplashScreenActivity reads are stored.
     */
    class AttemptLogin extends AsyncTask<String, String, String> {
        /**
         * Null selects the password login; any other value selects checkFacebookId.
         */
        private final String facebookId;
        private String username;
        private String password;
        private String email;
        private ProgressDialog pDialog;
        /**
         * Set by doInBackground when the call throws, read by onPostExecute.
         */
        private boolean problemi;
        private LoginResultGame result;

        public AttemptLogin(String facebookId) {
            this.facebookId = facebookId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
            username = editUsername.getText().toString();
            password = editPassword.getText().toString();
            email = editEmail.getText().toString();

            // Only password logins are checked here; a Facebook login goes ahead even with empty
            // fields.
            if (facebookId == null && "001".equals(controller.checkValori(username, password))) {
                // un valore è mancante
                Toast.makeText(LoginActivity.this, getString(R.string.campiMancanti), Toast.LENGTH_LONG).show();
                // A task cancelled before it runs gets onCancelled instead of onPostExecute, so
                // the dialog, never created on this path, is never dismissed.
                cancel(true);
                return;
            }
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage(getString(R.string.caricamentoMex));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (facebookId == null) {
                    // Any exception from either call leaves result unset and problemi true.
                    result = controller.effettuaLogin(username, password);
                } else {
                    result = controller.checkFacebookId(username, password, email, facebookId, "1");
                }
            } catch (Exception e) {
                // il messaggio viene mostrato in onPostExecute, sul thread UI
                problemi = true;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String v) {
            // The dialog is closed first, whatever the outcome.
            pDialog.dismiss();
            // Without an answer from the server the error code stays null.
            if (problemi || result.getErrorCode() == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
            } else if ("000".equals(result.getErrorCode())) {
                SharedPreferences.Editor editor = getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE).edit();
                // The id and username saved come from DaGame, not from result.
                editor.putString(DatiSessione.KEY_ID, String.valueOf(DaGame.id));
                editor.putString(DatiSessione.KEY_USERNAME, DaGame.username);
                // Only one credential is saved: the password for a password login, the Facebook id
                // otherwise.
                if (facebookId == null) {
                    editor.putString(DatiSessione.KEY_PASSWORD, password);
                } else {
                    editor.putString(DatiSessione.KEY_FACEBOOKID, facebookId);
                }
                // apply writes to disk in the background, but the values are readable from the
                // preferences at once.
                editor.apply();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the login screen, so Back from MainActivity doesn't return to
                // it.
                finish();
            } else {
                // Any other code shows the server's own message.
                Toast.makeText(LoginActivity.this, result.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server to send the password of the typed username and email, and shows its answer.
     */
    class AttemptRecuperaPassword extends AsyncTask<String, String, String> {
        private String username;
        private String email;
        private boolean problemi;
        private InfoResult result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset because the flag is checked after the call.
            problemi = false;
            username = editUsername.getText().toString();
            email = editEmail.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Username and email are sent without any local check; the server decides the
                // answer.
                result = controller.recuperaPassword(username, email);
            } catch (Exception e) {
                problemi = true;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String v) {
            if (problemi) {
                Toast.makeText(LoginActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
            } else {
                // The server's message is shown whether the recovery worked or not.
                Toast.makeText(LoginActivity.this, result.getMsgLogin(), Toast.LENGTH_LONG).show();
            }
        }
    }
}

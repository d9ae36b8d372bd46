/*
 * Shows the signed-in user's profile on a two-page ViewFlipper: one page edits username, email and
 * password, the other links or unlinks a Facebook account, and a logout clears the saved session.
 * onCreate sends the user to SplashScreenActivity when DaGame.id is not positive; otherwise it
 * binds the views, fills them from the InfoUtente passed as the "info" extra and calls
 * addListener. The listeners start three inner AsyncTasks that call ProfiloController off the UI
 * thread and report failures with toasts. State is shared through static DaGame fields (id,
 * facebookId, connesso, username), which the callbacks read and update next to the server calls.
 */
package com.cyberex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cyberex.R;
import com.cyberex.controllers.ProfiloController;
import com.cyberex.model.DaGame;
import com.cyberex.model.InfoUtente;
import com.cyberex.utils.DatiSessione;
import com.cyberex.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProfiloActivity  extends AppCompatActivity {

    /**
     * Index of the flipper page now shown: 0 for the info page and 1 for the connections page, as
     * the label listeners set it. A tap on the label of the page already shown then does nothing,
     * instead of replaying the flip animation.
     */
    private int displayedChild;
    private Button exitButton;
    private ViewFlipper vf;
    private InfoUtente infoUtente;
    private TextView titolo;
    private TextView lblConnessioni;
    private TextView lblProfilo;
    private EditText email;
    private EditText confirmPassword;
    private EditText newPassword;
    private EditText username;
    private Button updateInfo;
    private LoginButton authButton;
    private LoginButton logoutFbButton;
    /**
     * Receives Facebook login results only because onActivityResult forwards every activity result
     * to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView inflates the LoginButtons and before any
        // LoginManager call below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        /*
      Scrivo nel log il keyhash della app
         */
        try {
            // For each signing certificate of the package "com.cyberex", a SHA digest is
            // Base64-encoded and logged at debug level. Both checked exceptions are only printed,
            // so a missing package or digest lets onCreate go on normally.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.cyberex",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Created before addListener, which registers authButton against it.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_profilo);

        // A non-positive DaGame.id means there is no user session. The Facebook session is closed
        // too and the user goes to SplashScreenActivity. The else branch, and with it addListener,
        // does not run, so no view field is bound.
        if (DaGame.id <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(ProfiloActivity.this, SplashScreenActivity.class));
            finish();
        } else {
            titolo = findViewById(R.id.titolo);
            vf = findViewById(R.id.flipperProfilo);
            lblProfilo = findViewById(R.id.lblProfilo);
            lblConnessioni = findViewById(R.id.lblConnessioni);

            vf.setInAnimation(this, R.anim.in_from_left);
            vf.setOutAnimation(this, R.anim.out_to_right);
            // Read once after the animations are set; after that, the label listeners keep it in
            // step.
            displayedChild = vf.getDisplayedChild();

            username = findViewById(R.id.txtProfUsername);
            username.setHint(Html.fromHtml(getString(R.string.username)));
            // Caps the username at 30 characters while it is typed, the same limit the
            // registration form uses.
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(30);
            InputFilter[] arrayFilter = {filter};
            username.setFilters(arrayFilter);

            email = findViewById(R.id.txtProfEmail);
            email.setHint(Html.fromHtml(getString(R.string.mail)));

            updateInfo = findViewById(R.id.btnProfUpdateInfo);
            updateInfo.setText(getString(R.string.profLblBtnAggiornaInfo));
            updateInfo.setTransformationMethod(null);

            // Precondition: the caller passes an InfoUtente under "info", because the next line
            // dereferences it.
            infoUtente = (InfoUtente) getIntent().getSerializableExtra("info");

            username.setText(infoUtente.getUsername());
            // The email is copied only when it is present and is not a single space. A stored " "
            // therefore leaves the field empty, with its hint visible.
            if (infoUtente.getEmail() != null) {
                if (!infoUtente.getEmail().equals(" ")) {
                    email.setText(infoUtente.getEmail());
                }
            }

            String facebookId = DaGame.facebookId;

            authButton = findViewById(R.id.joinFBButton);
            authButton.setHint(Html.fromHtml(getString(R.string.collegamentoFacebook)));
            // Hidden here, then shown or hidden again by the check below, so exactly one of the
            // two Facebook buttons ends up visible.
            authButton.setVisibility(View.GONE);

            logoutFbButton = findViewById(R.id.LogoutButton);
            logoutFbButton.setHint(Html.fromHtml(getString(R.string.com_facebook_loginview_log_out_button)));

            exitButton = findViewById(R.id.btnLogout);
            exitButton.setHint(Html.fromHtml(getString(R.string.profLblLogout)));
            exitButton.setTransformationMethod(null);

            // The account counts as linked only when DaGame.facebookId is non-empty and
            // DaGame.connesso is 1. In that case only the unlink button is offered. For example,
            // facebookId "123" with connesso 0 still shows the link button.
            if(facebookId != null &&  DaGame.connesso == 1
                    && !facebookId.equals("")){
                authButton.setVisibility(View.GONE);
                logoutFbButton.setVisibility(View.VISIBLE);
            }else{
                authButton.setVisibility(View.VISIBLE);
                logoutFbButton.setVisibility(View.GONE);
            }

            newPassword = findViewById(R.id.txtProfUpdatePassword);
            newPassword.setHint(Html.fromHtml(getString(R.string.profLblNuovaPassword)));

            confirmPassword = findViewById(R.id.txtProfConfirmPassword);
            confirmPassword.setHint(Html.fromHtml(getString(R.string.profLblConfermaPassword)));
            // Attached last because the listeners use every field bound above.
            addListener();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back always starts MainActivity and finishes this screen, instead of returning to whatever
     * was below it in the task.
     */
    private void back() {
        startActivity(new Intent(ProfiloActivity.this, MainActivity.class));
        finish();
    }

    private void addListener() {
        // On a successful login, the user id from the access token goes into DaGame.facebookId and
        // AttemptAggiornaFBid sends it to the server. connesso is set to 1 and the buttons swap at
        // once, without waiting for the server; a server failure only produces a toast.
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult != null) {
                    DaGame.facebookId = loginResult.getAccessToken().getUserId();
                    AttemptAggiornaFBid aggiornaFBid = new AttemptAggiornaFBid(DaGame.facebookId);
                    aggiornaFBid.execute();
                    DaGame.connesso = 1;
                    authButton.setVisibility(View.GONE);
                    logoutFbButton.setVisibility(View.VISIBLE);
                }
            }

            // A cancelled or failed login leaves DaGame and both buttons as they were.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

        // Unlinking clears the local link state and the Facebook session straight away and returns
        // to MainActivity. AttemptDeleteFBid runs without a progress dialog because this screen
        // finishes right after starting it.
        logoutFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttemptDeleteFBid deleteFBid = new AttemptDeleteFBid(DaGame.id);
                deleteFBid.execute();
                DaGame.facebookId = null;
                DaGame.connesso = 0;
                LoginManager.getInstance().logOut();
                startActivity(new Intent(ProfiloActivity.this, MainActivity.class));
                // Called right after startActivity so this slide replaces the default transition.
                overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
        });

        // Imposto listener del tasto Log Out
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens a confirmation dialog; the logout itself happens in the confirm
                // button set up by exit.
                exit(getString(R.string.alertAttenzione), getString(R.string.homeLblUscire),
                        R.layout.alert_logout);
            }
        });

        lblProfilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching only when the page differs keeps the title, the flipper and
                // displayedChild in step.
                if (displayedChild != 0) {
                    titolo.setText(Html.fromHtml(getString(R.string.profLblInfo)));
                    vf.setDisplayedChild(0);
                    displayedChild = 0;
                }
            }
        });

        lblConnessioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayedChild != 1) {
                    titolo.setText(Html.fromHtml(getString(R.string.profLblConnessioni)));
                    vf.setDisplayedChild(1);
                    displayedChild = 1;
                }
            }
        });


        // Validation, the progress dialog and the request all live in AttemptAggiornaInfoUtente; a
        // fresh task is needed per tap because an AsyncTask runs only once.
        updateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttemptAggiornaInfoUtente aggiornaUtente = new AttemptAggiornaInfoUtente();
                aggiornaUtente.execute();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers the Facebook login result to the callback registered in
        // addListener.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds an untitled, non-cancelable dialog from layout, which must contain views with ids
     * titolo, messaggio, esci and continua; title and message are rendered as HTML. Inside this
     * method the titolo parameter shadows the field of the same name. Only the two buttons can
     * close the dialog: esci ends the session, continua just dismisses it.
     */
    private void exit(String titolo, String messaggio, int layout) {

        final Dialog d = new Dialog(ProfiloActivity.this);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(layout);
        TextView tv = d.findViewById(R.id.titolo);
        tv.setText(Html.fromHtml(titolo));
        TextView msg = d.findViewById(R.id.messaggio);
        msg.setText(Html.fromHtml(messaggio));
        d.setCancelable(false);
        Button button = d.findViewById(R.id.esci);
        button.setText(Html.fromHtml(getString(R.string.esci)));
        button.setTransformationMethod(null);

        Button close = d.findViewById(R.id.continua);
        close.setText(Html.fromHtml(getString(R.string.annulla)));
        close.setTransformationMethod(null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes in the background; the next screen is started without waiting for
                // the write.
                SharedPreferences settings = getSharedPreferences(
                        DatiSessione.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(DatiSessione.KEY_ID); // will delete ID key
                editor.remove(DatiSessione.KEY_USERNAME); // will delete
                // username key
                editor.remove(DatiSessione.KEY_PASSWORD); // will delete
                // password key
                editor.remove(DatiSessione.KEY_FACEBOOKID);
                // commits your edits
                editor.apply();

                // Closes the Facebook session as well, then replaces this screen with
                // LoginActivity, so back cannot return to the profile.
                LoginManager.getInstance().logOut();
                startActivity(new Intent(ProfiloActivity.this, LoginActivity.class));
                finish();
                d.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }

        });
        d.show();
        Utility.setFullScreen(d, this, 90, 60);
    }

    /*
     * async tasks service network
     */
    class AttemptAggiornaFBid extends AsyncTask<String, String, String> {

        /**
         * Created and shown in onPreExecute and dismissed in onPostExecute, so it spans the whole
         * request.
         */
        private ProgressDialog pDialog;
        private boolean problemi;
        /**
         * Stays false if connettiUtente throws, so onPostExecute reports an error both when the
         * call fails and when it returns false.
         */
        private Boolean result = false;
        private String fb;
        private ProfiloController controller;

        /**
         * fb is the Facebook user id to link to the current DaGame.id.
         */
        public AttemptAggiornaFBid(String fb) {
            this.fb = fb;
            controller = new ProfiloController();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
            pDialog = new ProgressDialog(ProfiloActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception becomes the problemi flag; onPostExecute ignores the returned
                // "OK".
                result = controller.connettiUtente(DaGame.id, fb);
            } catch (Exception ex) {
                // il messaggio viene mostrato in onPostExecute, sul thread UI
                problemi = true;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String v) {
            // onPreExecute always creates the dialog in this task, so it exists here.
            pDialog.dismiss();
            if (problemi || !result) {
                Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server to unlink the Facebook account of user id. It shows nothing unless the call
     * throws.
     */
    class AttemptDeleteFBid extends AsyncTask<String, String, String> {

        private boolean problemi;
        private long id;
        private ProfiloController controller;

        public AttemptDeleteFBid(long id) {
            this.id = id;
            controller = new ProfiloController();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The return value of disconnettiUtente is not kept; only an exception counts as a
                // failure.
                controller.disconnettiUtente(id);
            } catch (Exception ex) {
                // il messaggio viene mostrato in onPostExecute, sul thread UI
                problemi = true;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String v) {
            if (problemi) {
                Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks the profile form on the UI thread, sends the changes through
     * ProfiloController.updateInfoUtente and picks a toast from the code that comes back.
     */
    class AttemptAggiornaInfoUtente extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;
        private boolean problemi;
        /**
         * dto holds the values to send and is filled only on the paths that go ahead; result is
         * the server's answer.
         */
        private InfoUtente dto = new InfoUtente();
        private InfoUtente result = null;
        private ProfiloController controller;

        public AttemptAggiornaInfoUtente() {
            controller = new ProfiloController();
        }

        @Override
        protected void onPreExecute() {
            problemi = false;
            super.onPreExecute();

            String uName = username.getText().toString();
            String mail = email.getText().toString();
            String psw = newPassword.getText().toString();
            String cPsw = confirmPassword.getText().toString();
            // checkInfoUtente returns a three-character code. "000" lets the update go ahead; each
            // other handled code shows its message and cancels the task.
            String valori = controller.checkInfoUtente(uName, mail, psw, cPsw);
            // The form is checked only for accounts with no Facebook id; when one is set, the
            // values are sent without any check.
            if (DaGame.facebookId == null || DaGame.facebookId.equals("")) {

                switch (valori) {

                    case "000":    //ok
                        pDialog = new ProgressDialog(ProfiloActivity.this);
                        pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
                        pDialog.setIndeterminate(false);
                        pDialog.setCancelable(true);
                        pDialog.show();
                        dto.setId(DaGame.id);
                        dto.setEmail(email.getText().toString());
                        dto.setUsername(username.getText().toString());
                        dto.setPassword(newPassword.getText().toString());
                        break;

                    case "001":    // campi mancanti

                        // Cancelling from onPreExecute means doInBackground never runs, and
                        // AsyncTask calls onCancelled instead of onPostExecute, so these paths
                        // need no progress dialog.
                        cancel(true);
                        // avviso l'utente
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(
                                getString(R.string.profValorizzareCampi)), Toast.LENGTH_LONG)
                                .show();
                        break;

                    case "002":    // email
                        // This case reuses the mail hint string as its message.
                        cancel(true);
                        // avviso l'utente
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(
                                getString(R.string.mail)), Toast.LENGTH_LONG)
                                .show();
                        break;

                    case "003":    // password differenti
                        cancel(true);
                        // avviso l'utente
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(
                                getString(R.string.regPasswordDifferenti)), Toast.LENGTH_LONG)
                                .show();

                        break;

                    case "004":    // password troppo corta

                        cancel(true);
                        // avviso l'utente
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(
                                getString(R.string.passwordCorta)), Toast.LENGTH_LONG)
                                .show();


                        break;

                    default:
                        break;
                }
            }else{
                // Same request setup as the "000" case, without validation.
                pDialog = new ProgressDialog(ProfiloActivity.this);
                pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
                dto.setId(DaGame.id);
                dto.setEmail(email.getText().toString());
                dto.setUsername(username.getText().toString());
                dto.setPassword(newPassword.getText().toString());
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The user id is sent both as an argument and inside dto.
                result = controller.updateInfoUtente(DaGame.id, dto);
            } catch (Exception ex) {
                // il messaggio viene mostrato in onPostExecute, sul thread UI
                problemi = true;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String v) {
            // Reached only when onPreExecute did not cancel the task.
            pDialog.dismiss();
            if (!problemi) {

                // The server code picks the toast. "000" also copies the accepted username into
                // DaGame.username. "004", "002" and "005" show regUsernamePresente,
                // regMailPresente and caratteriNonValidi. Any other code shows nothing.
                if (result.getCodice().equals("000")) {
                    DaGame.username = result.getUsername();
                    Toast.makeText(ProfiloActivity.this,
                            Html.fromHtml(getString(R.string.alertSuccesso)), Toast.LENGTH_LONG).show();
                } else if (result.getCodice().equals("004")) {
                    Toast.makeText(ProfiloActivity.this,
                            Html.fromHtml(getString(R.string.regUsernamePresente)), Toast.LENGTH_LONG).show();
                } else if (result.getCodice().equals("002")) {
                    Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.regMailPresente)),
                            Toast.LENGTH_LONG).show();
                } else if (result.getCodice().equals("005")) {
                    Toast.makeText(ProfiloActivity.this,
                            Html.fromHtml(getString(R.string.caratteriNonValidi)),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

}

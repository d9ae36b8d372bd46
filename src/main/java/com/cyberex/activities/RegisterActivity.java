/*
 * Collects username, password and email, checks them through RegisterController and registers the
 * account on the server; on success it logs in at once and opens MainActivity. All the work runs
 * in the inner AsyncTask AttemptRegister. onPreExecute validates on the UI thread and cancels on
 * bad input, doInBackground registers and then logs in, and onPostExecute turns the resulting code
 * into a toast. The register button is made unclickable when a task is created and clickable again
 * when validation fails or the task ends, so repeated taps do not start overlapping registrations.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyberex.R;
import com.cyberex.controllers.LoginController;
import com.cyberex.controllers.RegisterController;
import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;

public class RegisterActivity extends Activity {

    private Button registerButton;
    private EditText editUsername;
    private EditText editPassword;
    private EditText editEmail;
    private RegisterController controller;
    private LoginController loginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        editUsername = findViewById(R.id.username);
        // Limits usernames to 30 characters while they are typed; checkValori can still answer
        // "005", which is shown as the usernameLungo message.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(30);
        InputFilter[] arrayFilter = {filter};
        editUsername.setFilters(arrayFilter);

        editPassword = findViewById(R.id.password);
        editEmail = findViewById(R.id.mail);

        registerButton = findViewById(R.id.btnRegister);
        registerButton.setTransformationMethod(null);
        addListenerOnButton();
        // Both controllers are created after the listener is set; they are used only once the
        // button is tapped.
        controller = new RegisterController();
        loginController = new LoginController();
    }

    /**
     * Disabilita i pulsanti
     */
    private void disableButtons() {
        registerButton.setClickable(false);
    }

    /**
     * Abilita i pulsanti
     */
    private void enableButtons() {
        registerButton.setClickable(true);
    }

    /**
     * Listener per i pulsanti
     */
    public void addListenerOnButton() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task per tap, since an AsyncTask instance can be executed only once.
                AttemptRegister register = new AttemptRegister();
                register.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back always returns to LoginActivity and finishes this screen.
     */
    private void back() {
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Scollego le view precedentemente istanziate
        if (registerButton != null) {
            // onPostExecute checks this field for null to skip button and dialog work after the
            // screen is destroyed.
            registerButton = null;
        }
        super.onDestroy();
    }

    /**
     * Classe che gestisce l'attempt di registrazione
     */
    class AttemptRegister extends AsyncTask<String, String, String> {
        private String username;
        private String password;
        private String email;
        private ProgressDialog pDialog;
        private boolean problemi;
        private LoginResultGame result;

        public AttemptRegister() {
            // Runs on the UI thread at tap time, before execute(), so the button is disabled
            // before validation starts.
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
            username = editUsername.getText().toString();
            password = editPassword.getText().toString();
            email = editEmail.getText().toString();

            // "000" goes on with a progress dialog. Each other listed code shows its message,
            // re-enables the button and cancels, so neither doInBackground nor onPostExecute runs
            // for it.
            String valori = controller.checkValori(username, password, email);

            switch (valori) {
                case "000":    //ok valori inseriti
                    pDialog = new ProgressDialog(RegisterActivity.this);
                    pDialog.setMessage(getString(R.string.caricamentoMex));
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(true);
                    pDialog.show();
                    break;

                case "001":    // un valore è mancato
                    Toast.makeText(RegisterActivity.this, getString(R.string.campiMancanti), Toast.LENGTH_LONG).show();
                    enableButtons();
                    cancel(true);
                    break;

                case "002":    // email non corretta
                    Toast.makeText(RegisterActivity.this, getString(R.string.mailErrata), Toast.LENGTH_LONG).show();
                    enableButtons();
                    cancel(true);
                    break;

                case "004":    // password troppo corta
                    Toast.makeText(RegisterActivity.this, getString(R.string.passwordCorta), Toast.LENGTH_LONG).show();
                    enableButtons();
                    cancel(true);
                    break;

                case "005":    // username troppo lungo
                    Toast.makeText(RegisterActivity.this, getString(R.string.usernameLungo), Toast.LENGTH_LONG).show();
                    enableButtons();
                    cancel(true);
                    break;

                case "006":    // caratteri non validi
                    Toast.makeText(RegisterActivity.this, getString(R.string.caratteriNonValidi), Toast.LENGTH_LONG).show();
                    enableButtons();
                    cancel(true);
                    break;

                default:
                    break;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Registers with an empty fourth argument and "0" as the fifth. On code "000" it
                // logs in at once with DaGame.username and the typed password. result then holds
                // the login answer, so onPostExecute checks the login code, not the registration
                // one.
                this.result = controller.effettuaRegistrazione(this.username, this.password, this.email, "", "0");
                if ("000".equals(this.result.getErrorCode())) {
                    this.result = loginController.effettuaLogin(DaGame.username, this.password);
                }
            } catch (Exception e) {
                // il messaggio viene mostrato in onPostExecute, sul thread UI
                problemi = true;
            }
            // onPostExecute does not use this returned code; it reads result directly.
            return result != null ? result.getErrorCode() : null;
        }

        @Override
        protected void onPostExecute(String v) {
            // registerButton is null once onDestroy has run; that screen's window is gone
            if (registerButton != null) {
                enableButtons();
                pDialog.dismiss();
            }
            // "000" shows the success toast and opens MainActivity. "002" and "005" show
            // regUsernamePresente and regMailPresente. Any other code shows regErroreGenerico with
            // the code appended; for example, code "009" is shown right after that text.
            if (!problemi) {
                if ("000".equals(this.result.getErrorCode())) {
                    // Login eseguito con successo
                    String successoMEX = getString(R.string.alertSuccesso);
                    Toast.makeText(RegisterActivity.this, successoMEX, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    finish();
                } else if ("002".equals(this.result.getErrorCode())) { // Username già presente a DB
                    String errorMEX = getString(R.string.regUsernamePresente);
                    Toast.makeText(RegisterActivity.this, errorMEX, Toast.LENGTH_LONG).show();
                } else if ("005".equals(this.result.getErrorCode())) { // Mail già presente a DB
                    String errorMEX = getString(R.string.regMailPresente);
                    Toast.makeText(RegisterActivity.this, errorMEX, Toast.LENGTH_LONG).show();
                } else { // errore generico
                    String errorSQL = getString(R.string.regErroreGenerico);
                    Toast.makeText(RegisterActivity.this, errorSQL.concat(this.result.getErrorCode()), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
            }
        }
    }
}

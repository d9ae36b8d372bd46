/*
 * Shows the game-over screen with the final score and gives three ways out: end the challenge, buy
 * a continue, or buy a doubled score. Ending resets the shared static state in DaGame to its
 * starting values and runs AttemptCloseSfida, which reports the score through HomeController and
 * then opens AdsGameOverActivity. Purchases use the in-app billing service bound in onCreate and
 * kept in DaGame.mService. purchaseItem launches the buy flow under request code 1001,
 * onActivityResult parses the result and starts AggiornaProdottoComprato, and that task records
 * the transaction and shows a dialog that either resumes play or closes the challenge with the
 * doubled score. When DaGame.id is not positive, the screen logs out of Facebook and returns to
 * the splash screen instead.
 */
package com.cyberex.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cyberex.R;
import com.cyberex.controllers.HomeController;
import com.cyberex.controllers.NegozioController;
import com.cyberex.model.DaGame;
import com.cyberex.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GameoverActivity extends AppCompatActivity {

    private Button dialogButtonOk;
    private Button continua;
    private Button raddoppia;

    /**
     * Created only on the normal path of onCreate; onActivityResult passes every result to it
     * first so the Facebook SDK can handle its own request codes.
     */
    private CallbackManager sCallbackManager;

    /**
     * Kept so onDestroy can unbind; the binder itself goes into the static DaGame.mService, which
     * purchaseItem reads and needs to be set by the time a button is pressed.
     */
    private ServiceConnection mServiceConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_gameover);

        // A zero or negative id means there is no active challenge, so the screen logs out, goes
        // back to the splash screen and finishes, so Back does not return here.
        if (DaGame.id <= 0) {

            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();

            Intent intent = new Intent(GameoverActivity.this, SplashScreenActivity.class);
            startActivity(intent);
            finish();

        } else {

            TextView messaggio = findViewById(R.id.messaggio);
            messaggio.setText(DaGame.mexGameOver);

            TextView totale = findViewById(R.id.totale);
            // With a score of 120 this shows the scoreFinale string, a space, then 120.
            totale.setText(getString(R.string.scoreFinale).concat(" ").concat(String.valueOf(DaGame.score)));

            dialogButtonOk = findViewById(R.id.dialogButtonOK);
            // Clearing the transformation method removes the button's default all-caps styling, so
            // each label shows exactly as written.
            dialogButtonOk.setTransformationMethod(null);
            continua = findViewById(R.id.continua);
            continua.setTransformationMethod(null);
            raddoppia = findViewById(R.id.raddoppia);
            raddoppia.setTransformationMethod(null);

            KonfettiView viewKonfetti1 = findViewById(R.id.viewKonfetti1);
            // Black rectangles and circles are emitted in every direction from a strip just above
            // the top edge, with x from -50 to 1000 and y fixed at -50. The stream runs 300
            // particles per second for 5000 ms, and each particle fades out over its 2000 ms life.
            viewKonfetti1.build()
                    .addColors(Color.BLACK, Color.BLACK, Color.BLACK)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .setPosition(-50f, 1000f, -50f, -50f)
                    .stream(300, 5000L);

            addListener();

            // Publishes the binder as DaGame.mService on connect and clears it on disconnect, so
            // other code can test it for null.
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    DaGame.mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    DaGame.mService = IInAppBillingService.Stub.asInterface(service);
                }
            };

            // The intent names the billing package explicitly, because Android rejects implicit
            // intents for binding a service.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

            sCallbackManager = CallbackManager.Factory.create();

        }

    }

    private void addListener() {

        // Ending the challenge rebuilds the starting game state before the score is sent; the same
        // reset block appears in onActivityResult and in the doubling dialog.
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two colour lists are refilled in the same order, colore1 to colore4 and
                // coloreEsa1 to coloreEsa4, so entries with the same index go together.
                DaGame.deleteGameStatus(GameoverActivity.this);
                DaGame.listaColori.clear();
                DaGame.listaColoriEsa.clear();
                DaGame.listaColori.add(getString(R.string.colore1));
                DaGame.listaColori.add(getString(R.string.colore2));
                DaGame.listaColori.add(getString(R.string.colore3));
                DaGame.listaColori.add(getString(R.string.colore4));

                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa1));
                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa2));
                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa3));
                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa4));

                // DaGame.score is left alone here, because AttemptCloseSfida sends it to the
                // server and clears it only after a successful call.
                DaGame.vite = 3;
                DaGame.livello = 1;
                DaGame.tempoPartenza = 15000;
                new AttemptCloseSfida().execute();
            }
        });

        continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id doubles as the key that AggiornaProdottoComprato switches on,
                // since onActivityResult passes the productId from the purchase data.
                purchaseItem("continua");
            }
        });

        raddoppia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem("raddoppia");
            }
        });

    }

    /**
     * Unbinding is skipped while DaGame.mService is null, which includes the redirect path in
     * onCreate where no connection was made.
     */
    public void onDestroy() {
        super.onDestroy();
        if (DaGame.mService != null) {
            if (mServiceConn != null) {
                unbindService(mServiceConn);
            }
        }
    }

    /**
     * Request code 1001 is the buy flow started by purchaseItem. A cancelled or failed purchase,
     * and any other request code, shows the failure toast and ends the challenge just as the OK
     * button does. RESULT_OK with no purchase data does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sCallbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // Result of the in-app purchase flow started in purchaseItem
                String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
                switch (resultCode) {
                    case RESULT_OK:
                        if (purchaseData != null) {
                            try {
                                JSONObject json = new JSONObject(purchaseData);
                                // productId selects the product handled by
                                // AggiornaProdottoComprato, and orderId is stored in DaGame.token
                                // so it is sent with the recorded transaction.
                                String idGoogle = json.getString("productId");
                                DaGame.token = json.getString("orderId");

                                new AggiornaProdottoComprato(idGoogle, 0).execute();

                            } catch (Exception e) {
                                // Reached when the purchase JSON cannot be parsed or lacks
                                // productId or orderId; the challenge stays open, so the player
                                // can try again.
                                Toast.makeText(GameoverActivity.this, getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Any result other than RESULT_OK, such as the user cancelling the purchase
                    // screen, is treated as choosing to end the challenge.
                    default:
                        Toast.makeText(GameoverActivity.this, getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
                        DaGame.deleteGameStatus(GameoverActivity.this);
                        DaGame.listaColori.clear();
                        DaGame.listaColoriEsa.clear();
                        DaGame.listaColori.add(getString(R.string.colore1));
                        DaGame.listaColori.add(getString(R.string.colore2));
                        DaGame.listaColori.add(getString(R.string.colore3));
                        DaGame.listaColori.add(getString(R.string.colore4));

                        DaGame.listaColoriEsa.add(getString(R.string.coloreEsa1));
                        DaGame.listaColoriEsa.add(getString(R.string.coloreEsa2));
                        DaGame.listaColoriEsa.add(getString(R.string.coloreEsa3));
                        DaGame.listaColoriEsa.add(getString(R.string.coloreEsa4));

                        DaGame.vite = 3;
                        DaGame.livello = 1;
                        DaGame.tempoPartenza = 15000;
                        new AttemptCloseSfida().execute();
                        break;
                }
                break;
            default:

                Toast.makeText(GameoverActivity.this, getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
                DaGame.deleteGameStatus(GameoverActivity.this);
                DaGame.listaColori.clear();
                DaGame.listaColoriEsa.clear();
                DaGame.listaColori.add(getString(R.string.colore1));
                DaGame.listaColori.add(getString(R.string.colore2));
                DaGame.listaColori.add(getString(R.string.colore3));
                DaGame.listaColori.add(getString(R.string.colore4));

                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa1));
                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa2));
                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa3));
                DaGame.listaColoriEsa.add(getString(R.string.coloreEsa4));

                DaGame.vite = 3;
                DaGame.livello = 1;
                DaGame.tempoPartenza = 15000;
                new AttemptCloseSfida().execute();
                break;
        }

    }

    /**
     * Closes the challenge on the server with the current score. The value returned becomes
     * DaGame.max, and AdsGameOverActivity opens whether or not the call succeeds.
     */
    class AttemptCloseSfida extends AsyncTask<String, String, String> {

        private long result;
        private boolean problemi = false;
        private HomeController controller = null;

        public AttemptCloseSfida() {
            controller = new HomeController();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before each run, because onPostExecute branches only on this flag.
            problemi = false;
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // The score is narrowed to int for the call.
                result = controller.closeSfida(DaGame.id, (int)DaGame.score);
            } catch (Exception e) {
                // Toasts must be shown on the UI thread, so the error message is posted there from
                // the background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GameoverActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
                    }
                });
                problemi = true;
            }
            // The returned string is not used; onPostExecute decides only by problemi.
            return "OK";
        }

        @Override
        protected void onPostExecute(String output) {

            // On success the server value becomes the new maximum and the score is cleared for the
            // next game; on failure the score is kept and the user moves on all the same.
            if (!problemi) {
                DaGame.max = result;
                DaGame.score = 0;
                startActivity(new Intent(GameoverActivity.this, AdsGameOverActivity.class));
                GameoverActivity.this.finish();
            } else {
                Toast.makeText(GameoverActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
                startActivity(new Intent(GameoverActivity.this, AdsGameOverActivity.class));
                GameoverActivity.this.finish();
            }


        }
    }

    /**
     * Records a bought product on the server through NegozioController.insertTransazione, passing
     * the player id, the product's price, the order id saved in DaGame.token, and the fixed values
     * -2 and 0. A true result means the server accepted it.
     */
    class AggiornaProdottoComprato extends AsyncTask<String, String, String> {

        private String codice;
        private int valore;
        /**
         * Stays false when codice matches neither product, so onPostExecute shows the failure
         * toast.
         */
        private boolean result = false;
        private NegozioController controller = new NegozioController();
        private boolean problemi;

        public AggiornaProdottoComprato(String codice, int valore) {

            this.codice = codice;
            this.valore = valore;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                // A null codice makes the string switch throw NullPointerException, which the
                // catch below turns into problemi.
                switch (codice) {

                    case "continua":

                        // Each product sends its own fixed price: 2.99 for continua and 5.49 for
                        // raddoppia.
                        result = controller.insertTransazione(DaGame.id, 2.99, DaGame.token, -2, 0);


                        break;

                    case "raddoppia":

                        result = controller.insertTransazione(DaGame.id, 5.49, DaGame.token, -2, 0);

                        break;

                }

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GameoverActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
                    }
                });
                problemi = true;
            }

            return "OK";
        }

        @Override
        protected void onPostExecute(String output) {

            // A dialog appears only when the call raised no exception and the server returned
            // true; both other outcomes show the same failure toast.
            if (!problemi) {

                if (result) {

                    switch (codice) {

                        case "continua":

                            final Dialog dialog = new Dialog(GameoverActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.alert_ok);

                            TextView titolo = dialog.findViewById(R.id.titolo);
                            titolo.setText(Html.fromHtml(getString(R.string.continuaCompletato)));
                            TextView messaggio = dialog.findViewById(R.id.messaggio);
                            messaggio.setText(getString(R.string.continuaNuoveVite));
                            // Continuing restores three lives but keeps level, colours and score,
                            // so play resumes where it ended.
                            DaGame.vite = 3;

                            Button dialogButtonOk = dialog.findViewById(R.id.dialogButtonOK);
                            dialogButtonOk.setText("OK");
                            dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // partitaActivityGameOver picks which game screen to reopen,
                                    // and only 1, 5, 6, 8 and 9 are mapped. Any other value opens
                                    // nothing, so the dialog just closes and this screen finishes.
                                    switch (DaGame.partitaActivityGameOver) {

                                        case 1:
                                            startActivity(new Intent(GameoverActivity.this, PartitaActivity.class));
                                            finish();
                                            break;
                                        case 5:
                                            startActivity(new Intent(GameoverActivity.this, Partita5Activity.class));
                                            finish();
                                            break;
                                        case 6:
                                            startActivity(new Intent(GameoverActivity.this, Partita6Activity.class));
                                            finish();
                                            break;
                                        case 8:
                                            startActivity(new Intent(GameoverActivity.this, Partita8Activity.class));
                                            finish();
                                            break;
                                        case 9:
                                            startActivity(new Intent(GameoverActivity.this, Partita9Activity.class));
                                            finish();
                                            break;

                                    }

                                    // The dialog is dismissed before the activity finishes, so its
                                    // window is not left attached to a destroyed activity.
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();

                            Utility.setFullScreen(dialog, GameoverActivity.this, 90, 90);
                            break;

                        case "raddoppia":

                            final Dialog dialog2 = new Dialog(GameoverActivity.this);
                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog2.setContentView(R.layout.alert_ok);

                            TextView titolo2 = dialog2.findViewById(R.id.titolo);
                            titolo2.setText(getString(R.string.raddoppioCompletato));
                            TextView messaggio2 = dialog2.findViewById(R.id.messaggio);
                            // The doubled value is computed here, before DaGame.score is doubled
                            // below, so a score of 120 displays as 240 and then 240 is stored.
                            messaggio2.setText(getString(R.string.scoreFinale).concat(" ").concat(String.valueOf(DaGame.score * 2)));

                            // Doubling ends the run: the state is reset as with the OK button, but
                            // the doubled score is kept for AttemptCloseSfida to send.
                            DaGame.deleteGameStatus(GameoverActivity.this);
                            DaGame.listaColori.clear();
                            DaGame.listaColoriEsa.clear();
                            DaGame.listaColori.add(getString(R.string.colore1));
                            DaGame.listaColori.add(getString(R.string.colore2));
                            DaGame.listaColori.add(getString(R.string.colore3));
                            DaGame.listaColori.add(getString(R.string.colore4));

                            DaGame.listaColoriEsa.add(getString(R.string.coloreEsa1));
                            DaGame.listaColoriEsa.add(getString(R.string.coloreEsa2));
                            DaGame.listaColoriEsa.add(getString(R.string.coloreEsa3));
                            DaGame.listaColoriEsa.add(getString(R.string.coloreEsa4));

                            DaGame.vite = 3;
                            DaGame.livello = 1;
                            DaGame.tempoPartenza = 15000;
                            DaGame.score = DaGame.score * 2;

                            // Not cancelable, so the OK button is the only way out, and that
                            // button is what sends the doubled score to the server.
                            dialog2.setCancelable(false);
                            Button dialogButtonOk2 = dialog2.findViewById(R.id.dialogButtonOK);
                            dialogButtonOk2.setText("OK");
                            dialogButtonOk2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The task runs on after this activity finishes, and its
                                    // onPostExecute then opens AdsGameOverActivity.
                                    new AttemptCloseSfida().execute();
                                    dialog2.dismiss();
                                    finish();
                                }
                            });
                            dialog2.show();

                            Utility.setFullScreen(dialog2, GameoverActivity.this, 90, 90);
                            break;
                    }

                } else {
                    Toast.makeText(GameoverActivity.this, getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(GameoverActivity.this, getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts a purchase through the billing service held in DaGame.mService, using API version 3.
     * For the two consumable products it first fetches every owned in-app purchase and consumes
     * each one by its purchaseToken. It does not check which product an entry belongs to.
     */
    public void purchaseItem(String productId) {
        try {

            // Consumable products: consume any previous purchase so they can be bought again
            if (productId.equals("raddoppia") || productId.equals("continua")) {
                Bundle ownedItems = DaGame.mService.getPurchases(3, getPackageName(), "inapp", null);
                // A RESPONSE_CODE of 0 is the billing API's success code; on any other code
                // nothing is consumed and the purchase still goes ahead.
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        String purchaseData = ownedSkus.get(i);
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String token = jo.getString("purchaseToken");
                            DaGame.mService.consumePurchase(3, getPackageName(), token);

                        } catch (JSONException e) {
                            // An entry that cannot be parsed is skipped, and the loop moves on to
                            // the rest.
                            e.printStackTrace();
                        }
                    }
                }
            }

            Bundle buyIntentBundle;
            // remove_ads_sub is requested as a subscription ("subs") and everything else as a
            // one-time in-app item. The last argument is the fixed developer payload.
            if (productId.equals("remove_ads_sub")) {
                buyIntentBundle = DaGame.mService.getBuyIntent(3, getPackageName(), productId, "subs", "111bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            } else {
                buyIntentBundle = DaGame.mService.getBuyIntent(3, getPackageName(), productId, "inapp", "111bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // When the bundle holds no BUY_INTENT, the method ends without showing any message.
            if (pendingIntent != null) {
                try {
                    // Request code 1001 is the value onActivityResult checks to recognise this
                    // purchase result.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0,
                            0, null);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}

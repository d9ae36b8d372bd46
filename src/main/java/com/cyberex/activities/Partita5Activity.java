/*
 * Runs one level of a colour-word game. onCreate draws five random word and hex-colour pairs into
 * shared DaGame statics, shows each word in its drawn colour, and starts a countdown that gets
 * shorter as the level rises. Each row's True and False handlers compare the stored indices, mark
 * the row, and take a life on a wrong answer; an answer that brings lives to zero ends the game.
 * The fifth answered row opens the level-complete dialog, which adds the remaining seconds times
 * the level to the score, raises the level and saves. It then returns to MainActivity, reloads
 * this screen, or adds a sixth colour and moves on to Partita6Activity, while timer expiry ends
 * the game with the time-out message.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberex.R;
import com.cyberex.model.DaGame;
import com.cyberex.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

public class Partita5Activity extends Activity {

    /**
     * Text views showing level, remaining time, score and lives; each shows a resource label, a
     * space and the number.
     */
    private TextView livello, tempo, score, vite;

    /**
     * Row containers. Once a row is answered, its background becomes shape_casella_ok or
     * shape_casella_ko, the only mark left after the row's label and buttons are hidden.
     */
    private LinearLayout lay1, lay2, lay3, lay4, lay5;
    /**
     * Pair N belongs to row N, together with labelN, layN and DaGame.positionColorN /
     * positionColorEsaN.
     */
    private ImageView btnTrue1, btnFalse1, btnTrue2, btnFalse2, btnTrue3, btnFalse3, btnTrue4, btnFalse4, btnTrue5, btnFalse5;
    private TextView label1, label2, label3, label4, label5;
    /**
     * Number of rows answered in this level, from 0 to 5. A new level starts a new activity, so
     * the count starts again at 0.
     */
    private int cliccate = 0;

    /**
     * Stays null unless onCreate takes its logged-in branch and starts the timer.
     */
    private CountDownTimer counter = null;
    /**
     * Milliseconds taken off DaGame.tempoPartenza for the current level, from 0 up to 5000.
     */
    private int tempoAlgoritmoCounter = 0;

    private ServiceConnection mServiceConn;
    private CallbackManager sCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partita_5);

        // An id of zero or below is treated as no logged-in user: the Facebook session is closed
        // and the user is sent to the splash screen. Nothing below is bound or started in that
        // case.
        if(DaGame.id <= 0) {
            // sdkInitialize runs before LoginManager is used, since LoginManager relies on an
            // initialised Facebook SDK.
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logOut();
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }else{

            // Binds
            label1 = findViewById(R.id.label1);
            lay1 = findViewById(R.id.lay1);
            btnTrue1 = findViewById(R.id.btnTrue1);
            btnFalse1 = findViewById(R.id.btnFalse1);

            label2 = findViewById(R.id.label2);
            lay2 = findViewById(R.id.lay2);
            btnTrue2 = findViewById(R.id.btnTrue2);
            btnFalse2 = findViewById(R.id.btnFalse2);

            label3 = findViewById(R.id.label3);
            lay3 = findViewById(R.id.lay3);
            btnTrue3 = findViewById(R.id.btnTrue3);
            btnFalse3 = findViewById(R.id.btnFalse3);

            label4 = findViewById(R.id.label4);
            lay4 = findViewById(R.id.lay4);
            btnTrue4 = findViewById(R.id.btnTrue4);
            btnFalse4 = findViewById(R.id.btnFalse4);

            label5 = findViewById(R.id.label5);
            lay5 = findViewById(R.id.lay5);
            btnTrue5 = findViewById(R.id.btnTrue5);
            btnFalse5 = findViewById(R.id.btnFalse5);


            // Each row draws its word and its hex value independently, so a row is a match only
            // when both draws land on the same index. With n distinct entries per list this
            // happens about one time in n, e.g. once in five with five colours.
            Random random = new Random();
            DaGame.randomColor1 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa1  = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            // Each position is recovered with indexOf, which gives the first index holding that
            // value. These positions, kept in DaGame statics, are what the click handlers compare.
            DaGame.positionColor1 = DaGame.listaColori.indexOf(DaGame.randomColor1);
            DaGame.positionColorEsa1 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa1);
            label1.setText(DaGame.randomColor1);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every entry of listaColoriEsa must be a colour string it accepts, such as #RRGGBB.
            label1.setTextColor(Color.parseColor(DaGame.randomColorEsa1));

            DaGame.randomColor2 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa2  = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor2 = DaGame.listaColori.indexOf(DaGame.randomColor2);
            DaGame.positionColorEsa2 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa2);
            label2.setText(DaGame.randomColor2);
            label2.setTextColor(Color.parseColor(DaGame.randomColorEsa2));

            DaGame.randomColor3 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa3  = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor3 = DaGame.listaColori.indexOf(DaGame.randomColor3);
            DaGame.positionColorEsa3 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa3);
            label3.setText(DaGame.randomColor3);
            label3.setTextColor(Color.parseColor(DaGame.randomColorEsa3));

            DaGame.randomColor4 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa4  = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor4 = DaGame.listaColori.indexOf(DaGame.randomColor4);
            DaGame.positionColorEsa4 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa4);
            label4.setText(DaGame.randomColor4);
            label4.setTextColor(Color.parseColor(DaGame.randomColorEsa4));

            DaGame.randomColor5 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa5  = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor5 = DaGame.listaColori.indexOf(DaGame.randomColor5);
            DaGame.positionColorEsa5 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa5);
            label5.setText(DaGame.randomColor5);
            label5.setTextColor(Color.parseColor(DaGame.randomColorEsa5));



            livello = findViewById(R.id.livello);
            tempo = findViewById(R.id.tempo);
            score = findViewById(R.id.score);
            vite = findViewById(R.id.vite);

            // Each text reads as its label, a space and the current DaGame value; the lives text
            // is rewritten the same way after every wrong answer.
            livello.setText(getString(R.string.livello).concat(" ").concat(String.valueOf(DaGame.livello)));
            score.setText(getString(R.string.score).concat(" ").concat(String.valueOf(DaGame.score)));
            vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));

            // Each band of ten levels takes off one more second. Level 7 keeps the full start
            // time, level 15 loses 1000 ms and level 45 loses 4000 ms. Any level outside 1 to 50,
            // above or below, loses 5000 ms.
            if(isBetween(DaGame.livello, 1, 10)){
                tempoAlgoritmoCounter = 0;
            }else if(isBetween(DaGame.livello, 11, 20)){
                tempoAlgoritmoCounter = 1000;
            }else if(isBetween(DaGame.livello, 21, 30)){
                tempoAlgoritmoCounter = 2000;
            }else if(isBetween(DaGame.livello, 31, 40)){
                tempoAlgoritmoCounter = 3000;
            }else if(isBetween(DaGame.livello, 41, 50)){
                tempoAlgoritmoCounter = 4000;
            }else{
                tempoAlgoritmoCounter = 5000;
            }

            // The timer ticks once a second. For example, a 30000 ms start at level 15 gives a
            // 29000 ms timer.
            counter = new CountDownTimer((DaGame.tempoPartenza - tempoAlgoritmoCounter), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 28999 ms left shows 28. The same value goes
                    // into DaGame.tempoRisparmiato, which becomes the score bonus if the level is
                    // cleared.
                    int secondi = (int) (millisUntilFinished / 1000);
                    DaGame.tempoRisparmiato = secondi;
                    tempo.setText(getString(R.string.tempo).concat(" ").concat(String.valueOf(secondi)));
                }

                // On expiry, the time-out message goes through alertGameOver, which opens
                // GameoverActivity and finishes this screen.
                public void onFinish() {
                    alertGameOver(getString(R.string.tempoScaduto));
                    tempo.setText(getString(R.string.tempoScaduto));
                }
            }.start();


            // Listeners are attached only after the DaGame positions have been drawn, since every
            // handler reads them.
            addListener();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // counter is null when onCreate sent the user back to the splash
        if (counter != null) {
            counter.cancel();
        }
        super.onDestroy();
    }

    /**
     * Ten handlers, two per row, differing only in the row they touch and the sense of the test.
     * True is correct when the word and hex indices match, False when they differ.
     */
    private void addListener(){
        btnTrue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the row once. Hiding both of the row's buttons below stops further taps
                // on it, so cliccate reaches 5 only after every row has an answer.
                cliccate = cliccate + 1;
                btnFalse1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);

                // A wrong answer costs one life and refreshes the lives text; when lives reach
                // exactly 0, the game ends.
                if(DaGame.positionColor1 == DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay1.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                // Skipped when lives are 0, since alertGameOver has already left for the game-over
                // screen. So if the fifth answer takes the last life, it ends the game instead of
                // clearing the level.
                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        btnFalse1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnTrue1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);

                // The reverse of the True test: here the answer is correct when the two indices
                // differ.
                if(DaGame.positionColor1 != DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay1.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        // Rows 2 to 5 repeat the row 1 handlers with their own label, layout, buttons and DaGame
        // positions. A change to one handler needs the same change in the other nine.
        btnTrue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnFalse2.setClickable(false);
                btnTrue2.setVisibility(View.INVISIBLE);
                btnFalse2.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor2 == DaGame.positionColorEsa2) {
                    lay2.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay2.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        btnFalse2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnTrue2.setClickable(false);
                btnTrue2.setVisibility(View.INVISIBLE);
                btnFalse2.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor2 != DaGame.positionColorEsa2) {
                    lay2.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay2.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        btnTrue3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnFalse3.setClickable(false);
                btnTrue3.setVisibility(View.INVISIBLE);
                btnFalse3.setVisibility(View.INVISIBLE);
                label3.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor3 == DaGame.positionColorEsa3) {
                    lay3.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay3.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        btnFalse3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnTrue3.setClickable(false);
                btnTrue3.setVisibility(View.INVISIBLE);
                btnFalse3.setVisibility(View.INVISIBLE);
                label3.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor3 != DaGame.positionColorEsa3) {
                    lay3.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay3.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        btnTrue4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnFalse4.setClickable(false);
                btnTrue4.setVisibility(View.INVISIBLE);
                btnFalse4.setVisibility(View.INVISIBLE);
                label4.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor4 == DaGame.positionColorEsa4) {
                    lay4.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay4.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }


                // As in every handler, only an answer that leaves at least one life can lead to
                // the level-complete dialog.
                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        btnFalse4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnTrue4.setClickable(false);
                btnTrue4.setVisibility(View.INVISIBLE);
                btnFalse4.setVisibility(View.INVISIBLE);
                label4.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor4 != DaGame.positionColorEsa4) {
                    lay4.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay4.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        btnTrue5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnFalse5.setClickable(false);
                btnTrue5.setVisibility(View.INVISIBLE);
                btnFalse5.setVisibility(View.INVISIBLE);
                label5.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor5 == DaGame.positionColorEsa5) {
                    lay5.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay5.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

        // The last of the ten handlers; after it, all five rows are wired and the timer is the
        // only other way the level ends.
        btnFalse5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate = cliccate + 1;
                btnTrue5.setClickable(false);
                btnTrue5.setVisibility(View.INVISIBLE);
                btnFalse5.setVisibility(View.INVISIBLE);
                label5.setVisibility(View.INVISIBLE);

                if(DaGame.positionColor5 != DaGame.positionColorEsa5) {
                    lay5.setBackgroundResource(R.drawable.shape_casella_ok);
                }else{
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay5.setBackgroundResource(R.drawable.shape_casella_ko);
                    if(DaGame.vite == 0)
                        alertGameOver(getString(R.string.alertGameOver));
                }

                if(DaGame.vite != 0)
                    CheckCliccate();
            }
        });

    }


    /**
     * Stops the timer first, so it cannot fire onFinish and call this again after the screen has
     * handed over. Any message other than the time-out text is stored as the normal game-over
     * text.
     */
    public void alertGameOver(String messaggio){
        counter.cancel();

        if(messaggio.equals(getString(R.string.tempoScaduto)))
            DaGame.mexGameOver = getString(R.string.tempoScaduto);
        else
            DaGame.mexGameOver = getString(R.string.alertGameOver);

        // Records 5, this screen's number in the Partita sequence, in DaGame before
        // GameoverActivity starts.
        DaGame.partitaActivityGameOver = 5;

        startActivity(new Intent(this, GameoverActivity.class));
        finish();

    }

    /**
     * Cancelling freezes tempoRisparmiato at its last tick value and keeps onFinish from ending
     * the game while the dialog is open.
     */
    public void alertLivelloSuperato(){
        counter.cancel();

        final Dialog dialog = new Dialog(Partita5Activity.this);
        dialog.requestWindowFeature(1);
        // A transparent window background leaves only the dialog layout's own shapes visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_livellosuperato);

        // Begin konfetti
        KonfettiView konfettiView = dialog.findViewById(R.id.viewKonfetti1);
        // Streams 300 particles a second for 5000 ms from a strip just above the top edge, x from
        // -50 to 1000. Each particle lives 2000 ms and fades out.
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0,359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .setPosition(-50f, 1000f, -50f, -50f)
                .stream(300, 5000L);
        // End konfetti

        TextView titolo = dialog.findViewById(R.id.titolo);
        titolo.setText(getString(R.string.alertLivelloSuperato));

        TextView messaggio = dialog.findViewById(R.id.messaggio);
        // The bonus shown is the same product added to the score just below. For example, 12
        // seconds left at level 14 shows + 168.
        messaggio.setText("+".concat(" ").concat(String.valueOf(DaGame.tempoRisparmiato * DaGame.livello)));

        /* Calcola score */
        DaGame.score = DaGame.score + (long) (DaGame.tempoRisparmiato * DaGame.livello);
        // The level is raised here, before either button is tapped, so both saves and the resto
        // test below use the next level.
        DaGame.livello = DaGame.livello + 1;

        // The dialog cannot be cancelled, so back presses and outside taps do not dismiss it; the
        // player must choose one of the two buttons.
        dialog.setCancelable(false);

        // This button, bound to dialogButtonSi and labelled salva, saves the game and goes to
        // MainActivity.
        Button buttonNo = dialog.findViewById(R.id.dialogButtonSi);
        buttonNo.setText(getString(R.string.salva));
        // Clearing the transformation method drops any all-caps styling, so the label shows as
        // written.
        buttonNo.setTransformationMethod(null);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                DaGame.deleteGameStatus(Partita5Activity.this);
                // The stored state already holds the new score and the next level, so a resumed
                // game starts at that level.
                DaGame.storeGameStatus(Partita5Activity.this);

                startActivity(new Intent(Partita5Activity.this, MainActivity.class));
                finish();
            }
        });

        // This button, bound to dialogButtonNo and labelled continua, saves the same way and then
        // picks the next screen.
        Button buttonSi = dialog.findViewById(R.id.dialogButtonNo);
        buttonSi.setText(getString(R.string.continua));
        buttonSi.setTransformationMethod(null);
        buttonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                DaGame.deleteGameStatus(Partita5Activity.this);
                DaGame.storeGameStatus(Partita5Activity.this);

                // The level was already incremented above, so this tests the new level. It stays
                // on this screen when the new level ends in 3 or 4 (13 gives 2, 14 gives 3), the
                // levels a saved game resumes here; any other level moves on to Partita6Activity.
                int resto = DaGame.livello % 10 - 1;

                // Level 20, for example, gives 0 - 1 = -1, outside the range, so it moves on.
                if(isBetween(resto, 2, 3)){
                    // Restarting the same activity builds a fresh screen with new draws, cliccate
                    // at 0 and a new timer.
                    startActivity(new Intent(Partita5Activity.this, Partita5Activity.class));
                    finish();
                }else{
                    // Both lists gain the sixth colour together, so a word and its hex value keep
                    // the same position and the index comparison in the click handlers still holds.
                    DaGame.listaColori.add(getString(R.string.colore6));
                    DaGame.listaColoriEsa.add(getString(R.string.coloreEsa6));
                    startActivity(new Intent(Partita5Activity.this, Partita6Activity.class));
                    finish();
                }

            }
        });


        dialog.show();
        Utility.setFullScreen(dialog, Partita5Activity.this, 90, 90);
    }

    /**
     * Called by every handler after an answer that leaves lives above 0. The dialog opens only on
     * the fifth answered row.
     */
    public void CheckCliccate() {
        if(cliccate == 5)
            alertLivelloSuperato();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed, so the player cannot leave the level; the countdown keeps
        // running until an answer or the timeout ends it.
        return;
    }

    /**
     * Inclusive on both ends: isBetween(10, 1, 10) is true and isBetween(11, 1, 10) is false. It
     * is used for the level bands in onCreate and for the resto test.
     */
    public boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }
}

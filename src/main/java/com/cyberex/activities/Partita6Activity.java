/*
 * Runs one timed round of a color-matching game on six rows. Each row shows a color name picked at
 * random from DaGame.listaColori, drawn in a text color picked separately from
 * DaGame.listaColoriEsa, and the player answers true when both picks sit at the same list index.
 * onCreate fills the rows, starts a countdown shortened by level and wires the twelve answer
 * buttons. Each answer updates the shared lives in DaGame; once all six rows are answered,
 * alertLivelloSuperato adds score, raises the level and lets the player save or continue. Running
 * out of lives or time goes through alertGameOver, and all game progress lives in static DaGame
 * fields shared with other screens.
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
import android.view.Window;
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

public class Partita6Activity extends Activity {

    /**
     * One container per row; its background is swapped to the ok or ko drawable once that row is
     * answered.
     */
    private LinearLayout lay1, lay2, lay3, lay4, lay5, lay6;
    /**
     * Each label shows its row's random color name in its row's random text color.
     */
    private TextView label1, label2, label3, label4, label5, label6;
    /**
     * Rows answered so far in this round, from 0 to 6; each row adds exactly one because answering
     * hides both of its buttons. Reaching 6 ends the round through CheckCliccate.
     */
    private int cliccate = 0;
    /**
     * Header views for the level, countdown seconds, score and remaining lives, each shown as a
     * localized label, a space and the number.
     */
    private TextView livello, tempo, score, vite;
    /**
     * A true and a false button per row; true is the right answer when the row's name and text
     * color come from the same index.
     */
    private ImageView btnTrue1, btnFalse1, btnTrue2, btnFalse2, btnTrue3, btnFalse3, btnTrue4, btnFalse4, btnTrue5, btnFalse5, btnTrue6, btnFalse6;
    private CountDownTimer counter = null;
    /**
     * Milliseconds taken off DaGame.tempoPartenza for the current level, from 0 up to 5000 in
     * steps of 1000.
     */
    private int tempoAlgoritmoCounter = 0;
    private CallbackManager sCallbackManager;
    private ServiceConnection mServiceConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partita_6);

        // Without a positive DaGame.id the round is not set up: the Facebook SDK is initialized so
        // LoginManager can log out, the splash screen is started and this activity finishes,
        // leaving counter and the listeners unset.
        if(DaGame.id<=0) {
            FacebookSdk.sdkInitialize(this.getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        } else  {

            // Row views are looked up in groups of four; each row's label, container and two
            // buttons must exist in activity_partita_6, or the later calls on them throw
            // NullPointerException.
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

            label6 = findViewById(R.id.label6);
            lay6 = findViewById(R.id.lay6);
            btnTrue6 = findViewById(R.id.btnTrue6);
            btnFalse6 = findViewById(R.id.btnFalse6);

            // One Random instance serves all six rows.
            Random random = new Random();

            // The name and the hex color are drawn independently, so a row matches only when both
            // draws land on the same index. Both lists must be non-empty, since Random.nextInt(0)
            // throws IllegalArgumentException, and each name must sit at the same index as its hex
            // string.
            DaGame.randomColor1 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa1 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            // indexOf returns the first occurrence, so if a list held duplicates the stored
            // position would be that first index rather than the drawn one; the click handlers
            // compare only these positions, not the strings.
            DaGame.positionColor1 = DaGame.listaColori.indexOf(DaGame.randomColor1);
            DaGame.positionColorEsa1 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa1);
            label1.setText(DaGame.randomColor1);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every entry of listaColoriEsa must be a valid color string.
            label1.setTextColor(Color.parseColor(DaGame.randomColorEsa1));

            // Rows 2 to 6 repeat the draw with their own DaGame fields; the results are kept in
            // DaGame rather than in locals because the click handlers read them later.
            DaGame.randomColor2 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa2 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor2 = DaGame.listaColori.indexOf(DaGame.randomColor2);
            DaGame.positionColorEsa2 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa2);
            label2.setText(DaGame.randomColor2);
            label2.setTextColor(Color.parseColor(DaGame.randomColorEsa2));

            DaGame.randomColor3 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa3 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor3 = DaGame.listaColori.indexOf(DaGame.randomColor3);
            DaGame.positionColorEsa3 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa3);
            label3.setText(DaGame.randomColor3);
            label3.setTextColor(Color.parseColor(DaGame.randomColorEsa3));

            DaGame.randomColor4 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa4 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor4 = DaGame.listaColori.indexOf(DaGame.randomColor4);
            DaGame.positionColorEsa4 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa4);
            label4.setText(DaGame.randomColor4);
            label4.setTextColor(Color.parseColor(DaGame.randomColorEsa4));

            DaGame.randomColor5 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa5 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor5 = DaGame.listaColori.indexOf(DaGame.randomColor5);
            DaGame.positionColorEsa5 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa5);
            label5.setText(DaGame.randomColor5);
            label5.setTextColor(Color.parseColor(DaGame.randomColorEsa5));

            DaGame.randomColor6 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa6 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor6 = DaGame.listaColori.indexOf(DaGame.randomColor6);
            DaGame.positionColorEsa6 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa6);
            label6.setText(DaGame.randomColor6);
            label6.setTextColor(Color.parseColor(DaGame.randomColorEsa6));

            livello = findViewById(R.id.livello);
            tempo = findViewById(R.id.tempo);
            score = findViewById(R.id.score);
            vite = findViewById(R.id.vite);

            // Header text is the localized label, a space and the current DaGame value; the time
            // view is filled by the timer's ticks instead.
            livello.setText(getString(R.string.livello).concat(" ").concat(String.valueOf(DaGame.livello)));
            score.setText(getString(R.string.score).concat(" ").concat(String.valueOf(DaGame.score)));
            vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));

            // Ten-level bands shorten the round by 1000 ms each: levels 1 to 10 lose nothing, 11
            // to 20 lose 1000, up to 41 to 50 losing 4000. Any other value, levels above 50 and
            // also a level of 0 or below, falls to the else branch and loses 5000.
            if (isBetween(DaGame.livello, 1, 10)) {
                tempoAlgoritmoCounter = 0;
            } else if (isBetween(DaGame.livello, 11, 20)) {
                tempoAlgoritmoCounter = 1000;
            } else if (isBetween(DaGame.livello, 21, 30)) {
                tempoAlgoritmoCounter = 2000;
            } else if (isBetween(DaGame.livello, 31, 40)) {
                tempoAlgoritmoCounter = 3000;
            } else if (isBetween(DaGame.livello, 41, 50)) {
                tempoAlgoritmoCounter = 4000;
            } else {
                tempoAlgoritmoCounter = 5000;
            }

            // Runs for tempoPartenza minus the band offset, ticking every 1000 ms; for example, a
            // start of 30000 ms at level 15 gives 29000 ms. If tempoPartenza does not exceed the
            // offset, CountDownTimer goes straight to onFinish with no ticks.
            counter = new CountDownTimer((DaGame.tempoPartenza - tempoAlgoritmoCounter), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 28999 ms remaining shows as 28 and
                    // is stored as 28; tempoRisparmiato keeps the last whole-second value, which
                    // alertLivelloSuperato uses for the score.
                    int secondi = (int) (millisUntilFinished / 1000);
                    DaGame.tempoRisparmiato = (int) (millisUntilFinished / 1000);
                    tempo.setText(getString(R.string.tempo).concat(" ").concat(String.valueOf(secondi)));
                }

                public void onFinish() {
                    // Passing the time-up string makes alertGameOver record the time-out message
                    // rather than the lives one.
                    alertGameOver(getString(R.string.tempoScaduto));
                    tempo.setText(getString(R.string.tempoScaduto));
                }
            }.start();

            // Listeners are attached last, after the rows hold their colors and the timer exists,
            // since the handlers use both.
            addListener();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only forwards to the superclass; nothing here reads the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // counter is null when onCreate sent the user back to the splash
        if (counter != null) {
            counter.cancel();
        }
        super.onDestroy();
    }

    /**
     * Gives each of the six rows a pair of handlers. Pressing either button of a row counts it
     * once, disables and hides its pair and its label, and marks the row ok or ko. A true press is
     * right when the row's name and hex positions are equal, a false press when they differ; a
     * wrong press costs one life.
     */
    private void addListener() {

        // BTN TRUE 1
        btnTrue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counted before the checks so the sixth answer reaches CheckCliccate with
                // cliccate already at 6.
                cliccate++;
                // Disabling the other button, together with hiding both, keeps the row from being
                // answered a second time and pushing cliccate past 6.
                btnFalse1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);
                // Example: a name at index 2 drawn in the hex at index 2 makes true correct; a
                // name at index 2 with the hex at index 4 makes it wrong.
                if (DaGame.positionColor1 == DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    // Lives are static in DaGame, so the decrement carries over to later rounds
                    // and screens.
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay1.setBackgroundResource(R.drawable.shape_casella_ko);
                    // Exactly zero ends the game here; alertGameOver starts GameoverActivity and
                    // finishes this one.
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                // Skipped at zero lives so a click that ends the game does not also count toward
                // finishing the round and open the level-passed dialog.
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN FALSE 1
        btnFalse1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                // The false handler mirrors the true one with the comparison inverted: it is right
                // when the positions differ.
                btnTrue1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);
                // Example: a name at index 1 shown in the hex at index 3 makes false correct.
                if (DaGame.positionColor1 != DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay1.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN TRUE 2
        btnTrue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rows 2 to 6 repeat row 1's two handlers with their own views and DaGame
                // positions, so a change to the answer rule has to be made in all twelve handlers.
                cliccate++;
                btnFalse2.setClickable(false);
                btnTrue2.setVisibility(View.INVISIBLE);
                btnFalse2.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor2 == DaGame.positionColorEsa2) {
                    lay2.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay2.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN FALSE 2
        btnFalse2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnTrue2.setClickable(false);
                btnTrue2.setVisibility(View.INVISIBLE);
                btnFalse2.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor2 != DaGame.positionColorEsa2) {
                    lay2.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay2.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN TRUE 3
        btnTrue3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnFalse3.setClickable(false);
                btnTrue3.setVisibility(View.INVISIBLE);
                btnFalse3.setVisibility(View.INVISIBLE);
                label3.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor3 == DaGame.positionColorEsa3) {
                    lay3.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay3.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN FALSE 3
        btnFalse3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnTrue3.setClickable(false);
                btnTrue3.setVisibility(View.INVISIBLE);
                btnFalse3.setVisibility(View.INVISIBLE);
                label3.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor3 != DaGame.positionColorEsa3) {
                    lay3.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay3.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN TRUE 4
        btnTrue4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnFalse4.setClickable(false);
                btnTrue4.setVisibility(View.INVISIBLE);
                btnFalse4.setVisibility(View.INVISIBLE);
                label4.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor4 == DaGame.positionColorEsa4) {
                    lay4.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay4.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN FALSE 4
        btnFalse4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnTrue4.setClickable(false);
                btnTrue4.setVisibility(View.INVISIBLE);
                btnFalse4.setVisibility(View.INVISIBLE);
                label4.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor4 != DaGame.positionColorEsa4) {
                    lay4.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay4.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN TRUE 5
        btnTrue5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnFalse5.setClickable(false);
                btnTrue5.setVisibility(View.INVISIBLE);
                btnFalse5.setVisibility(View.INVISIBLE);
                label5.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor5 == DaGame.positionColorEsa5) {
                    lay5.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay5.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN FALSE 5
        btnFalse5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnTrue5.setClickable(false);
                btnTrue5.setVisibility(View.INVISIBLE);
                btnFalse5.setVisibility(View.INVISIBLE);
                label5.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor5 != DaGame.positionColorEsa5) {
                    lay5.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay5.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN TRUE 6
        btnTrue6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnFalse6.setClickable(false);
                btnTrue6.setVisibility(View.INVISIBLE);
                btnFalse6.setVisibility(View.INVISIBLE);
                label6.setVisibility(View.INVISIBLE);
                // Row 6 is the last pair in code order only; whichever row happens to be answered
                // sixth triggers the level check.
                if (DaGame.positionColor6 == DaGame.positionColorEsa6) {
                    lay6.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay6.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // BTN FALSE 6
        btnFalse6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cliccate++;
                btnTrue6.setClickable(false);
                btnTrue6.setVisibility(View.INVISIBLE);
                btnFalse6.setVisibility(View.INVISIBLE);
                label6.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor6 != DaGame.positionColorEsa6) {
                    lay6.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay6.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });
    }

    /**
     * Ends the round from either trigger: a life count reaching zero or the timer finishing.
     */
    public void alertGameOver(String messaggio) {
        // Cancelling first stops further ticks and keeps onFinish from calling this method again
        // after the game-over screen has started.
        counter.cancel();
        // Any message other than the time-up string, including the lives one, is stored as the
        // generic game-over text.
        if (messaggio.equals(getString(R.string.tempoScaduto))) {
            DaGame.mexGameOver = getString(R.string.tempoScaduto);
        } else {
            DaGame.mexGameOver = getString(R.string.alertGameOver);
        }
        // 6 is stored in shared DaGame state before GameoverActivity starts, so that screen finds
        // it already set; finish takes this round off the back stack.
        DaGame.partitaActivityGameOver = 6;
        startActivity(new Intent(this, GameoverActivity.class));
        finish();
    }

    /**
     * Shown when all six rows are answered with lives left. It stops the timer, awards points and
     * raises the level, then waits for one of two buttons, each of which saves state and leaves
     * this screen.
     */
    public void alertLivelloSuperato() {
        // Stopping the timer freezes tempoRisparmiato at the last tick's seconds, which the reward
        // below uses; without it onFinish could still fire and end the game while the dialog is
        // open.
        counter.cancel();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the alert_livellosuperato layout draw its own
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_livellosuperato);

        KonfettiView konfettiView = dialog.findViewById(R.id.viewKonfetti1);

        // Confetti comes from a strip along the top edge: x from -50 to 1000 and y fixed at -50.
        // It is emitted in every direction from 0 to 359 degrees for 5000 ms at 300 particles per
        // second, and each particle fades out over a 2000 ms life.
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .setPosition(-50f, 1000f, -50f, -50f)
                .stream(300, 5000L);


        TextView titolo = dialog.findViewById(R.id.titolo);
        titolo.setText(getString(R.string.alertLivelloSuperato));

        TextView messaggio = dialog.findViewById(R.id.messaggio);
        // The shown bonus is seconds left times the level just finished; for example, 12 seconds
        // at level 3 shows + 36. It must be computed before livello is incremented, or it would
        // use the next level.
        messaggio.setText("+".concat(" ").concat(String.valueOf(DaGame.tempoRisparmiato * DaGame.livello)));

        // Same product as the message, so the displayed bonus and the added score agree.
        DaGame.score = DaGame.score + (DaGame.tempoRisparmiato * DaGame.livello);
        // From here on livello holds the next level, which both buttons rely on when saving and
        // when choosing the next screen.
        DaGame.livello++;

        // Not cancelable, so the back key or an outside tap cannot dismiss it; with onBackPressed
        // also empty, the two buttons are the only way on.
        dialog.setCancelable(false);
        Button dialogButtonSi = dialog.findViewById(R.id.dialogButtonSi);
        dialogButtonSi.setText(getString(R.string.salva));
        // Clearing the transformation method shows the button text exactly as set, without the
        // button's default transformation such as all caps.
        dialogButtonSi.setTransformationMethod(null);
        dialogButtonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // deleteGameStatus runs before storeGameStatus, and both run after score and level
                // were updated above, so whatever is stored already includes the bonus and the new
                // level.
                DaGame.deleteGameStatus(Partita6Activity.this);
                DaGame.storeGameStatus(Partita6Activity.this);
                startActivity(new Intent(Partita6Activity.this, MainActivity.class));
                finish();
            }
        });

        Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
        dialogButtonNo.setText(getString(R.string.continua));
        dialogButtonNo.setTransformationMethod(null);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Continuing saves the same way as the save button before it picks the next
                // screen.
                DaGame.deleteGameStatus(Partita6Activity.this);
                DaGame.storeGameStatus(Partita6Activity.this);
                // The choice uses the last digit of the new level minus one. Finishing level 4
                // makes livello 5, so 5 % 10 is 5 and minus one gives 4, and this screen repeats;
                // finishing 5 also repeats. Finishing 6 gives 6 and moves on to Partita8Activity,
                // and a new level of 10 gives -1, which also moves on.
                int dec = DaGame.livello % 10;
                int livelloInserito = dec;
                livelloInserito--;

                // isBetween is inclusive, so only 4 and 5 keep the six-row screen.
                if (isBetween(livelloInserito, 4, 5)) {
                    startActivity(new Intent(Partita6Activity.this, Partita6Activity.class));
                    finish();
                } else {
                    //inserisci i nuovi colori.
                    DaGame.listaColori.add(getString(R.string.colore7));
                    DaGame.listaColoriEsa.add(getString(R.string.coloreEsa7));
                    DaGame.listaColori.add(getString(R.string.colore8));
                    DaGame.listaColoriEsa.add(getString(R.string.coloreEsa8));
                    // Each pass through this branch appends both pairs to the static lists again,
                    // name before hex each time, so names and hex strings stay at matching indexes
                    // for the next round's draws.
                    startActivity(new Intent(Partita6Activity.this, Partita8Activity.class));
                    finish();
                }
            }
        });

        dialog.show();
        Utility.setFullScreen(dialog, this, 90, 90);
    }

    /**
     * An empty body ignores the back key, so the round cannot be left with the timer running; the
     * exits are the level dialog and game over.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called after each answer that leaves lives; only the answer that brings cliccate to exactly
     * 6 opens the level-passed dialog, and the row handlers keep the count from going higher.
     */
    public void CheckCliccate() {
        if (cliccate == 6) {
            alertLivelloSuperato();
        }
    }

    /**
     * Both bounds are inclusive: isBetween(10, 1, 10) and isBetween(1, 1, 10) are true, while
     * isBetween(11, 1, 10) is false.
     */
    public boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

}

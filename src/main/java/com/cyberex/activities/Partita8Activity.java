/*
 * Runs one round of a color-word quiz with eight rows. Each row shows a color name drawn from
 * DaGame.listaColori in an ink drawn separately from DaGame.listaColoriEsa, and the player taps a
 * true or false button to say whether the two draws share the same list index. onCreate stores the
 * eight draws in DaGame's static fields, shortens a countdown according to the level and wires
 * sixteen click handlers. Each handler compares the stored positions, may take a life from
 * DaGame.vite and then calls CheckCliccate. Eight answers lead to alertLivelloSuperato, which adds
 * the remaining seconds times the level to the score and advances the level; running out of lives
 * or time goes through alertGameOver to the game-over screen.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

/**
 * Only the view references, the answer count and the timer belong to the instance; level, score,
 * lives and saved seconds are read and written in DaGame's static state, which the screens
 * launched from here share.
 */
public class Partita8Activity extends Activity {

    /**
     * Row n uses layN as its background panel, labelN for the word, and btnTrueN and btnFalseN as
     * its two answers; the numeric suffix is the only thing tying these views to DaGame's numbered
     * fields for the same row.
     */
    private LinearLayout lay1, lay2, lay3, lay4, lay5, lay6, lay7, lay8;
    private ImageView btnFalse1, btnFalse2, btnFalse3, btnFalse4, btnFalse5, btnFalse6, btnFalse7, btnFalse8;
    private ImageView btnTrue1, btnTrue2, btnTrue3, btnTrue4, btnTrue5, btnTrue6, btnTrue7, btnTrue8;
    /**
     * livello, tempo, score and vite are header texts; during a round only tempo (every tick) and
     * vite (on a wrong answer) are rewritten, while livello and score are set once in onCreate.
     */
    private TextView label1, label2, label3, label4, label5, label6, label7, label8, livello, tempo, score, vite;
    /**
     * Rows answered so far on this board; it is per instance, so a fresh launch of this class
     * starts again at 0, and reaching exactly 8 completes the round.
     */
    private int cliccate = 0;
    /**
     * Left null when onCreate sends the user back to the splash screen. alertGameOver and
     * alertLivelloSuperato call cancel() on it without a null check, so they must only be reached
     * after the timer has been created.
     */
    private CountDownTimer counter = null;
    /**
     * Milliseconds subtracted from DaGame.tempoPartenza for this round, chosen once from the level
     * band below.
     */
    private int tempoAlgoritmoCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partita_8);

        // With DaGame.id zero or negative the board is never built: the Facebook SDK is
        // initialized before LoginManager is used to log out, the splash screen is launched, and
        // this activity finishes with no timer and no listeners.
        if (DaGame.id <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        } else {
            // All of these views must be found before addListener runs, because every click
            // handler dereferences its row's label, panel and both buttons.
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

            label7 = findViewById(R.id.label7);
            lay7 = findViewById(R.id.lay7);
            btnTrue7 = findViewById(R.id.btnTrue7);
            btnFalse7 = findViewById(R.id.btnFalse7);

            label8 = findViewById(R.id.label8);
            lay8 = findViewById(R.id.lay8);
            btnTrue8 = findViewById(R.id.btnTrue8);
            btnFalse8 = findViewById(R.id.btnFalse8);

            // One Random serves all eight rows, and each row makes two independent draws from it.
            Random rand = new Random();

            // The word and the ink are drawn separately, so a row matches only when both draws
            // land on the same index; with two lists of n entries each, that happens on average
            // once every n rows.
            DaGame.randomColor1 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa1 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            // indexOf returns the first occurrence, so if a list held the same entry twice, a draw
            // from the later slot would be recorded at the earlier index. These two stored
            // positions are the only thing the click handlers compare.
            DaGame.positionColor1 = DaGame.listaColori.indexOf(DaGame.randomColor1);
            DaGame.positionColorEsa1 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa1);
            label1.setText(DaGame.randomColor1);
            // Color.parseColor throws IllegalArgumentException for a string it can't parse, so
            // every entry of listaColoriEsa has to be a color string it accepts, for example a
            // #RRGGBB value.
            label1.setTextColor(Color.parseColor(DaGame.randomColorEsa1));

            // Rows 2 to 8 repeat the same four steps into their own numbered DaGame fields. Adding
            // or removing a row means changing these blocks, the view fields, the listener pairs
            // and the 8 in CheckCliccate together.
            DaGame.randomColor2 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa2 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor2 = DaGame.listaColori.indexOf(DaGame.randomColor2);
            DaGame.positionColorEsa2 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa2);
            label2.setText(DaGame.randomColor2);
            label2.setTextColor(Color.parseColor(DaGame.randomColorEsa2));

            DaGame.randomColor3 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa3 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor3 = DaGame.listaColori.indexOf(DaGame.randomColor3);
            DaGame.positionColorEsa3 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa3);
            label3.setText(DaGame.randomColor3);
            label3.setTextColor(Color.parseColor(DaGame.randomColorEsa3));

            DaGame.randomColor4 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa4 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor4 = DaGame.listaColori.indexOf(DaGame.randomColor4);
            DaGame.positionColorEsa4 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa4);
            label4.setText(DaGame.randomColor4);
            label4.setTextColor(Color.parseColor(DaGame.randomColorEsa4));

            DaGame.randomColor5 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa5 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor5 = DaGame.listaColori.indexOf(DaGame.randomColor5);
            DaGame.positionColorEsa5 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa5);
            label5.setText(DaGame.randomColor5);
            label5.setTextColor(Color.parseColor(DaGame.randomColorEsa5));

            DaGame.randomColor6 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa6 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor6 = DaGame.listaColori.indexOf(DaGame.randomColor6);
            DaGame.positionColorEsa6 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa6);
            label6.setText(DaGame.randomColor6);
            label6.setTextColor(Color.parseColor(DaGame.randomColorEsa6));

            DaGame.randomColor7 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa7 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor7 = DaGame.listaColori.indexOf(DaGame.randomColor7);
            DaGame.positionColorEsa7 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa7);
            label7.setText(DaGame.randomColor7);
            label7.setTextColor(Color.parseColor(DaGame.randomColorEsa7));

            DaGame.randomColor8 = DaGame.listaColori.get(rand.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa8 = DaGame.listaColoriEsa.get(rand.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor8 = DaGame.listaColori.indexOf(DaGame.randomColor8);
            DaGame.positionColorEsa8 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa8);
            label8.setText(DaGame.randomColor8);
            label8.setTextColor(Color.parseColor(DaGame.randomColorEsa8));

            livello = findViewById(R.id.livello);
            tempo = findViewById(R.id.tempo);
            score = findViewById(R.id.score);
            vite = findViewById(R.id.vite);
            // Level and score are shown as they stand at the start of the round; the bonus earned
            // is only applied later in alertLivelloSuperato.
            livello.setText(getString(R.string.livello).concat(" ").concat(String.valueOf(DaGame.livello)));
            score.setText(getString(R.string.score).concat(" ").concat(String.valueOf(DaGame.score)));
            vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));

            // Each band of ten levels takes another second off the timer. Level 15 loses 1000 ms
            // and level 45 loses 4000 ms. Anything outside 1 to 50, including zero or negative
            // levels, falls through to the else branch and loses 5000 ms.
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

            // CountDownTimer works in milliseconds, so the round lasts DaGame.tempoPartenza minus
            // the penalty and ticks every 1000 ms. start() is chained onto the constructor so that
            // counter always holds a running timer.
            counter = new CountDownTimer((DaGame.tempoPartenza - tempoAlgoritmoCounter), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 12400 ms left shows 12. The same
                    // value is written to DaGame.tempoRisparmiato on every tick, so the last tick
                    // before a win is what the score bonus uses.
                    int secondi = (int) (millisUntilFinished / 1000);
                    DaGame.tempoRisparmiato = secondi;
                    tempo.setText(getString(R.string.tempo).concat(" ").concat(String.valueOf(secondi)));
                }

                @Override
                public void onFinish() {
                    // A timeout reuses the game-over path and passes the time-out text, which
                    // alertGameOver recognizes by string comparison. The header is updated after
                    // that call has already started the next screen and finished this one.
                    alertGameOver(getString(R.string.tempoScaduto));
                    tempo.setText(getString(R.string.tempoScaduto));
                }

            }.start();

            // The listeners are attached only after the timer exists, so no answer can reach
            // alertGameOver or alertLivelloSuperato while counter is still null.
            addListener();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This only forwards to the superclass; nothing in this class starts an activity for a
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancelling the timer stops further onTick or onFinish callbacks, which would otherwise keep
     * writing to tempo or launch the game-over screen after this activity is gone.
     */
    @Override
    public void onDestroy() {
        // counter is null when onCreate sent the user back to the splash
        if (counter != null) {
            counter.cancel();
        }
        super.onDestroy();
    }

    /**
     * Installs sixteen handlers, one true/false pair per row. They differ only in the row index
     * and in whether a match (true button) or a mismatch (false button) counts as correct. Every
     * handler runs the same steps in order: count the answer, lock the row, judge it, and only
     * then check for a win.
     */
    private void addListener() {
        btnTrue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is counted before it is judged, so a wrong final answer that still
                // leaves lives also completes the round.
                cliccate++;
                // The partner button is made unclickable and both buttons are hidden, so the row
                // takes only this one answer and adds only one to cliccate.
                btnFalse1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);
                // The true button is right when the word and ink were drawn at the same index:
                // word 3 with ink 3 turns the panel to the ok shape, while word 3 with ink 5 costs
                // a life and shows the ko shape.
                if (DaGame.positionColor1 == DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay1.setBackgroundResource(R.drawable.shape_casella_ko);
                    // At zero lives the round ends as a loss at once. The check below then skips
                    // CheckCliccate, so a losing eighth answer never also opens the level-complete
                    // dialog.
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // Mirror of the true handler: here a mismatch of indices is the right answer, and an equal
        // pair costs a life.
        btnFalse1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cliccate++;
                btnTrue1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);
                // Word index 3 with ink index 5 is correct for this button; 3 with 3 takes a life.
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

        // Rows 2 to 8 repeat the row 1 pair with their own views and numbered DaGame fields; any
        // change to the answer rules has to be made in all sixteen handlers.
        btnTrue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnFalse2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnTrue3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnFalse3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnTrue4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnFalse4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnTrue5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnFalse5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnTrue6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cliccate++;
                btnFalse6.setClickable(false);
                btnTrue6.setVisibility(View.INVISIBLE);
                btnFalse6.setVisibility(View.INVISIBLE);
                label6.setVisibility(View.INVISIBLE);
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

        btnFalse6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnTrue7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cliccate++;
                btnFalse7.setClickable(false);
                btnTrue7.setVisibility(View.INVISIBLE);
                btnFalse7.setVisibility(View.INVISIBLE);
                label7.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor7 == DaGame.positionColorEsa7) {
                    lay7.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay7.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        btnFalse7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cliccate++;
                btnTrue7.setClickable(false);
                btnTrue7.setVisibility(View.INVISIBLE);
                btnFalse7.setVisibility(View.INVISIBLE);
                label7.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor7 != DaGame.positionColorEsa7) {
                    lay7.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay7.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        btnTrue8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cliccate++;
                btnFalse8.setClickable(false);
                btnTrue8.setVisibility(View.INVISIBLE);
                btnFalse8.setVisibility(View.INVISIBLE);
                label8.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor8 == DaGame.positionColorEsa8) {
                    lay8.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay8.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        btnFalse8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cliccate++;
                btnTrue8.setClickable(false);
                btnTrue8.setVisibility(View.INVISIBLE);
                btnFalse8.setVisibility(View.INVISIBLE);
                label8.setVisibility(View.INVISIBLE);
                if (DaGame.positionColor8 != DaGame.positionColorEsa8) {
                    lay8.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay8.setBackgroundResource(R.drawable.shape_casella_ko);
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                // Rows can be answered in any order, so whichever row happens to be answered last
                // makes this call reach 8 and opens the level-complete dialog.
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });
    }

    /**
     * The timer is cancelled first so no later tick or finish fires into an activity that is
     * finishing. The string comparison maps the time-out text to itself and any other text to the
     * generic loss message, so an unrecognized message still ends as an ordinary game over.
     */
    public void alertGameOver(String mex) {
        counter.cancel();
        if (mex.equals(getString(R.string.tempoScaduto))) {
            DaGame.mexGameOver = getString(R.string.tempoScaduto);
        } else {
            DaGame.mexGameOver = getString(R.string.alertGameOver);
        }
        // The 8 and the message are both written to DaGame before startActivity, so they are
        // already in place when the next screen is created.
        DaGame.partitaActivityGameOver = 8;
        startActivity(new Intent(this, GameoverActivity.class));
        finish();
    }

    /**
     * Cancelling first freezes DaGame.tempoRisparmiato at the value from the last tick, which is
     * the seconds figure the bonus below multiplies.
     */
    public void alertLivelloSuperato() {
        counter.cancel();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_livellosuperato);

        KonfettiView konfettiView = dialog.findViewById(R.id.viewKonfetti1);
        // Streams 300 particles per second for 5000 ms from a horizontal band just above the top
        // edge (x from -50 to 1000, y fixed at -50), heading in any direction from 0 to 359
        // degrees; each particle fades out within 2000 ms.
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .setPosition(-50f, 1000f, -50f, -50f)
                .stream(300, 5000L);

        TextView label = dialog.findViewById(R.id.titolo);
        label.setText(getString(R.string.alertLivelloSuperato));

        TextView mex = dialog.findViewById(R.id.messaggio);
        // The displayed bonus uses the level before the increment, matching the score change
        // below: 12 seconds saved at level 17 shows + 204.
        mex.setText("+".concat(" ").concat(String.valueOf(DaGame.tempoRisparmiato * DaGame.livello)));

        // Order matters here. The score is raised using the current level before livello is
        // incremented, so the bonus is level 17's, while the save and the next-board choice below
        // both see the new level 18.
        DaGame.score += (DaGame.tempoRisparmiato * DaGame.livello);
        DaGame.livello++;

        // Because the dialog is not cancelable, back and taps outside it are ignored, so one of
        // its two buttons is the only way off this screen.
        dialog.setCancelable(false);

        Button dialogButtonSi = dialog.findViewById(R.id.dialogButtonSi);
        dialogButtonSi.setText(getString(R.string.salva));
        // Clearing the transformation method removes the button's default all-caps styling, so the
        // label appears exactly as written in the string resource.
        dialogButtonSi.setTransformationMethod(null);
        dialogButtonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Both DaGame calls run after score and livello were updated above, so whatever
                // they persist already includes the finished level before the main screen opens.
                DaGame.deleteGameStatus(Partita8Activity.this);
                DaGame.storeGameStatus(Partita8Activity.this);
                startActivity(new Intent(Partita8Activity.this, MainActivity.class));
                finish();
            }
        });
        Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
        dialogButtonNo.setText(getString(R.string.continua));
        dialogButtonNo.setTransformationMethod(null);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DaGame.deleteGameStatus(Partita8Activity.this);
                DaGame.storeGameStatus(Partita8Activity.this);

                // This uses the already incremented level. 17 gives 17 % 10 - 1 = 6 and 18 gives
                // 7, and both replay this board. 19 gives 8, 20 gives -1 and 16 gives 5, and all
                // three move on to Partita9Activity.
                int livelloAttuale = DaGame.livello % 10 - 1;
                if (isBetween(livelloAttuale, 6, 7)) {
                    // Restarting this same class builds a new instance, with eight new draws, a
                    // new timer and cliccate back at 0.
                    startActivity(new Intent(Partita8Activity.this, Partita8Activity.class));
                    finish();
                } else {
                    startActivity(new Intent(Partita8Activity.this, Partita9Activity.class));
                    finish();
                }
            }
        });

        // The timer is already cancelled, so no timeout can interrupt the dialog while it waits
        // for one of its buttons.
        dialog.show();

        Utility.setFullScreen(dialog, this, 90, 90);
    }

    /**
     * The check is for exactly 8, one per row. It is only called while lives remain, so answering
     * every row after the last life is gone never counts as a win.
     */
    public void CheckCliccate() {
        if (cliccate == 8) {
            alertLivelloSuperato();
        }
    }

    /**
     * Both bounds are inclusive, so isBetween(10, 1, 10) is true and level 10 still falls in the
     * first band; if xStart is greater than xEnd it returns false for every x.
     */
    public boolean isBetween(int x, int xStart, int xEnd) {
        return (xStart <= x) && (x <= xEnd);
    }

    /**
     * Because super is not called, back cannot leave the board mid-round; the only exits wired in
     * this class are game over and the two buttons of the level-complete dialog.
     */
    @Override
    public void onBackPressed() {
        // disable back button
    }
}

/*
 * Runs one round of a colour-word game on nine rows: each row shows a colour name drawn from
 * DaGame.listaColori, painted in a colour drawn from DaGame.listaColoriEsa, and the player taps a
 * true or false button per row. onCreate draws the nine pairs into DaGame's static fields, shows
 * level, score and lives, and starts a countdown shortened by level; addListener wires eighteen
 * handlers that compare the two list indices, spend a life on a wrong answer and count answered
 * rows. Game state (lives, score, level, colour lists, round pairs) lives in static DaGame fields
 * shared with the other activities. The round ends in alertGameOver when lives reach zero or time
 * runs out, or in alertLivelloSuperato once all nine rows are answered, which scores the saved
 * seconds, advances the level and chooses the next activity.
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
 * Activity holding the views of the nine answer rows and the round's timer; all scoring state it
 * changes is written straight into DaGame.
 */
public class Partita9Activity extends Activity {
    /**
     * Number of rows answered this round; CheckCliccate ends the round when it reaches 9, and a
     * fresh activity instance starts it again at 0.
     */
    private int cliccate = 0;
    /**
     * Row text views, one per row; each shows the drawn colour name as text and the drawn hex
     * colour as text colour.
     */
    private TextView label1, label2, label3, label4, label5, label6, label7, label8, label9;
    /**
     * Row containers whose background is swapped to the ok or ko drawable once the row is
     * answered, so the result stays visible after the label is hidden.
     */
    private LinearLayout lay1, lay2, lay3, lay4, lay5, lay6, lay7, lay8, lay9;
    /**
     * True/false button pairs per row; tapping either hides both and the row's label, so each row
     * is meant to be answered once.
     */
    private ImageView btnTrue1, btnTrue2, btnTrue3, btnTrue4, btnTrue5, btnTrue6, btnTrue7, btnTrue8, btnTrue9;
    private ImageView btnFalse1, btnFalse2, btnFalse3, btnFalse4, btnFalse5, btnFalse6, btnFalse7, btnFalse8, btnFalse9;
    /**
     * Header views for level, remaining seconds, score and lives.
     */
    private TextView livello;
    private TextView tempo;
    private TextView score;
    private TextView vite;
    /**
     * Stays null when onCreate redirects to the splash screen; alertGameOver and
     * alertLivelloSuperato call cancel on it without a check, so they rely on the game branch of
     * onCreate having run.
     */
    private CountDownTimer counter = null;
    /**
     * Milliseconds taken off DaGame.tempoPartenza for this round, chosen from the level bracket in
     * onCreate.
     */
    private int tempoAlgoritmoCounter = 0;

    /**
     * Either sends the user back to the splash screen when DaGame.id is not positive, or builds a
     * new round: binds the views, draws the nine name/colour pairs, fills the header, starts the
     * timer and attaches the click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partita_9);

        // A non-positive id is treated as no logged-in user: the Facebook session is cleared and
        // the activity finishes without creating the timer or listeners.
        if (DaGame.id <= 0){
            // sdkInitialize runs before LoginManager is used so the logout call has an initialised
            // SDK.
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();

            startActivity(new Intent(Partita9Activity.this, SplashScreenActivity.class));
            finish();
        } else {
            // Each row's four views are bound by matching ids; rows 1 to 9 must all exist in
            // activity_partita_9 or the later setText/setOnClickListener calls fail with a null
            // view.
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

            label9 = findViewById(R.id.label9);
            lay9 = findViewById(R.id.lay9);
            btnTrue9 = findViewById(R.id.btnTrue9);
            btnFalse9 = findViewById(R.id.btnFalse9);

            //def var per il random
            Random random = new Random();
            //dichiaro le label
            //label 1
            DaGame.randomColor1 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            // Name and colour are drawn independently, so a row is a match only by chance; if each
            // list held 4 distinct entries, a row would match with probability 1 in 4.
            DaGame.randomColorEsa1 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            // indexOf returns the first position of the drawn value, so the handlers compare list
            // positions, not strings; with duplicate entries in a list the position is that of the
            // first copy.
            DaGame.positionColor1 = DaGame.listaColori.indexOf(DaGame.randomColor1);
            DaGame.positionColorEsa1 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa1);

            // The name becomes the text and the hex string becomes its colour; Color.parseColor
            // throws IllegalArgumentException if a listaColoriEsa entry is not a colour it can
            // parse.
            label1.setText(DaGame.randomColor1);
            label1.setTextColor(Color.parseColor(DaGame.randomColorEsa1));

            //label 2
            DaGame.randomColor2 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            // Rows 2 to 9 repeat the same draw, each writing its own numbered DaGame fields, which
            // the matching click handlers read later.
            DaGame.randomColorEsa2 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor2 = DaGame.listaColori.indexOf(DaGame.randomColor2);
            DaGame.positionColorEsa2 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa2);

            label2.setText(DaGame.randomColor2);
            label2.setTextColor(Color.parseColor(DaGame.randomColorEsa2));

            //label 3
            DaGame.randomColor3 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa3 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor3 = DaGame.listaColori.indexOf(DaGame.randomColor3);
            DaGame.positionColorEsa3 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa3);

            label3.setText(DaGame.randomColor3);
            label3.setTextColor(Color.parseColor(DaGame.randomColorEsa3));

            //label 4
            DaGame.randomColor4 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa4 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor4 = DaGame.listaColori.indexOf(DaGame.randomColor4);
            DaGame.positionColorEsa4 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa4);

            label4.setText(DaGame.randomColor4);
            label4.setTextColor(Color.parseColor(DaGame.randomColorEsa4));

            //label 5
            DaGame.randomColor5 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa5 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor5 = DaGame.listaColori.indexOf(DaGame.randomColor5);
            DaGame.positionColorEsa5 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa5);

            label5.setText(DaGame.randomColor5);
            label5.setTextColor(Color.parseColor(DaGame.randomColorEsa5));

            //label 6
            DaGame.randomColor6 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa6 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor6 = DaGame.listaColori.indexOf(DaGame.randomColor6);
            DaGame.positionColorEsa6 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa6);

            label6.setText(DaGame.randomColor6);
            label6.setTextColor(Color.parseColor(DaGame.randomColorEsa6));

            //label 7
            DaGame.randomColor7 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa7 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor7 = DaGame.listaColori.indexOf(DaGame.randomColor7);
            DaGame.positionColorEsa7 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa7);

            label7.setText(DaGame.randomColor7);
            label7.setTextColor(Color.parseColor(DaGame.randomColorEsa7));

            //label 8
            DaGame.randomColor8 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa8 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor8 = DaGame.listaColori.indexOf(DaGame.randomColor8);
            DaGame.positionColorEsa8 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa8);

            label8.setText(DaGame.randomColor8);
            label8.setTextColor(Color.parseColor(DaGame.randomColorEsa8));

            //label 9
            DaGame.randomColor9 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa9 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            DaGame.positionColor9 = DaGame.listaColori.indexOf(DaGame.randomColor9);
            DaGame.positionColorEsa9 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa9);

            label9.setText(DaGame.randomColor9);
            label9.setTextColor(Color.parseColor(DaGame.randomColorEsa9));

            //def campi
            livello = findViewById(R.id.livello);
            tempo = findViewById(R.id.tempo);
            score = findViewById(R.id.score);
            vite = findViewById(R.id.vite);

            // Each header line is the localised label, a space and the current DaGame value, e.g.
            // level 7 becomes the livello string followed by " 7".
            livello.setText(getString(R.string.livello).concat(" ").concat(String.valueOf(DaGame.livello)));
            score.setText(getString(R.string.score).concat(" ").concat(String.valueOf(DaGame.score)));
            vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));

            //funzione che in base al livello decide quanto tempo levare al counter
            if (isBetween(DaGame.livello, 1, 10)) {
                // Brackets are inclusive on both ends: levels 1-10 take nothing off, 11-20 take
                // 1000 ms and so on up to 41-50 taking 4000 ms; any level above 50, or at 0 or
                // below, falls to the final 5000 ms.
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

            //counter
            counter = new CountDownTimer(DaGame.tempoPartenza - tempoAlgoritmoCounter, 1000) {
                // With a 1000 ms interval the timer first fires at start, so for a 29000 ms round
                // the display begins near 28 or 29 and counts down once per second.
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 12700 ms left is stored as 12 saved seconds;
                    // alertLivelloSuperato multiplies this value by the level for the round's
                    // points.
                    DaGame.tempoRisparmiato = (int) (millisUntilFinished / 1000);
                    tempo.setText(getString(R.string.tempo).concat(" ").concat(String.valueOf(DaGame.tempoRisparmiato)));
                }

                // Reaching zero ends the game; alertGameOver gets the tempoScaduto text so it can
                // record the timeout message rather than the out-of-lives one.
                public void onFinish() {
                    alertGameOver(getString(R.string.tempoScaduto));
                    tempo.setText(getString(R.string.tempoScaduto));
                }
            }.start();

            // Handlers are attached last, after counter is assigned, since every outcome path they
            // reach calls counter.cancel.
            addListener();
        }
    }

    /**
     * Only forwards to the framework; no request codes are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
     * Attaches two handlers per row; the true handler counts the row correct when its name and
     * colour positions are equal, the false handler when they differ, and a wrong answer costs one
     * life.
     */
    private void addListener() {
        // Row 1 true handler writes the comparison as "differ" first, so its wrong-answer branch
        // comes first; the outcome is the same as the other true handlers.
        btnTrue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted before judging, so the ninth answer still reaches CheckCliccate unless
                // it also used the last life.
                cliccate++;
                // Disables the sibling button and hides both, plus the label, so a second tap on
                // this row cannot add to cliccate again.
                btnFalse1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor1 != DaGame.positionColorEsa1) {
                    DaGame.vite--;

                    // Shows only the number of lives, without the label prefix used in onCreate.
                    vite.setText(String.valueOf(DaGame.vite));
                    lay1.setBackgroundResource(R.drawable.shape_casella_ko);

                    // At exactly zero lives the game ends at once; alertGameOver finishes the
                    // activity and starts the game-over screen.
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                } else {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                }

                // Skipped once lives are zero so a finished game cannot also open the level-passed
                // dialog; e.g. losing the last life on the ninth row leads only to game over.
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // Row 1 false handler: the player claims the name and colour differ, so differing
        // positions are correct and equal positions cost a life.
        btnFalse1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnTrue1.setClickable(false);
                btnTrue1.setVisibility(View.INVISIBLE);
                btnFalse1.setVisibility(View.INVISIBLE);
                label1.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor1 != DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Rows 2 to 9 follow the same pattern as row 1, each bound to its own label, layout,
        // buttons and numbered DaGame positions.
        btnTrue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnFalse2.setClickable(false);
                btnTrue2.setVisibility(View.INVISIBLE);
                btnFalse2.setVisibility(View.INVISIBLE);
                label2.setVisibility(View.INVISIBLE);

                // Equal positions mean the displayed word names its own text colour, which is what
                // a true answer asserts.
                if (DaGame.positionColor2 == DaGame.positionColorEsa2) {
                    lay2.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 2 false handler, mirroring the true one with the condition reversed.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 3 true handler.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 3 false handler.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 4 true handler.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 4 false handler.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 5 true handler.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 5 false handler.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 6 true handler.
        btnTrue6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnFalse6.setClickable(false);
                btnTrue6.setVisibility(View.INVISIBLE);
                btnFalse6.setVisibility(View.INVISIBLE);
                label6.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor6 == DaGame.positionColorEsa6) {
                    lay6.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 6 false handler.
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

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 7 true handler.
        btnTrue7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnFalse7.setClickable(false);
                btnTrue7.setVisibility(View.INVISIBLE);
                btnFalse7.setVisibility(View.INVISIBLE);
                label7.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor7 == DaGame.positionColorEsa7) {
                    lay7.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 7 false handler.
        btnFalse7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnTrue7.setClickable(false);
                btnTrue7.setVisibility(View.INVISIBLE);
                btnFalse7.setVisibility(View.INVISIBLE);
                label7.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor7 != DaGame.positionColorEsa7) {
                    lay7.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 8 true handler.
        btnTrue8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnFalse8.setClickable(false);
                btnTrue8.setVisibility(View.INVISIBLE);
                btnFalse8.setVisibility(View.INVISIBLE);
                label8.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor8 == DaGame.positionColorEsa8) {
                    lay8.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 8 false handler.
        btnFalse8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnTrue8.setClickable(false);
                btnTrue8.setVisibility(View.INVISIBLE);
                btnFalse8.setVisibility(View.INVISIBLE);
                label8.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor8 != DaGame.positionColorEsa8) {
                    lay8.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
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

        // Row 9 true handler.
        btnTrue9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnFalse9.setClickable(false);
                btnTrue9.setVisibility(View.INVISIBLE);
                btnFalse9.setVisibility(View.INVISIBLE);
                label9.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor9 == DaGame.positionColorEsa9) {
                    lay9.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
                    lay9.setBackgroundResource(R.drawable.shape_casella_ko);

                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }

                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

        // Row 9 false handler.
        btnFalse9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliccate++;
                btnTrue9.setClickable(false);
                btnTrue9.setVisibility(View.INVISIBLE);
                btnFalse9.setVisibility(View.INVISIBLE);
                label9.setVisibility(View.INVISIBLE);

                if (DaGame.positionColor9 != DaGame.positionColorEsa9) {
                    lay9.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite--;

                    vite.setText(String.valueOf(DaGame.vite));
                    lay9.setBackgroundResource(R.drawable.shape_casella_ko);

                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }

                // Same guard as the other rows: the round can only be passed while at least one
                // life remains.
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });

    }

    /**
     * Stops the timer, records which message and which activity number the game-over screen should
     * see, then replaces this activity with GameoverActivity.
     */
    public void alertGameOver(String mex) {
        // Cancelling first keeps onTick and onFinish from running after the screen switch; this
        // needs counter to be non-null.
        counter.cancel();

        // The choice is by comparing the text, so only a message equal to the tempoScaduto string
        // records the timeout; any other text records the out-of-lives message.
        if (mex.equals(getString(R.string.tempoScaduto))) {
            DaGame.mexGameOver = getString(R.string.tempoScaduto);
        } else {
            DaGame.mexGameOver = getString(R.string.alertGameOver);
        }

        // Stored in shared DaGame state before the new activity starts, so it is already set when
        // GameoverActivity is created.
        DaGame.partitaActivityGameOver = 9;

        // finish after startActivity removes this round from the back stack.
        startActivity(new Intent(Partita9Activity.this, GameoverActivity.class));
        finish();
    }

    /**
     * Shows the level-passed dialog with confetti, adds the round's points, advances the level and
     * lets the player either save and return to the menu or save and go on to the next round.
     */
    public void alertLivelloSuperato() {
        // Stops the countdown so tempoRisparmiato keeps the value read at the last tick while the
        // dialog is open.
        counter.cancel();

        final Dialog dialog = new Dialog(Partita9Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog window is titleless and transparent so the alert_livellosuperato layout
        // supplies the whole look.
        dialog.setContentView(R.layout.alert_livellosuperato);

        //coriandoli
        KonfettiView konfettiView = dialog.findViewById(R.id.viewKonfetti1);
        // Confetti emits in every direction from a line just above the top edge, 300 particles per
        // second for 5000 ms, each living 2000 ms and fading out.
        konfettiView.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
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
        // The text shown is the same product added to the score, e.g. 12 saved seconds on level 7
        // shows "+ 84".
        messaggio.setText("+".concat(" ").concat(String.valueOf((DaGame.tempoRisparmiato * DaGame.livello))));

        // Uses the level just completed; the score must be added before livello is incremented,
        // otherwise the bonus would use the next level.
        DaGame.score += (DaGame.tempoRisparmiato * DaGame.livello);
        DaGame.livello++;

        // Not cancelable, so back or outside taps cannot dismiss it and the game only moves on
        // through one of its two buttons.
        dialog.setCancelable(false);

        Button dialogButtonSi = dialog.findViewById(R.id.dialogButtonSi);
        dialogButtonSi.setText(getString(R.string.salva));
        dialogButtonSi.setTransformationMethod(null);
        // Save button: replaces the stored game status with the updated level and score, then
        // returns to MainActivity.
        dialogButtonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Deleting before storing means only the newest status remains saved.
                DaGame.deleteGameStatus(Partita9Activity.this);
                DaGame.storeGameStatus(Partita9Activity.this);

                startActivity(new Intent(Partita9Activity.this, MainActivity.class));

                finish();
            }
        });

        Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
        dialogButtonNo.setText(getString(R.string.continua));
        dialogButtonNo.setTransformationMethod(null);
        // Continue button: saves the status the same way, then starts the next round, choosing the
        // activity from the new level.
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DaGame.deleteGameStatus(Partita9Activity.this);
                DaGame.storeGameStatus(Partita9Activity.this);

                // Computed from the already incremented level: level 11 gives 0, level 12 gives 1,
                // level 13 gives 2, and level 20 gives 0 - 1 = -1.
                int resto = (DaGame.livello % 10) - 1;

                //se resto è tra 0 e 1 toglie i colori da 5 a 8 e torna a PartitaActivity
                if (isBetween(resto, 0, 1)) {
                    // Levels ending in 1 or 2 drop colours 5 to 8 from both lists and go back to
                    // PartitaActivity; remove(Object) deletes only the first matching entry and
                    // leaves the list unchanged if the value is absent.
                    DaGame.listaColori.remove(getString(R.string.colore5));
                    DaGame.listaColori.remove(getString(R.string.colore6));
                    DaGame.listaColori.remove(getString(R.string.colore7));
                    DaGame.listaColori.remove(getString(R.string.colore8));

                    // The hex list is trimmed alongside the name list, so both lists lose colours
                    // 5 to 8 together.
                    DaGame.listaColoriEsa.remove(getString(R.string.coloreEsa5));
                    DaGame.listaColoriEsa.remove(getString(R.string.coloreEsa6));
                    DaGame.listaColoriEsa.remove(getString(R.string.coloreEsa7));
                    DaGame.listaColoriEsa.remove(getString(R.string.coloreEsa8));

                    // Later rounds read the trimmed lists from DaGame, so the colours stay removed
                    // for them.
                    startActivity(new Intent(Partita9Activity.this, PartitaActivity.class));
                    finish();
                } else {
                    // Every other new level, including multiples of ten (resto -1), restarts this
                    // activity with a fresh round and the lists unchanged.
                    startActivity(new Intent(Partita9Activity.this, Partita9Activity.class));
                    finish();
                }
            }
        });

        // Shown before the size helper is applied to the dialog.
        dialog.show();
        Utility.setFullScreen(dialog, this, 90, 90);
    }

    /**
     * Called after each answer that leaves lives above zero; only the ninth answered row triggers
     * the level-passed dialog.
     */
    public void CheckCliccate() {
        if (cliccate == 9) {
            alertLivelloSuperato();
        }
    }

    /**
     * Inclusive range test: isBetween(10, 1, 10) is true, isBetween(11, 1, 10) is false.
     */
    public boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    /**
     * Leaving super.onBackPressed uncalled means the back key does nothing during a round.
     */
    @Override
    public void onBackPressed() {
        // tasto indietro disabilitato durante la partita
    }
}

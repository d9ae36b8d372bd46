/*
 * Runs one four-row round of a colour-word game. Each row shows a colour name drawn in a
 * separately chosen text colour, and the player marks whether the two match. onCreate checks the
 * shared DaGame state, deals the rows, shows level, score and lives, and starts a countdown that
 * gets shorter as the level rises. The row listeners then update lives and count answered rows.
 * Running out of time or lives leads through alertGameOver to GameoverActivity; a fourth answered
 * row leads through CheckCliccate to alertLivelloSuperato, which scores the saved time, raises the
 * level, stores the game and opens the next screen.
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

public class PartitaActivity extends Activity {

    /**
     * The row views are bound only on the id > 0 path of onCreate, so they stay null when the
     * activity sends the player back to the splash screen.
     */
    private TextView label1, label2, label3, label4, livello, tempo, score, vite;
    private LinearLayout lay1, lay2, lay3, lay4;
    /**
     * Each row has one true button and one false button; tapping either blanks the pair so that
     * row is counted once.
     */
    private ImageView btnTrue1, btnTrue2, btnTrue3, btnTrue4, btnFalse1, btnFalse2, btnFalse3, btnFalse4;
    /**
     * Number of rows answered this round, from 0 to 4. It is never reset, because continuing to a
     * new round starts a new activity instance and finishes this one.
     */
    private int cliccate = 0;
    /**
     * Stays null when onCreate redirects, which onDestroy checks. alertGameOver and
     * alertLivelloSuperato cancel it without a check because only the timer and the listeners
     * reach them, and both exist only after start.
     */
    private CountDownTimer counter = null;
    /**
     * Milliseconds taken off DaGame.tempoPartenza, chosen in onCreate from the level band.
     */
    private int tempoAlgoritmoCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partita);
        // A non-positive DaGame.id is treated as no signed-in player. The Facebook SDK is set up
        // so LoginManager can log out, and the player returns to SplashScreenActivity with none of
        // the game views bound.
        if (DaGame.id <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(PartitaActivity.this, SplashScreenActivity.class));
            finish();
        } else {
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

            // Each row draws its name and its colour independently, so a row may or may not match.
            // With n entries in each list and no repeats, a row matches one time in n.
            Random random = new Random();

            DaGame.randomColor1 = DaGame.listaColori.get(random.nextInt(DaGame.listaColori.size()));
            DaGame.randomColorEsa1 = DaGame.listaColoriEsa.get(random.nextInt(DaGame.listaColoriEsa.size()));
            // Positions, not strings, decide the answer: a row matches when the name's index in
            // listaColori equals the colour's index in listaColoriEsa. indexOf returns the first
            // occurrence, so a repeated entry always maps to its first index.
            DaGame.positionColor1 = DaGame.listaColori.indexOf(DaGame.randomColor1);
            DaGame.positionColorEsa1 = DaGame.listaColoriEsa.indexOf(DaGame.randomColorEsa1);
            label1.setText(DaGame.randomColor1);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // every entry of listaColoriEsa must be a valid colour string.
            label1.setTextColor(Color.parseColor(DaGame.randomColorEsa1));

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

            livello = findViewById(R.id.livello);
            tempo = findViewById(R.id.tempo);
            score = findViewById(R.id.score);
            vite = findViewById(R.id.vite);

            livello.setText(getString(R.string.livello).concat(" ").concat(String.valueOf(DaGame.livello)));
            score.setText(getString(R.string.score).concat(" ").concat(String.valueOf(DaGame.score)));
            vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));

            // Each band of ten levels takes another second off the round. For example, level 15
            // falls in the 11 to 20 band, so 1000 ms are subtracted. Any level the five checks
            // reject takes the last branch and loses 5000 ms.
            if (Utility.isBetween(DaGame.livello, 1, 10)) {
                tempoAlgoritmoCounter = 0;
            } else if (Utility.isBetween(DaGame.livello, 11, 20)) {
                tempoAlgoritmoCounter = 1000;
            } else if (Utility.isBetween(DaGame.livello, 21, 30)) {
                tempoAlgoritmoCounter = 2000;
            } else if (Utility.isBetween(DaGame.livello, 31, 40)) {
                tempoAlgoritmoCounter = 3000;
            } else if (Utility.isBetween(DaGame.livello, 41, 50)) {
                tempoAlgoritmoCounter = 4000;
            } else {
                tempoAlgoritmoCounter = 5000;
            }

            // The round lasts DaGame.tempoPartenza minus the band penalty, with one tick per
            // second.
            counter = new CountDownTimer(DaGame.tempoPartenza - tempoAlgoritmoCounter, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Seconds left, rounded down by integer division: 7400 ms left stores 7.
                    // alertLivelloSuperato multiplies the last value written here into the score,
                    // so it is the time saved when the fourth row is answered.
                    DaGame.tempoRisparmiato = (int) (millisUntilFinished / 1000);
                    tempo.setText(getString(R.string.tempo).concat(" ").concat(String.valueOf(DaGame.tempoRisparmiato)));
                }

                public void onFinish() {
                    // Running out of time takes the game-over path with the timeout message. By
                    // the time the label below is set, alertGameOver has already started
                    // GameoverActivity and called finish.
                    alertGameOver(getString(R.string.tempoScaduto));
                    tempo.setText(getString(R.string.tempoScaduto));
                }
            }.start();

            // Listeners are attached only after the timer exists, because every answer path can
            // reach alertGameOver or alertLivelloSuperato, and both cancel counter.
            addListener();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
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
     * Wires the eight answer buttons. A tap counts the row, blocks its partner, hides the row,
     * colours the row box ok or ko, and costs a life on a wrong answer.
     */
    private void addListener() {

        btnTrue1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cliccate++;
                // Disabling and hiding the partner stops a second tap on the same row from
                // counting it twice; an invisible view receives no clicks.
                btnFalse1.setClickable(false);
                btnTrue1.setVisibility(ImageView.INVISIBLE);
                btnFalse1.setVisibility(ImageView.INVISIBLE);
                label1.setVisibility(TextView.INVISIBLE);
                // True is right when the name and the colour share an index. If both came from
                // position 2 the box turns ok; otherwise a life is lost.
                if (DaGame.positionColor1 == DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
                    vite.setText(getString(R.string.vite).concat(" ").concat(String.valueOf(DaGame.vite)));
                    lay1.setBackgroundResource(R.drawable.shape_casella_ko);
                    // At zero lives the round ends at once, even with rows still unanswered.
                    if (DaGame.vite == 0) {
                        alertGameOver(getString(R.string.alertGameOver));
                    }
                }
                // Skipping CheckCliccate at zero lives keeps the level-passed dialog from opening
                // after alertGameOver has finished the activity. This matters when the losing
                // answer is the fourth one.
                if (DaGame.vite != 0) {
                    CheckCliccate();
                }
            }
        });
        btnFalse1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cliccate++;
                btnTrue1.setClickable(false);
                btnTrue1.setVisibility(ImageView.INVISIBLE);
                btnFalse1.setVisibility(ImageView.INVISIBLE);
                label1.setVisibility(TextView.INVISIBLE);
                // False is right when the indices differ, the mirror of the true button above.
                if (DaGame.positionColor1 != DaGame.positionColorEsa1) {
                    lay1.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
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
        // Rows 2 to 4 repeat the row 1 handlers with their own views and DaGame position fields,
        // so a change to the answer logic must be made in all eight listeners.
        btnTrue2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cliccate++;
                btnFalse2.setClickable(false);
                btnTrue2.setVisibility(ImageView.INVISIBLE);
                btnFalse2.setVisibility(ImageView.INVISIBLE);
                label2.setVisibility(TextView.INVISIBLE);
                if (DaGame.positionColor2 == DaGame.positionColorEsa2) {
                    lay2.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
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
            public void onClick(View v) {
                cliccate++;
                btnTrue2.setClickable(false);
                btnTrue2.setVisibility(ImageView.INVISIBLE);
                btnFalse2.setVisibility(ImageView.INVISIBLE);
                label2.setVisibility(TextView.INVISIBLE);
                if (DaGame.positionColor2 != DaGame.positionColorEsa2) {
                    lay2.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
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
            public void onClick(View v) {
                cliccate++;
                btnFalse3.setClickable(false);
                btnTrue3.setVisibility(ImageView.INVISIBLE);
                btnFalse3.setVisibility(ImageView.INVISIBLE);
                label3.setVisibility(TextView.INVISIBLE);
                if (DaGame.positionColor3 == DaGame.positionColorEsa3) {
                    lay3.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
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
            public void onClick(View v) {
                cliccate++;
                btnTrue3.setClickable(false);
                btnTrue3.setVisibility(ImageView.INVISIBLE);
                btnFalse3.setVisibility(ImageView.INVISIBLE);
                label3.setVisibility(TextView.INVISIBLE);
                if (DaGame.positionColor3 != DaGame.positionColorEsa3) {
                    lay3.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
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
            public void onClick(View v) {
                cliccate++;
                btnFalse4.setClickable(false);
                btnTrue4.setVisibility(ImageView.INVISIBLE);
                btnFalse4.setVisibility(ImageView.INVISIBLE);
                label4.setVisibility(TextView.INVISIBLE);
                if (DaGame.positionColor4 == DaGame.positionColorEsa4) {
                    lay4.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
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
            public void onClick(View v) {
                cliccate++;
                btnTrue4.setClickable(false);
                btnTrue4.setVisibility(ImageView.INVISIBLE);
                btnFalse4.setVisibility(ImageView.INVISIBLE);
                label4.setVisibility(TextView.INVISIBLE);
                if (DaGame.positionColor4 != DaGame.positionColorEsa4) {
                    lay4.setBackgroundResource(R.drawable.shape_casella_ok);
                } else {
                    DaGame.vite = DaGame.vite - 1;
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
    }

    /**
     * Back is ignored during a round, so the round ends only through the timer, a game over or the
     * level-passed dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Only a message equal to the timeout string records the timeout text; any other message
     * records the general game-over text. The argument therefore chooses between two fixed strings
     * and is never stored as given.
     */
    public void alertGameOver(String mess) {

        counter.cancel();
        if (mess.equals(getString(R.string.tempoScaduto))){
            DaGame.mexGameOver = getString(R.string.tempoScaduto);
        } else {
            DaGame.mexGameOver = getString(R.string.alertGameOver);
        }
        // Set to 1 in the shared DaGame state before GameoverActivity opens.
        DaGame.partitaActivityGameOver = 1;
        startActivity(new Intent(PartitaActivity.this, GameoverActivity.class));
        finish();
    }

    /**
     * Ends the round as won once all four rows are answered with lives left.
     */
    public void alertLivelloSuperato() {

        // Cancelling first freezes DaGame.tempoRisparmiato at the last tick, so the bonus shown
        // and the bonus added below use the same value.
        counter.cancel();
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_livellosuperato);

        KonfettiView konfettiView = dialog.findViewById(R.id.viewKonfetti1);
        // Streams round and square particles from a strip along the top of the dialog, in every
        // direction, for five seconds.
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
        // The bonus is seconds left times the level just finished: 12 seconds at level 3 shows "+
        // 36".
        messaggio.setText("+".concat(" ").concat(String.valueOf(DaGame.tempoRisparmiato * DaGame.livello)));

        // The score is added before the level goes up, so the bonus uses the finished level. The
        // raised level is what both buttons save and route on.
        DaGame.score = DaGame.score + (DaGame.tempoRisparmiato * DaGame.livello);
        ++DaGame.livello;

        // either button closes the custom dialog
        dialog.setCancelable(false);
        // setTransformationMethod(null) removes the button's caps transform so the label shows as
        // written.
        Button dialogButtonSi = dialog.findViewById(R.id.dialogButtonSi);
        dialogButtonSi.setText(getString(R.string.salva));
        dialogButtonSi.setTransformationMethod(null);
        dialogButtonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deleting the stored status before storing the current one leaves a single saved
                // game with the raised level and new score. The player then goes to MainActivity.
                DaGame.deleteGameStatus(PartitaActivity.this);
                DaGame.storeGameStatus(PartitaActivity.this);
                startActivity(new Intent(PartitaActivity.this, MainActivity.class));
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
                // Continue saves the same way, then picks the next screen from the new level.
                DaGame.deleteGameStatus(PartitaActivity.this);
                DaGame.storeGameStatus(PartitaActivity.this);
                // For new level 5, (5 % 10) - 1 is 4, outside 0 to 1, so the five-colour screen
                // opens. Levels 11 and 12 give 0 and 1, the ends of the range, and level 10 gives
                // -1.
                if (Utility.isBetween((DaGame.livello % 10) - 1, 0, 1)) {
                    startActivity(new Intent(PartitaActivity.this, PartitaActivity.class));
                    finish();
                } else {
                    // The fifth name and colour are appended to the end of both shared lists, so
                    // their indices stay paired for the index comparison.
                    DaGame.listaColori.add(getString(R.string.colore5));
                    DaGame.listaColoriEsa.add(getString(R.string.coloreEsa5));
                    startActivity(new Intent(PartitaActivity.this, Partita5Activity.class));
                    finish();
                }
            }
        });

        dialog.show();

        Utility.setFullScreen(dialog, PartitaActivity.this, 90, 90);

    }

    public void CheckCliccate() {
        // Four answered rows mean the level is passed, since each row can count only once; earlier
        // calls do nothing.
        if (cliccate == 4) {
            alertLivelloSuperato();
        }
    }
}

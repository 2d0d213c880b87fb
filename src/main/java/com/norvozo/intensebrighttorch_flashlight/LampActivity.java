/*
 * Turns the screen into a coloured light whose window brightness is set from brightnessSeekBar.
 * Dragging colorSeekBar paints colorLayout from a spectrum of 1792 steps and hides gradientLayout.
 * Tapping startButton instead runs colorAnimator forever on gradientLayout, swaps which bars and
 * texts are shown, and keeps the screen on; a second tap cancels it and restores the manual
 * controls. speedSeekBar sets animationDuration, which reaches the animator only when a drag ends
 * or the cycle starts. The static lampOn flag tells the click listener which way to toggle, so
 * pause, resume and back press must keep it in step with the animator.
 */
package com.norvozo.intensebrighttorch_flashlight;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvozo.intensebrighttorch.flashlight.R;

/**
 * Screen-light mode: either a manual colour picked on colorSeekBar or an endlessly cycling colour
 * animation on gradientLayout. lampOn is static, so every instance shares it; it is cleared on
 * pause and on back press, and set again on resume while the cycle runs.
 */
public class LampActivity extends AppCompatActivity {
    public static boolean lampOn;
    public SeekBar brightnessSeekBar,speedSeekBar;
    public RelativeLayout colorLayout;
    public TextView lightSpeedText,manualColorText;
    public ImageView startButton;
    public SeekBar colorSeekBar;
    public int screenWidth;
    public LinearLayout gradientLayout;
    /**
     * ArgbEvaluator blends each pair of neighbouring keyframes, and one pass covers all eight
     * colours in the set duration. Blue appears twice, so the cycle passes through it on two
     * separate legs.
     */
    public ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),Color.RED,Color.GREEN,Color.BLUE,Color.parseColor("#e458ca"),Color.BLUE,Color.WHITE,Color.YELLOW,Color.GRAY);
    /**
     * Duration in milliseconds for one pass of colorAnimator; the speed bar rewrites it, and
     * starting the cycle sets it back to 350.
     */
    public int animationDuration = 400;

    @Override
    public void onBackPressed() {
        // Back handling goes to TorchController.handleBackPress in place of the default, and
        // lampOn is cleared only after that call returns.
        TorchController.handleBackPress();
        lampOn = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp);

        // Hides the status bar while this screen shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.brightnessSeekBar = findViewById(R.id.seek1bar);
        this.colorLayout = findViewById(R.id.color_layout);
        this.gradientLayout= findViewById(R.id.gradient_start_color);
        this.lightSpeedText = findViewById(R.id.text_light_speed);
        this.startButton = findViewById(R.id.start_animation);
        this.colorSeekBar = findViewById(R.id.color_seek_bar);
        this.speedSeekBar = findViewById(R.id.speed_seek_bar);
        this.manualColorText = findViewById(R.id.manual_color_text);



        this.brightnessSeekBar.setKeyProgressIncrement(1);

        String purchase = getSharedPreferences("com.example.intenseBrightTorch_flashlight", 0).getString("purchased", null);



        // The display width in pixels is the gradient's end x, so the eight colours span the whole
        // screen width.
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // With null positions the eight colours are spaced evenly, and CLAMP repeats the end
        // colours past either edge.
        Shader linearGradient = new LinearGradient(0.0f, 0.0f, this.screenWidth, 0.0f, new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE}, null, Shader.TileMode.CLAMP);
        ShapeDrawable d = new ShapeDrawable(new RectShape());
        d.getPaint().setShader(linearGradient);
        this.colorSeekBar.setProgressDrawable(d);
        // Seven bands of 256 steps end at 7 × 256 − 1 = 1791, so every progress value falls into
        // one branch of the colour chain below.
        this.colorSeekBar.setMax(1791);
        this.startButton.setOnClickListener(new StartButtonClickListener());
        // Maps the speed bar position to an animation duration in milliseconds
        this.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // Higher progress gives a shorter pass, so the cycle gets faster. For example,
                // progress 50 misses each test up to 48 and matches "<= 51", giving 3300 ms.
                if (progress <= 3) {
                    animationDuration = 8000;
                } else if (progress <= 6) {
                    animationDuration = 7500;
                } else if (progress <= 9) {
                    animationDuration = 7000;
                } else if (progress <= 12) {
                    animationDuration = 6700;
                } else if (progress <= 15) {
                    animationDuration = 6400;
                } else if (progress <= 18) {
                    animationDuration = 6000;
                } else if (progress <= 21) {
                    animationDuration = 5700;
                } else if (progress <= 24) {
                    animationDuration = 5400;
                } else if (progress <= 27) {
                    animationDuration = 5200;
                } else if (progress <= 30) {
                    animationDuration = 5000;
                } else if (progress <= 33) {
                    animationDuration = 4700;
                } else if (progress <= 36) {
                    animationDuration = 4500;
                } else if (progress <= 39) {
                    animationDuration = 4400;
                } else if (progress <= 42) {
                    animationDuration = 4100;
                } else if (progress <= 45) {
                    animationDuration = 3900;
                } else if (progress <= 48) {
                    animationDuration = 3600;
                } else if (progress <= 51) {
                    animationDuration = 3300;
                } else if (progress <= 54) {
                    animationDuration = 3000;
                } else if (progress <= 57) {
                    animationDuration = 2600;
                } else if (progress <= 60) {
                    animationDuration = 2300;
                } else if (progress <= 63) {
                    animationDuration = 2100;
                } else if (progress <= 66) {
                    animationDuration = 1900;
                } else if (progress <= 67) {
                    animationDuration = 1700;
                } else if (progress <= 69) {
                    animationDuration = 1500;
                } else if (progress <= 72) {
                    animationDuration = 1300;
                } else if (progress <= 75) {
                    animationDuration = 1200;
                } else if (progress <= 78) {
                    animationDuration = 1100;
                } else if (progress <= 81) {
                    animationDuration = 1000;
                } else if (progress <= 84) {
                    animationDuration = 900;
                } else if (progress <= 87) {
                    animationDuration = 800;
                } else if (progress <= 90) {
                    animationDuration = 700;
                } else if (progress <= 93) {
                    animationDuration = 600;
                } else if (progress <= 96) {
                    animationDuration = 500;
                } else if (progress <= 98) {
                    animationDuration = 400;
                } else if (progress <= 100) {
                    animationDuration = 350;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A new duration reaches the animator only when the finger lifts. The old update
                // listeners are removed first, so one listener paints gradientLayout rather than a
                // growing stack of them.
                colorAnimator.setDuration(animationDuration);
                colorAnimator.removeAllUpdateListeners();
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        gradientLayout.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                    }
                });
            }
        });
        // Maps the color bar position to a color along a spectrum
        this.colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code are ignored here, so only a user's drag repaints the manual
                // colour.
                if (fromUser) {
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    // The band is progress / 256 and the position inside it is progress % 256. For
                    // example, progress 300 falls in the second band, with g = 44 and b = 256 - 44
                    // = 212. A band's first step keeps 255, as the band before ended.
                    if (progress < 256) {
                        b = progress;
                    } else if (progress < 512) {
                        g = progress % 256;
                        b = Math.min(255, 256 - (progress % 256));
                    } else if (progress < 768) {
                        b = progress % 256;
                        g = 255;
                    } else if (progress < 1024) {
                        // Example: progress 1000 gives r = 1000 % 256 = 232 and g = b = 256 − 232
                        // = 24, a mostly red colour. At the band's first step, 768, r is 0 while g
                        // and b stay at 255, as they were when the band before ended.
                        r = progress % 256;
                        g = Math.min(255, 256 - (progress % 256));
                        b = Math.min(255, 256 - (progress % 256));
                    } else if (progress < 1280) {
                        b = progress % 256;
                        r = 255;
                    } else if (progress < 1536) {
                        b = Math.min(255, 256 - (progress % 256));
                        g = progress % 256;
                        r = 255;
                    } else if (progress < 1792) {
                        // In the last band red and green stay full while blue rises, so progress
                        // 1791 gives b = 255, which is white.
                        b = progress % 256;
                        r = 255;
                        g = 255;
                    }
                    // The cycling layout is hidden so that the manual colour on colorLayout shows
                    // through.
                    gradientLayout.setVisibility(View.GONE);
                    // Alpha is fixed at 255, so the chosen colour is always fully opaque.
                    colorLayout.setBackgroundColor(Color.argb(255, r, g, b));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WindowManager.LayoutParams lp;
                // Window brightness overrides the system level for this window only, on a 0 to 1
                // scale. Progress 0 gives 0.15, and each band of ten steps maps to one level; for
                // example, progress 35 matches "<= 40" and gives 0.4.
                if (progress <= 0) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.15f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 10) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.2f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 20) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.25f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 30) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.3f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 40) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.4f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 50) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.5f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 60) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.6f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 70) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.7f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 80) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.8f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 90) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 0.9f;
                    LampActivity.this.getWindow().setAttributes(lp);
                } else if (progress <= 100) {
                    lp = LampActivity.this.getWindow().getAttributes();
                    lp.screenBrightness = 1.0f;
                    LampActivity.this.getWindow().setAttributes(lp);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // When a drag begins the window dims to 0.1, and it stays there until the first
                // progress change sets a level from the table.
                WindowManager.LayoutParams lp = LampActivity.this.getWindow().getAttributes();
                lp.screenBrightness = 0.1f;
                LampActivity.this.getWindow().setAttributes(lp);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // From Marshmallow on, the theme-aware getColor overload is used, and Lollipop falls back
        // to the older one. Below Lollipop the status bar colour is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared on pause even though the animator keeps running, and onResume sets
        // it again.
        lampOn = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cycle runs on through a pause, so the flag follows it again and the next tap stops it.
        lampOn = colorAnimator.isStarted();
    }

    /**
     * Toggles between the manual colour mode and the endless colour cycle, using lampOn to choose
     * the direction.
     */
    class StartButtonClickListener implements View.OnClickListener {
        StartButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (LampActivity.lampOn) {
                // Cancelling stops the infinite repeat, and the layout is then reset to its
                // drawable gradient.
                colorAnimator.cancel();
                lampOn = false;
                colorSeekBar.setVisibility(View.VISIBLE);
                gradientLayout.setVisibility(View.GONE);
                gradientLayout.setBackgroundResource(R.drawable.background_gradient);
                startButton.setBackgroundResource(R.drawable.start_button_new);
                // Setting the progress in code still fires the brightness listener, so this drops
                // the window to 0.15. If the bar already reads 0, no change fires and the
                // brightness stays where it was.
                brightnessSeekBar.setProgress(0);
                lightSpeedText.setVisibility(View.GONE);
                // Keep-screen-on is added on start and cleared here on stop.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                speedSeekBar.setVisibility(View.GONE);
                manualColorText.setVisibility(View.VISIBLE);
                return;
            }

            // Listeners are cleared before one is added, so starting the cycle again never leaves
            // two listeners painting the same layout.
            colorAnimator.setDuration(animationDuration);
            colorAnimator.removeAllUpdateListeners();
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    gradientLayout.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                }
            });
            // The colours loop until cancel() runs.
            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimator.start();
            gradientLayout.setVisibility(View.VISIBLE);
            colorSeekBar.setVisibility(View.GONE);
            // This fires the speed listener, which sets animationDuration to 350. The running
            // animator keeps the duration it was given above, because only the end of a drag
            // applies a new one.
            speedSeekBar.setProgress(100);
            // Through the brightness listener, progress 20 gives a screen brightness of 0.25.
            brightnessSeekBar.setProgress(20);
            // The flag is set only after the animator has started, so the next tap takes the stop
            // branch.
            lampOn = true;
            startButton.setBackgroundResource(R.drawable.stop_button_new);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            speedSeekBar.setVisibility(View.VISIBLE);
            lightSpeedText.setVisibility(View.VISIBLE);
            manualColorText.setVisibility(View.GONE);
            animationDuration = 350;
        }
    }
}

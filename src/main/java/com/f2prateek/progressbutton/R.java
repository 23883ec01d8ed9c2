package com.f2prateek.progressbutton;

public final class R {
  public static final class attr {
    /**
     * Style for the ProgressButton.
     */
    public static final int progressButtonStyle = 0x7f010004;

    /**
     * Progress of the button.
     */
    public static final int progress = 0x7f010058;

    /**
     * Max value of the progress.
     */
    public static final int max = 0x7f010059;

    /**
     * Color of the circle below the progress.
     */
    public static final int circleColor = 0x7f01005a;

    /**
     * Color of the progress on the circle.
     */
    public static final int progressColor = 0x7f01005b;

    /**
     * Drawable to draw when the ProgressButton is pinned.
     */
    public static final int pinnedDrawable = 0x7f01005c;

    /**
     * Drawable to draw when the ProgressButton is unpinned.
     */
    public static final int unpinnedDrawable = 0x7f01005d;

    /**
     * Drawable to draw as a shadow of the ProgressButton.
     */
    public static final int shadowDrawable = 0x7f01005e;

    /**
     * Inner size of the ProgressButton.
     */
    public static final int innerSize = 0x7f01005f;

    /**
     * Toggle pin state of the ProgressButton
     */
    public static final int pinned = 0x7f010060;

    /**
     * Toggle animation state of the ProgressButton
     */
    public static final int animating = 0x7f010061;

    /**
     * Speed of the animation of ProgressButton.
     */
    public static final int animationSpeed = 0x7f010062;

    /**
     * Delay for posting frames in the ProgressButton animation.
     */
    public static final int animationDelay = 0x7f010063;

    /**
     * Width of each animation strip in the ProgressButton animation
     */
    public static final int animationStripWidth = 0x7f010064;
  }
  public static final class color {
    /**
     * Default circle color.
     */
    public static final int progress_default_circle_color = 0x7f090067;

    /**
     * Default progress color.
     */
    public static final int progress_default_progress_color = 0x7f090068;
  }
  public static final class dimen {
    /**
     * Inner size of the progress.
     */
    public static final int progress_inner_size = 0x7f0a009b;
  }
  public static final class drawable {
    /**
     * Drawable used when the pin is pinned.
     */
    public static final int pin_progress_pinned = 0x7f0201aa;

    /**
     * Drawable used as the pin shadow.
     */
    public static final int pin_progress_shadow = 0x7f0201ab;

    /**
     * Drawable used when the pin is unpinned.
     */
    public static final int pin_progress_unpinned = 0x7f0201ac;
  }
  public static final class style {
    /**
     * Style used as the base of the ProgressButton.
     */
    public static final int ProgressButton = 0x7f0e0095;

    /**
     * ProgressButton style to be used with a pin button.
     */
    public static final int ProgressButton_Pin = 0x7f0e0096;

    /**
     * Compat variant of the pin style.
     */
    public static final int ProgressButton_Pin_Compat = 0x7f0e0097;
  }
  public static final class styleable {
    /**
     * ProgressButton Style Options
     *
     * @see android.R.attr#background
     * @see android.R.attr#clickable
     * @see android.R.attr#focusable
     */
    public static final int[] ProgressButton = {
      0x010100d4, 0x010100da, 0x010100e5, 0x7f010058,
      0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c,
      0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060,
      0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064
    };

    /**
     * <p>
     * This symbol is the offset where the {@link android.R.attr#background}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr android:background
     */
    public static final int ProgressButton_android_background = 0;

    /**
     * <p>
     * This symbol is the offset where the {@link android.R.attr#clickable}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr android:clickable
     */
    public static final int ProgressButton_android_clickable = 2;

    /**
     * <p>
     * This symbol is the offset where the {@link android.R.attr#focusable}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr android:focusable
     */
    public static final int ProgressButton_android_focusable = 1;

    /**
     * Toggle animation state of the ProgressButton
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#animating}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_animating
     */
    public static final int ProgressButton_animating = 12;

    /**
     * Delay for posting frames in the ProgressButton animation.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#animationDelay}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_animationDelay
     */
    public static final int ProgressButton_animationDelay = 14;

    /**
     * Speed of the animation of ProgressButton.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#animationSpeed}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_animationSpeed
     */
    public static final int ProgressButton_animationSpeed = 13;

    /**
     * Width of each animation strip in the ProgressButton animation
     * <p>
     * This symbol is the offset where the
     * {@link com.f2prateek.progressbutton.R.attr#animationStripWidth} attribute's value can be
     * found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_animationStripWidth
     */
    public static final int ProgressButton_animationStripWidth = 15;

    /**
     * Color of the circle below the progress.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#circleColor}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_circleColor
     */
    public static final int ProgressButton_circleColor = 5;

    /**
     * Inner size of the ProgressButton.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#innerSize}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_innerSize
     */
    public static final int ProgressButton_innerSize = 10;

    /**
     * Max value of the progress.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#max}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_max
     */
    public static final int ProgressButton_max = 4;

    /**
     * Toggle pin state of the ProgressButton
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#pinned}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_pinned
     */
    public static final int ProgressButton_pinned = 11;

    /**
     * Drawable to draw when the ProgressButton is pinned.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#pinnedDrawable}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_pinnedDrawable
     */
    public static final int ProgressButton_pinnedDrawable = 7;

    /**
     * Progress of the button.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#progress}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_progress
     */
    public static final int ProgressButton_progress = 3;

    /**
     * Color of the progress on the circle.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#progressColor}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_progressColor
     */
    public static final int ProgressButton_progressColor = 6;

    /**
     * Drawable to draw as a shadow of the ProgressButton.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#shadowDrawable}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_shadowDrawable
     */
    public static final int ProgressButton_shadowDrawable = 9;

    /**
     * Drawable to draw when the ProgressButton is unpinned.
     * <p>
     * This symbol is the offset where the {@link com.f2prateek.progressbutton.R.attr#unpinnedDrawable}
     * attribute's value can be found in the {@link #ProgressButton} array.
     * 
     * @attr R.styleable#ProgressButton_unpinnedDrawable
     */
    public static final int ProgressButton_unpinnedDrawable = 8;
  };
}

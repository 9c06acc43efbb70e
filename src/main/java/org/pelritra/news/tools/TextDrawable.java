/*
 * Draws a text string as a Drawable, so text can sit wherever a drawable is accepted. The
 * constructor reads size, typeface, style and color from the theme's textAppearance. The setters
 * then change the shared TextPaint and call rebuildLayout, which measures the text into a
 * StaticLayout and stores its size in bounds for the intrinsic width and height. Color follows the
 * drawable state through the ColorStateList, and draw paints the layout moved to the assigned
 * bounds.
 */
package org.pelritra.news.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Simplified textDrawable implementation.
 *
 */
public class TextDrawable extends Drawable {
    private static final int[] textAppearanceAttrs =
            { android.R.attr.textAppearance };
    /**
     * The order matters: obtainStyledAttributes indexes by position in this array, so the
     * constructor's switch cases 0 to 3 mean textSize, typeface, textStyle and textColor.
     */
    private static final int[] textAttrs =
            { android.R.attr.textSize, android.R.attr.typeface,
                    android.R.attr.textStyle, android.R.attr.textColor };
    private ColorStateList colorStateList;
    private StaticLayout layout;
    private Path path;
    /**
     * Holds the measured text size after rebuildLayout, but onBoundsChange overwrites it with the
     * assigned bounds, and the intrinsic size then reports those.
     */
    private Rect bounds;
    private Resources resources;
    private Layout.Alignment alignment =
            Layout.Alignment.ALIGN_NORMAL;
    private TextPaint paint;
    private CharSequence text = "";

    /**
     * Constructor for textDrawable instance, obtains resources
     * using context, uses default text size (15) and color (black).
     *
     * @param context current context.
     */
    public TextDrawable(final Context context) {
        this.resources = context.getResources();

        final Resources.Theme theme = context.getTheme();
        this.bounds = new Rect();
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.paint.density = this.resources.getDisplayMetrics().density;
        this.paint.setDither(true);

        // Defaults are in raw pixels. A value of -1 for style and typeface means none was read,
        // which later leads to the plain-style branch and a null typeface.
        int textSize = 15;

        ColorStateList textColor = null;
        int textStyle = -1;
        int typeFace = -1;

        TypedArray ta = theme.obtainStyledAttributes(textAppearanceAttrs);
        // Resource id of the theme's textAppearance style, or -1 when the theme defines none, in
        // which case every default stays.
        final int textAppearance = ta.getResourceId(0, -1);
        ta.recycle();

        if (textAppearance != -1) {
            ta =
                    context.obtainStyledAttributes(textAppearance, textAttrs);
        }
        else {
            ta = null;
        }

        if (ta != null) {
            for (int i = 0, length = ta.getIndexCount(); i < length; i++) {
                final int nextAttr = ta.getIndex(i);

                switch (nextAttr) {
                    case 0:
                        textSize = ta.getDimensionPixelSize(nextAttr, textSize);
                        break;
                    case 1:
                        typeFace = ta.getInt(nextAttr, typeFace);
                        break;
                    case 2:
                        textStyle = ta.getInt(nextAttr, textStyle);
                        break;
                    case 3:
                        textColor = ta.getColorStateList(nextAttr);
                        break;
                    default:
                }
            }

            ta.recycle();
        }

        this.setTextColor(textColor == null ? ColorStateList.valueOf(Color.BLACK) : textColor);
        this.updateTextSize(textSize);

        Typeface typeface = null;
        // The values follow the android:typeface enum: 1 sans, 2 serif, 3 monospace. Anything
        // else, including -1 and 0, leaves the typeface null, the paint default.
        switch (typeFace) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.MONOSPACE;
                break;
            default:
        }

        this.setTypeface(typeface, textStyle);

    }

    /**
     * @param size text size.
     */
    private void updateTextSize(final float size) {
        // Rebuilds only on a real change, so setting an equal size again costs no relayout.
        if (size != this.paint.getTextSize()) {
            this.paint.setTextSize(size);
            this.rebuildLayout();
        }
    }

    private void rebuildLayout() {
        if (this.path != null) {
            this.layout = null;
            this.bounds.setEmpty();
        }
        else {
            // Width is the ceiling of the text's unwrapped width, so 37.2 becomes 38 px and the
            // layout never wraps; only newlines in the text add lines. bounds then matches the
            // layout's width and height.
            final int width =
                    (int) Math.ceil(Layout.getDesiredWidth(this.text,
                            this.paint));
            this.layout =
                    new StaticLayout(this.text, this.paint, width,
                            this.alignment, 1.0f, 0.0f, false);
            this.bounds.set(0, 0, this.layout.getWidth(),
                    this.layout.getHeight());
        }

        this.invalidateSelf();
    }

    /**
     * @param color text color.
     */
    public void setTextColor(final int color) {
        this.setTextColor(ColorStateList.valueOf(color));
    }

    /**
     * @param unit  unit.
     * @param value new text size value.
     */
    public void setTextSize(final int unit, final float value) {
        // Converts to pixels with the display metrics; for example, 14 sp with a scaled density of
        // 2 gives 28 px.
        final float dimension =
                TypedValue.applyDimension(unit, value,
                        this.resources.getDisplayMetrics());
        this.updateTextSize(dimension);
    }

    /**
     * @param colorStateList color state list.
     */
    public void setTextColor(final ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        this.updateColorState(this.getState());
    }

    /**
     * @param typeface typeface.
     */
    public void setTypeface(final Typeface typeface) {
        // Compares references, so an equal but distinct Typeface object still triggers a relayout.
        if (this.paint.getTypeface() != typeface) {
            this.paint.setTypeface(typeface);
            this.rebuildLayout();
        }
    }

    /**
     * @param typeface typeface.
     * @param style    style.
     */
    public void setTypeface(final Typeface typeface, final int style) {
        if (style > 0) {
            Typeface newTypeface;

            if (typeface == null) {
                newTypeface = Typeface.defaultFromStyle(style);
            }
            else {
                newTypeface = Typeface.create(typeface, style);
            }

            this.setTypeface(newTypeface);

            // fakeStyle keeps the requested style bits that the created typeface lacks, and these
            // are then simulated. For example, style BOLD_ITALIC (3) on a typeface whose style is
            // BOLD (1) gives 2, so the text is skewed by -0.25 but not fake-bolded.
            final int typefaceStyle =
                    newTypeface == null ? 0 : newTypeface.getStyle();
            final int fakeStyle = style & ~typefaceStyle;

            this.paint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
            this.paint.setTextSkewX(((fakeStyle & Typeface.ITALIC) != 0) ? -0.25f : 0.0f);
        }
        else {
            // Style 0, or the constructor's -1, clears any simulated bold or skew before the
            // typeface is applied as given.
            this.paint.setFakeBoldText(false);
            this.paint.setTextSkewX(0.0f);
            this.setTypeface(typeface);
        }

    }

    /**
     * @param text text.
     */
    public void setText(final CharSequence text) {
        // Null is stored as an empty string, so measuring and drawing always have text.
        this.text = text == null ? "" : text;
        this.rebuildLayout();
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = this.getBounds();
        // Saves the canvas so the move to the bounds' top-left corner is undone afterwards and
        // doesn't shift later drawing.
        final int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        if (this.path == null) {
            this.layout.draw(canvas);
        }
        else {
            canvas.drawTextOnPath(this.text.toString(), this.path,
                    0.0f, 0.0f, this.paint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 tells callers there is no intrinsic height; for example, empty text measures 0 wide,
        // which leaves bounds empty.
        return this.bounds.isEmpty() ? -1 : this.bounds.bottom -
                this.bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.bounds.isEmpty() ? -1 : this.bounds.right -
                this.bounds.left;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return colorStateList.isStateful();
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        this.bounds.set(bounds);
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        return this.updateColorState(state);
    }

    /**
     * @param state state changed.
     * @return true - state changed.
     */
    private boolean updateColorState(final int[] state) {
        // Picks the color for the given state and falls back to -1 when none matches. It returns
        // true only when the paint changed, which tells Drawable to redraw.
        final int color = this.colorStateList.getColorForState(state, -1);
        final boolean changed = this.paint.getColor() != color;

        if (changed) {
            this.paint.setColor(color);
        }

        return changed;
    }

    @Override
    public void setAlpha(final int alpha) {
        if (this.paint.getAlpha() != alpha) {
            this.paint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter filter) {
        if (this.paint.getColorFilter() != filter) {
            this.paint.setColorFilter(filter);
        }
    }
}

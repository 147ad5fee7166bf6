/*
 * Measures one word-cloud phrase and holds its placed rectangle. newInstance first shrinks the
 * starting font size in 15% steps until every word is narrower than the parent width. It then
 * sizes a frame from the text wrapped at that size. The frame starts at the origin and is moved
 * later by setXY and repositionVertically. isResizedToFit records whether any shrinking happened,
 * and getTextView turns the final frame, font and size into a positioned TextView.
 */
package com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

public class OutputItem
{
    private int order;
    private String text;
    /**
     * Width and height are fixed by getRect; only the position changes afterwards, and the Rect is
     * mutated in place.
     */
    private Rect frame;
    private Typeface font;
    private float fontSize;
    private boolean isResizedToFit;

    private OutputItem(int order, String text, Rect frame, Typeface font, float fontSize, boolean isResizedToFit) {
        this.order = order;
        this.text = text;
        this.frame = frame;
        this.font = font;
        this.fontSize = fontSize;
        this.isResizedToFit = isResizedToFit;
    }

    public int getOrder() {
        return order;
    }

    public String getText() {
        return text;
    }

    public Rect getFrame() {
        return frame;
    }

    public Typeface getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * Moves the frame so its top-left corner is (x, y) while keeping its width and height.
     */
    void setXY(int x, int y) {
        frame.set(x, y, frame.width() + x, frame.height() + y);
    }

    public boolean isResizedToFit() {
        return isResizedToFit;
    }

    public static OutputItem newInstance(String text, int order, Rect parentFrame, Typeface font, float fontSize, float densityMultiplier) {
        float newFontSize = calculateEstimatedFontSizeToFitEveryWord(text, parentFrame, font, fontSize, densityMultiplier);
        boolean isResizedToFit = isDownsizedToFit(newFontSize, fontSize);
        Rect frame = getRect(text, parentFrame, font, newFontSize, densityMultiplier);
        return new OutputItem(order, text, frame, font, newFontSize, isResizedToFit);
    }

    private static Rect getRect(String text, Rect parentFrame, Typeface font, float fontSize, float densityMultiplier) {
        TextPaint textPaintDefault = new TextPaint();
        textPaintDefault.setTextSize(fontSize * densityMultiplier);
        textPaintDefault.setTypeface(font);

        // Text width in pixels at the density-scaled size, capped at the parent width so longer
        // text wraps instead.
        int desiredWidth = (int) textPaintDefault.measureText(text);

        if(desiredWidth > parentFrame.width()) {
            desiredWidth = parentFrame.width();
        }

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

        StaticLayout staticLayout = null;

        Rect textFrame = new Rect();

        // Both branches wrap at desiredWidth without padding and take the wrapped height; the
        // builder path also caps the text at five lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            staticLayout  = StaticLayout.Builder
                    .obtain(text, 0, text.length(), textPaintDefault, desiredWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(0.0f, 1.0f)
                    .setIncludePad(false)
                    .setMaxLines(5)
                    .build();

            textFrame.set(new Rect(0, 0, desiredWidth, staticLayout.getHeight()));
        }
        else {
            StaticLayout legacyStaticLayout = new StaticLayout(text, textPaintDefault, desiredWidth, alignment, 1.0f,
                    0.0f, false);
            textFrame.set(new Rect(0, 0, desiredWidth, legacyStaticLayout.getHeight()));
        }
        return textFrame;
    }

    private static float calculateEstimatedFontSizeToFitEveryWord(String text, Rect parentFrame, Typeface font,
                                                                  float fontSize, float densityMultiplier)
    {

        // The size carries over between words, so the result is a size at which every word, the
        // widest included, is narrower than the parent; e.g. 40 becomes 34 and then 28.9 if two
        // shrinks are needed.
        for (String word : text.split("\\s+"))
        {
            boolean toShrink = true;
            while (toShrink)
            {
                Paint paint = new Paint();
                paint.setTextSize(fontSize * densityMultiplier);
                paint.setTypeface(font);
                paint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();

                paint.getTextBounds(word, 0, word.length(), bounds);

                // Equal width also counts as too wide, so a word is kept strictly narrower than
                // the parent.
                if (bounds.width() >= parentFrame.width())
                {
                    fontSize = fontSize - (0.15f * fontSize);
                }
                else
                {
                    toShrink = false;
                }
            }

        }
        return fontSize;
    }

    public TextView getTextView(Activity activity) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        // TextView.setTextSize(float) takes scaled-pixel units, whereas the measurement above
        // multiplies by densityMultiplier to get pixels.
        textView.setTextSize(fontSize);
        textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textView.setSingleLine(false);
        textView.setMaxWidth(frame.width());
        textView.setMaxHeight(frame.height());
        textView.setTypeface(font);
        textView.setX(frame.left);
        textView.setY(frame.top);
        return textView;
    }

    /**
     * Shifts the frame up or down by offset pixels without changing x or size.
     */
    public void repositionVertically(int offset) {
        frame.offset(0, offset);
    }

    /**
     * Any shrink step yields a different float, so exact inequality is enough to detect one.
     */
    private static boolean isDownsizedToFit(float newFontSize, float originalFontSize)
    {
        return newFontSize != originalFontSize;
    }
}

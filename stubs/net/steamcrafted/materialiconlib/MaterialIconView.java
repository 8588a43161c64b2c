/*
 * Draws a rounded block in the set colour with its content description centred on it in black;
 * setIcon stores the icon name in lower case with spaces, so REPEAT_ONCE becomes "repeat once",
 * which is the text the tests read back.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for the material icon library's view, which no registry serves: a solid placeholder shape
 * in its colour with the icon's word on it, or its content description before an icon is set.
 */
public class MaterialIconView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        setContentDescription(icon.name().toLowerCase(Locale.ROOT).replace('_', ' '));
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), getHeight() / 4f, getHeight() / 4f, paint);
        if (getContentDescription() == null)
            return;
        String word = getContentDescription().toString();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 3f);
        float width = paint.measureText(word);
        if (width > getWidth())
            paint.setTextSize(paint.getTextSize() * getWidth() / width);
        canvas.drawText(word, getWidth() / 2f, (getHeight() + paint.getTextSize() * 0.7f) / 2f, paint);
    }
}

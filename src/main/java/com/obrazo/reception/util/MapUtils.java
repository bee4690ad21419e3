/*
 * Builds a marker bitmap with the icon centred at the top and an optional label under it. The
 * bitmap is as wide as the wider of the icon and the text, and as tall as the icon plus the label
 * band. The label is cut first if it is too long.
 */
package com.obrazo.reception.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Map marker images: an icon with a text label under it.
 */
public final class MapUtils {
    /**
     * Given in sp, so the label follows the user's font scale.
     */
    private static final float LABEL_TEXT_SIZE_SP = 14;

    private MapUtils() {
    }

    public static Bitmap getBitmapMarker(Context context, @DrawableRes int icon, String label, @ColorInt int labelColor) {
        // A maxLabelLength of 0 turns truncation off.
        return getBitmapMarker(context, icon, label, labelColor, 0);
    }

    /**
     * @param maxLabelLength a longer label is cut to this many characters and ends in "…"; 0 keeps
     *                       it whole
     */
    public static Bitmap getBitmapMarker(Context context, @DrawableRes int icon, String label, @ColorInt int labelColor, int maxLabelLength) {
        String text = label == null ? "" : label;
        if (maxLabelLength > 0 && text.length() > maxLabelLength) {
            // For example, "Warehouse" with a maxLabelLength of 5 becomes "Wareh…", which is 6
            // characters.
            text = text.substring(0, maxLabelLength) + "\u2026";
        }
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        // Clamping to 1 keeps createBitmap from getting a zero or negative size when a drawable
        // has no intrinsic size.
        int iconWidth = Math.max(drawable.getIntrinsicWidth(), 1);
        int iconHeight = Math.max(drawable.getIntrinsicHeight(), 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(labelColor);
        paint.setFakeBoldText(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // An empty label gives 0 width and 0 height, so the bitmap is the icon alone. The width
        // uses the text advance; the height uses the glyph bounds plus 4 pixels.
        int textWidth = TextUtils.isEmpty(text) ? 0 : (int) Math.ceil(paint.measureText(text));
        int textHeight = TextUtils.isEmpty(text) ? 0 : textBounds.height() + 4;

        int width = Math.max(iconWidth, textWidth);
        Bitmap bitmap = Bitmap.createBitmap(width, iconHeight + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Integer halving can leave the icon one pixel left of centre when the width difference is
        // odd.
        int iconLeft = (width - iconWidth) / 2;
        drawable.setBounds(iconLeft, 0, iconLeft + iconWidth, iconHeight);
        drawable.draw(canvas);
        if (textHeight > 0) {
            // textBounds.bottom is the glyph depth below the baseline, so the glyphs end 2 pixels
            // above the bitmap's bottom. For example, with iconHeight 48 and bounds from -30 to 8,
            // textHeight is 42 and the baseline falls at 80. The glyphs then run from 50 to 88 in
            // a 90-pixel bitmap.
            canvas.drawText(text, (width - textWidth) / 2f, iconHeight + textHeight - textBounds.bottom - 2, paint);
        }
        return bitmap;
    }
}

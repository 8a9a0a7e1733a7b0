/*
 * Stand-in for BoomMenu (com.nightonke.boommenu), a library not served here: a round menu button with
 * its text below the circle; its piece on the closed menu button is a dot.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TextOutsideCircleButton {

    public static class Builder extends BoomButtonBuilder<Builder> {

        @Override
        View createView(Context context) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.LTGRAY);
            ImageView image = image(context);
            image.setBackground(circle);
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            button.addView(image);
            button.addView(text(context, normalTextRes));
            return button;
        }

        @Override
        public void drawPiece(Canvas canvas, RectF cell, Paint paint) {
            paint.setColor(pieceColor);
            canvas.drawCircle(cell.centerX(), cell.centerY(), Math.min(cell.width(), cell.height()) / 3, paint);
        }
    }
}

/*
 * Stand-in for BoomMenu (com.nightonke.boommenu), a library not served here: a wide menu button with an
 * image, a text and a sub text; its piece on the closed menu button is a bar.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HamButton {

    public static class Builder extends BoomButtonBuilder<Builder> {
        private int subNormalTextRes;

        public Builder subNormalTextRes(int subNormalTextRes) {
            this.subNormalTextRes = subNormalTextRes;
            return this;
        }

        public Builder pieceColor(int pieceColor) {
            this.pieceColor = pieceColor;
            return this;
        }

        @Override
        View createView(Context context) {
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView text = text(context, normalTextRes);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(text);
            texts.addView(text(context, subNormalTextRes));
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.HORIZONTAL);
            button.addView(image(context));
            button.addView(texts);
            return button;
        }

        @Override
        public void drawPiece(Canvas canvas, RectF cell, Paint paint) {
            paint.setColor(pieceColor);
            float inset = cell.height() / 4;
            canvas.drawRect(cell.left, cell.top + inset, cell.right, cell.bottom - inset, paint);
        }
    }
}

/*
 * Stand-in for BoomMenu (com.nightonke.boommenu), a library not served here: what every button of the
 * menu has (image, text, listener), the view it shows in the opened menu and the piece that stands for
 * it on the closed BoomMenuButton.
 */
package com.nightonke.boommenu.BoomButtons;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BoomButtonBuilder<T extends BoomButtonBuilder<T>> {
    int normalImageRes;
    int normalTextRes;
    int pieceColor = Color.WHITE;
    private OnBMClickListener listener;

    public T normalImageRes(int normalImageRes) {
        this.normalImageRes = normalImageRes;
        return self();
    }

    public T normalTextRes(int normalTextRes) {
        this.normalTextRes = normalTextRes;
        return self();
    }

    public T listener(OnBMClickListener listener) {
        this.listener = listener;
        return self();
    }

    @SuppressWarnings("unchecked")
    T self() {
        return (T) this;
    }

    // the button's view in the opened menu; pressing it closes the menu and tells the listener its index
    public View build(Context context, final Dialog menu, final int index) {
        View button = createView(context);
        button.setContentDescription(context.getString(normalTextRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                if (listener != null) {
                    listener.onBoomButtonClick(index);
                }
            }
        });
        return button;
    }

    abstract View createView(Context context);

    // draws this button's piece on the closed menu button, inside the given cell
    public abstract void drawPiece(Canvas canvas, RectF cell, Paint paint);

    ImageView image(Context context) {
        ImageView image = new ImageView(context);
        image.setImageResource(normalImageRes);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        image.setMinimumWidth(size);
        image.setMinimumHeight(size);
        return image;
    }

    TextView text(Context context, int textRes) {
        TextView text = new TextView(context);
        text.setText(textRes);
        return text;
    }
}

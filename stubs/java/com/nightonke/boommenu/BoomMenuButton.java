/*
 * Stand-in for BoomMenu (com.nightonke.boommenu), a library not served here: a round menu button that
 * shows one piece per added button; pressing it opens the menu of those buttons, and pressing one of
 * them closes the menu and calls that button's listener with its index.
 */
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.HamButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends View {
    private static final int BODY_COLOR = 0xFF2196F3;

    private final List<BoomButtonBuilder<?>> mBuilders = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void addBuilder(BoomButtonBuilder<?> builder) {
        mBuilders.add(builder);
        invalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Dialog menu = new Dialog(getContext());
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < mBuilders.size(); i++) {
            if (i % columns() == 0) {
                row = new LinearLayout(getContext());
                buttons.addView(row);
            }
            row.addView(mBuilders.get(i).build(getContext(), menu, i),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(buttons);
        menu.setContentView(scroll);
        // The menu appears at once in a plain Dialog with the buttons laid out in rows, without
        // the library's animation of buttons bursting out from the menu button.
        menu.show();
        return true;
    }

    // ham buttons stand one under another, round ones in a square grid
    private int columns() {
        if (mBuilders.get(0) instanceof HamButton.Builder) {
            return 1;
        }
        return (int) Math.ceil(Math.sqrt(mBuilders.size()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(BODY_COLOR);
        canvas.drawOval(0, 0, getWidth(), getHeight(), mPaint);
        if (mBuilders.isEmpty()) {
            return;
        }
        int columns = columns();
        int rows = (mBuilders.size() + columns - 1) / columns;
        float left = getWidth() * 0.3f;
        float top = getHeight() * 0.3f;
        float cellWidth = getWidth() * 0.4f / columns;
        float cellHeight = getHeight() * 0.4f / rows;
        for (int i = 0; i < mBuilders.size(); i++) {
            float x = left + (i % columns) * cellWidth;
            float y = top + (i / columns) * cellHeight;
            mBuilders.get(i).drawPiece(canvas, new RectF(x, y, x + cellWidth, y + cellHeight), mPaint);
        }
    }
}

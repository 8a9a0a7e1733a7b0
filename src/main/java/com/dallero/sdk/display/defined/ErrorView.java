/*
 * Builds an error panel with a dark background, an icon loaded from a file resolved through
 * FileHandler centered in it, and a white centered message placed below the icon. All children are
 * created in the constructor, so setErrorMessage can be called right after construction to replace
 * the default text.
 */
package com.dallero.sdk.display.defined;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.sdk.storage.files.FileHandler;

public class ErrorView extends RelativeLayout {
    private Context context;
    private ImageView errorImage;
    private TextView errorText;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        setBackgroundColor(Color.parseColor("#34495e"));
        this.errorImage = new ImageView(getContext());
        // A fixed id is needed because the text's BELOW rule refers to the image by id; without
        // one the rule would have no anchor.
        this.errorImage.setId(1125);
        this.errorText = new TextView(getContext());
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
        // setImageBitmap(null) then shows no image while the text still appears.
        Bitmap icon = BitmapFactory.decodeFile(FileHandler.getFile(getContext(),
                FileHandler.connectionErrorIcon).getPath());
        this.errorImage.setImageBitmap(icon);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // These margins are raw pixels, not dp, so they look smaller on denser screens.
        imageParams.setMargins(16, 0, 16, 16);

        this.errorText.setText("Some error happened!!!");
        this.errorText.setTextColor(Color.WHITE);
        this.errorText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the text directly under the centered image rather than at the top of the panel.
        textParams.addRule(RelativeLayout.BELOW, this.errorImage.getId());
        textParams.setMargins(16, 0, 16, 16);

        addView(this.errorImage, imageParams);
        addView(this.errorText, textParams);
    }

    public void setErrorMessage(String message) {
        this.errorText.setText(message);
    }
}

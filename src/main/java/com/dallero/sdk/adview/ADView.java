package com.dallero.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dallero.sdk.display.image.WebAdLoader;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.AdUnit;

/**
 * The screen the SDK opens to show an ad: a web/image ad (type 0) in WebAdLoader's WebLayout.
 */
public class ADView extends Activity {
    private static final String EXTRA_AD = "dallero_ad";
    private static final String EXTRA_UNIT = "dallero_unit";

    private AdObject ad;
    private AdUnit unit;
    private AdController adController;
    private FrameLayout root;
    private WebAdLoader webAdLoader;

    public static Intent newIntent(Context context, AdObject ad, AdUnit unit) {
        Intent intent = new Intent(context, ADView.class);
        intent.putExtra(EXTRA_AD, ad);
        intent.putExtra(EXTRA_UNIT, unit);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad = getIntent().getParcelableExtra(EXTRA_AD);
        unit = getIntent().getParcelableExtra(EXTRA_UNIT);
        adController = AdController.getInstance(this);
        root = new FrameLayout(this);
        setContentView(root);
        initWebController();
    }

    /** Puts the ad's web layout on screen, full screen when its unit asks for it. */
    public void initWebController() {
        webAdLoader = new WebAdLoader(this, 0, ad, adController);
        webAdLoader.setFullscreen(unit != null && unit.isFullScreen());
        root.addView(webAdLoader.getWebLayout(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public AdObject getMyObject() {
        return ad;
    }

    @Override
    protected void onDestroy() {
        if (webAdLoader != null) webAdLoader.release();
        super.onDestroy();
    }
}

/*
 * Tests the paid screens vip, Increase and Amount up to their payment page. pay reads the URL the
 * screen's WebView last loaded and fetches that page with plain Java networking. It pulls out the
 * url= target and hands it to the screen's WebViewClient, as if the WebView had followed it. The
 * tests then expect the failed-payment message. imageFails sends the client an error for an image
 * request, to check that such an error leaves the screen open.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** VIP, x2/x3 and top up: prices, then the payment page, which the billing stand-in leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** Plays the browser: fetches the page the screen's WebView was sent to and follows where it redirects. */
    static String pay(Activity a) throws Exception {
        // Treats the first child of the content view as the WebView, so the screen must have
        // placed its WebView there before this runs.
        WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        String page;
        // Spaces become %20 before the URI is built, because the URI constructor throws on a raw
        // space.
        try (InputStream in = new java.net.URL(new URI(url.replace(" ", "%20")).toASCIIString()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures everything after url= up to the next double quote. The page text is used as the
        // assertion message, so a missing redirect shows what was returned.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, next.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1));
        idle();
        return url;
    }

    @Test public void vipShowsPriceAndUnpaidPaymentFails() throws Exception {
        user(1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), vip.class).putExtra("level", "gold");
        vip v = Robolectric.buildActivity(vip.class, i).setup().get();
        waitFor(() -> screen(v).contains("120000"));
        tap(v, R.id.btn_buy);
        assertTrue(pay(v).endsWith("payment.php?id=1&h=Gold"));
        confirm("پرداخت انجام نشد");
        assertTrue(v.isFinishing());
    }

    @Test public void vipPaymentPageOutlastsASwitchToTheBankApp() throws Exception {
        user(1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), vip.class).putExtra("level", "gold");
        ActivityController<vip> c = Robolectric.buildActivity(vip.class, i).setup();
        tap(c.get(), R.id.btn_buy);
        // Runs a full pause-to-resume cycle between the tap and the fetch, as when the user leaves
        // for another app. The page must still be loaded afterwards.
        c.pause().stop().restart().start().resume();
        assertTrue(pay(c.get()).endsWith("payment.php?id=1&h=Gold"));
        confirm("پرداخت انجام نشد");
    }

    /** What the WebView (Android 6 on) reports when an image of the payment page fails to load. */
    static void imageFails(Activity a) {
        WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The request reports isForMainFrame false. With this request-based error overload, the
        // client can tell a failed image from a failed page.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.vipplans.example/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        idle();
    }

    @Test public void aFailedImageLeavesThePaymentPageOpen() throws Exception {
        user(1);
        // For each vip level the screen stays open after the image error, and the payment flow
        // still runs to the failed-payment message. The x2 boost screen is then checked the same
        // way.
        for (String level : new String[] {"gold", "silver"}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), vip.class).putExtra("level", level);
            vip v = Robolectric.buildActivity(vip.class, i).setup().get();
            tap(v, R.id.btn_buy);
            imageFails(v);
            assertFalse(v.isFinishing());
            pay(v);
            confirm("پرداخت انجام نشد");
        }
        Increase inc = Robolectric.buildActivity(Increase.class).setup().get();
        tap(inc, R.id.increase_2x);
        imageFails(inc);
        assertFalse(inc.isFinishing());
    }

    @Test public void pricesTheServerFailsToGiveAreAskedAgainOnlyAfterAPause() throws Exception {
        user(1);
        askedAgainOnlyAfterAPause(4, () -> {
            Robolectric.buildActivity(vip.class, new Intent(RuntimeEnvironment.getApplication(), vip.class).putExtra("level", "gold")).setup();
            Robolectric.buildActivity(vip.class, new Intent(RuntimeEnvironment.getApplication(), vip.class).putExtra("level", "silver")).setup();
            Robolectric.buildActivity(Increase.class).setup();
        }, "www.vipplans.example", "www.paysite.example");
    }

    @Test public void boostShowsPricesAndUnpaidPaymentFails() throws Exception {
        user(1);
        Increase inc = Robolectric.buildActivity(Increase.class).setup().get();
        // Both boost prices must be on screen before buying. The triple option then leads to a
        // payment URL ending in Triple.
        waitFor(() -> screen(inc).contains("25000") && screen(inc).contains("40000"));
        tap(inc, R.id.increase_3x);
        assertTrue(pay(inc).endsWith("payment.php?id=1&h=Triple"));
        confirm("پرداخت انجام نشد");
    }

    @Test public void topUpTakesAnAmountPastTheIntegerRange() throws Exception {
        user(1);
        Amount a = Robolectric.buildActivity(Amount.class).setup().get();
        // 5000000000 is above Integer.MAX_VALUE (2147483647). The full amount must still appear
        // unchanged in the payment URL.
        type(a, R.id.ed_amount, "5000000000");
        tap(a, R.id.increase_credit);
        assertTrue(pay(a).contains("?id=1&amount=5000000000&"));
    }

    @Test public void topUpNeedsAtLeast1000ThenLeavesUnpaid() throws Exception {
        user(1);
        Amount a = Robolectric.buildActivity(Amount.class).setup().get();
        // 999 gets the minimum-amount message. Exactly 1000 goes on to payment, so the bound
        // includes 1000.
        type(a, R.id.ed_amount, "999");
        tap(a, R.id.increase_credit);
        waitFor(() -> screen(a).contains("حداقل مبلغ افزایش اعتبار 1000 تومان"));
        type(a, R.id.ed_amount, "1000");
        tap(a, R.id.increase_credit);
        assertTrue(pay(a).contains("?id=1&amount=1000&"));
        assertTrue(a.isFinishing());
    }
}

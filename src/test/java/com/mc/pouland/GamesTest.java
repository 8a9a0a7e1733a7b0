/*
 * Exercises the reward screens and their list adapters. Each test calls user with an id, drives
 * one screen through the Ui helpers, then checks what the screen shows and the rows read back
 * through row. Adapters are also tested alone on a bare AppCompatActivity host. The local helpers
 * find a view by the text in its row, compare a drawn pixel with a colour derived from an image
 * path, and open the wheel or video screen with fixed input. Some tests count live Volley
 * NetworkDispatcher threads before and after, to show no new request queue was started.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The prize lottery, the lotteries, the lucky wheel, the video question, the banner page and the install list. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * A user whose chance count starts at 0 taps the xbox view, and the count should become 1 with
     * a matching chance row.
     */
    @Test public void prizeLotteryShowsAndBuysChances() throws Exception {
        user(7);
        Lottery l = Robolectric.buildActivity(Lottery.class).setup().get();
        waitFor(() -> screen(l).contains("شانس شما در قرعه کشی : 0"));
        tap(l, R.id.xbox);
        waitFor(() -> screen(l).contains("ثبت شد"));
        assertTrue(screen(l).contains("شانس شما در قرعه کشی : 1"));
        assertNotNull(row("chance", "user", "7", "type", "xbox"));
    }

    /** The view with the id in the row that shows the text. */
    static View inRow(View list, String text, int id) {
        // Climbs exactly two parents from the view that holds the text, so the text must sit two
        // levels below the row root. A layout that nests it at another depth would make
        // findViewById miss.
        return ((View) find(list, text).getParent().getParent()).findViewById(id);
    }

    static View joinButton(Activity a, String lottery) {
        return inRow(a.getWindow().getDecorView(), lottery, R.id.btn_lottery);
    }

    /** The colour at the middle of a picture, as drawn, and the colour the stand-in paints a picture in. */
    static int picture(View v) {
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height. The bitmap matches the view's size and the centre pixel is read.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    static int colour(String image) {
        // Only the path of the image URI is hashed, so host and query do not change the result.
        // Full alpha is forced on top, which makes the colour opaque like a drawn pixel. Any two
        // images with the same path give the same colour.
        return 0xff000000 | URI.create(image).getPath().hashCode();
    }

    @Test public void lotteriesListAndSignUpWhilePointsLast() throws Exception {
        user(3);
        // Sddata.getInstance runs before the baseline count on the next line. Any dispatchers it
        // starts are then already counted.
        Sddata.getInstance(RuntimeEnvironment.getApplication());
        long dispatchers = ServicesTest.running("com.android.volley.NetworkDispatcher");
        New_Lottery n = Robolectric.buildActivity(New_Lottery.class).setup().get();
        waitFor(() -> find(n.getWindow().getDecorView(), "Gift card") != null);
        int card = colour(row("lottery", "name", "Gift card").get("image"));
        // Polls because the icon arrives asynchronously. It passes once the centre pixel equals
        // the colour derived from the Gift card row's image.
        waitFor(() -> picture(inRow(n.getWindow().getDecorView(), "Gift card", R.id.lottery_icon)) == card);
        // Laptop's join button must be disabled from the start. Gift card can be joined once, and
        // a second join is refused with the points message, leaving the user row at 0 points.
        assertFalse(joinButton(n, "Laptop").isEnabled());
        joinButton(n, "Gift card").performClick();
        confirm("عملیات موفقیت آمیز");
        assertTrue(screen(n).contains("تعداد کد های شما : 1"));
        joinButton(n, "Gift card").performClick();
        confirm("امتیاز شما برای شرکت در این قرعه کشی کافی نیست");
        assertEquals("0", row("user", "id", "3").get("points"));
        // An unchanged count shows the sign-ups reused existing dispatcher threads rather than
        // starting another queue.
        assertEquals(dispatchers, ServicesTest.running("com.android.volley.NetworkDispatcher"));
    }

    @Test public void aLotteryRowReusedForAnOpenLotteryCanJoin() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The two products differ in the fifth constructor argument: 0 for Laptop and 1 for Gift
        // card. Binding both into one holder checks that the later bind enables the button instead
        // of keeping the state left by the earlier bind.
        LotteryAdapter adapter = new LotteryAdapter(host, Arrays.asList(new LotteryProduct(1, "Laptop", 500, "", 0, 0, "L1"),
                new LotteryProduct(2, "Gift card", 500, "", 1, 0, "G1")));
        LotteryAdapter.ProductViewHolder row = adapter.onCreateViewHolder(new RecyclerView(host), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertTrue(row.itemView.findViewById(R.id.btn_lottery).isEnabled());
    }

    static Lucky_Wheel spin(int id, String code) throws Exception {
        user(id);
        // Every media source reports a 300 ms duration and no preparation delay, so the wheel's
        // sound has a finite length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Lucky_Wheel w = Robolectric.buildActivity(Lucky_Wheel.class).setup().get();
        type(w, R.id.lucky_code, code);
        tap(w, "Spin");
        return w;
    }

    @Test public void luckyWheelSpinsOncePerDayToThePrize() throws Exception {
        // A five-character code gets the incomplete-code message and a six-character one is
        // accepted. The accepted spin adds 5000 points, leaving the user row at 35000. A further
        // spin by the same user is refused.
        spin(5, "abc12");
        confirm("کد گردونه را کامل وارد کنید");
        spin(5, "abc123");
        confirm("5000 points were added to your wallet");
        assertEquals("35000", row("user", "id", "5").get("points"));
        spin(5, "XYZ789");
        confirm("گردونه امروزت رو قبلا چرخوندی");
        // Another user with a rejected code gets a dialog whose confirm button opens the link that
        // opened returns.
        Lucky_Wheel w = spin(6, "QQQ999");
        waitFor(() -> dialogText().contains("کد گردونه اشتباه بود"));
        dialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("tg://resolve?domain=ExampleChannel", opened(w));
    }

    @Test public void luckyWheelServerErrorClosesTheWait() throws Exception {
        // Seeds a code entry before spinning. The screen must then show the connection-error toast
        // and leave no dialog on screen.
        stubserver.AppServer.seed("luckycode NOGIFT|9");
        spin(2, "nogift");
        waitFor(() -> "خطا در برقراری ارتباط".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
    }

    static Qvideos video(String campid, int answer) throws Exception {
        user(7);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Qvideos.class).putExtra("campid", campid)
                .putExtra("description", "Watch it").putExtra("quest", "Which one?").putExtra("answer1", "First")
                .putExtra("answer2", "Second").putExtra("endurl", "https://www.app.example/about/");
        Qvideos q = Robolectric.buildActivity(Qvideos.class, i).setup().get();
        // An answer of 0 checks no radio button, 1 checks the first, and any other positive value
        // checks the second.
        if (answer > 0) ((RadioButton) q.findViewById(answer == 1 ? R.id.radio1 : R.id.radio2)).setChecked(true);
        tap(q, R.id.enter_answer);
        return q;
    }

    @Test public void videoQuestionRewardsTheRightAnswerThenOpensItsPage() throws Exception {
        // With no answer chosen the screen asks for one. Campaign 1 with the first answer records
        // a reward, finishes and opens the end page. Campaign 2 gets the wrong-answer message,
        // still opens the page, and leaves banned at 0.
        video("1", 0);
        confirm("پاسخ سوال را انتخاب کنید");
        Qvideos q = video("1", 1);
        confirm("امتیاز این تبلیغ برای شما ثبت شد");
        assertTrue(q.isFinishing());
        assertEquals("https://www.app.example/about/", opened(q));
        assertNotNull(row("reward", "user", "7", "kind", "video", "campid", "1"));
        q = video("2", 1);
        confirm("پاسخ شما اشتباه بود");
        assertEquals("https://www.app.example/about/", opened(q));
        assertEquals("0", row("user", "id", "7").get("banned"));
    }

    @Test public void bannerPageRewardsTheOpenedLinkAndCloses() throws Exception {
        user(7);
        String page = "https://www.service.example/AdsApp/BannerAds/banner.php?campid=1";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("ExtraUrl", page)
                .putExtra("campid", 1).putExtra("intent", "https://www.app.example/rules/");
        Web w = Robolectric.buildActivity(Web.class, i).setup().get();
        idle();
        WebView web = w.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String html;
        // Fetches the same page directly to confirm it holds an openlink anchor. Its resolved URL
        // is then fed to the client, as a tap on that link would.
        try (InputStream in = new URI(page).toURL().openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("href=\"openlink\""));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URI(page).resolve("openlink").toString());
        assertTrue(w.isFinishing());
        assertEquals("https://www.app.example/rules/", opened(w));
        // Swallows exceptions while polling, because the reward row may not exist yet while the
        // request is still in flight.
        waitFor(() -> {
            try { return row("reward", "user", "7", "kind", "banner", "campid", "1") != null; } catch (Exception e) { return false; }
        });
        Web again = Robolectric.buildActivity(Web.class, i).setup().get();
        // A second screen, built from the same intent, must finish when its client is handed the
        // page's close URL.
        shadowOf(again.<WebView>findViewById(R.id.webView)).getWebViewClient().shouldOverrideUrlLoading(web, new URI(page).resolve("close").toString());
        assertTrue(again.isFinishing());
    }

    @Test public void installListOpensStoreOrDropsTheEndedRow() throws Exception {
        user(7);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Product> products = new ArrayList<>(Arrays.asList(
                new Product(1, "Old app", 800, "", "com.example.old", ""),
                new Product(2, "Gone app", 900, "", "com.example.gone", ""),
                new Product(3, "Game", 1000, "https://server.example/images/lottery-card.png", "com.example.game", "")));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new ProductsAdapter(host, products));
        host.setContentView(list);
        idle();
        // Each tap on an ended app shows the expired message, and idle lets the adapter remove
        // that row. After both, only Game is left in the backing list.
        for (String gone : new String[] {"Old app", "Gone app"}) {
            inRow(list, gone, R.id.btn_install).performClick();
            confirm("مهلت نصب این اپلیکیشن به پایان رسیده است");
            idle();
        }
        assertEquals(1, products.size());
        assertEquals("Game", products.get(0).getAppName());
        waitFor(() -> picture(inRow(list, "Game", R.id.app_icon)) == colour(products.get(0).getImage()));
        inRow(list, "Game", R.id.btn_install).performClick();
        // The store is opened for a result, so the test peeks at activities started for result
        // rather than plain starts.
        waitFor(() -> (shadowOf(host).peekNextStartedActivityForResult()) != null);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", opened(host));
        // After the install tap, the install row for this package must show 4 remaining.
        assertEquals("4", row("install", "package", "com.example.game").get("remaining"));
        // With userId set to -1, the next install tap must show the retry message and start no
        // further dispatcher threads.
        prefs().edit().putInt("userId", -1).commit();
        long dispatchers = ServicesTest.running("com.android.volley.NetworkDispatcher");
        inRow(list, "Game", R.id.btn_install).performClick();
        confirm("مشکلی به وجود آمده است،مجددا تلاش کنید");
        assertEquals(dispatchers, ServicesTest.running("com.android.volley.NetworkDispatcher"));
    }
}

/*
 * Runs the wallet, payout history and inbox screens against the server with Ui's helpers. Each
 * test sets a user, builds a screen, waits for texts from the replies, taps, and confirms dialogs
 * by their text. Some tests then read the server's stored user record through Ui.row to check that
 * points changed or stayed. cashOut holds the open, tap and confirm path that the refusal cases
 * share.
 */
package com.mc.pouland;

import static com.mc.pouland.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallet, the old wallet, the payout history and the messages. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test public void walletShowsBalanceAndPayoutsThenCashesOut() throws Exception {
        user(1);
        Wallet w = Robolectric.buildActivity(Wallet.class).setup().get();
        // Waits for the balance 150,000 and for the status text of user 1's payout rows.
        waitFor(() -> screen(w).contains("150,000") && find(w.getWindow().getDecorView(), "تایید نشده") != null);
        assertTrue(screen(w).contains("پرداخت شده"));
        // After the load, the preference lgtrans must be true.
        assertTrue(prefs().getBoolean("lgtrans", false));
        ((android.view.View) find(w.getWindow().getDecorView(), "تایید نشده").getParent()).performClick();
        confirm("The sheba number did not match");
        tap(w, R.id.btn_cash_out);
        confirm("درخواست شما ثبت شد");
        waitFor(() -> screen(w).contains("در انتظار تایید"));
        // A successful cash-out sets user 1's stored points to 0 on the server.
        assertEquals("0", row("user", "id", "1").get("points"));
    }

    @Test public void cashOutAfterTheBalanceFailedToLoad() throws Exception {
        stubserver.StubServer.start();
        // Adds user 8, which the server's default data lacks.
        stubserver.AppServer.seed("user 8|09120000008|6666|Kaveh Azadi|kaveh@mail.example|40000|2|PL1008|IR120000000000000000000008|2026-10-01|2030-10-01|0|");
        user(8);
        stubserver.AppServer app = new stubserver.AppServer();
        // Only queries containing ReadWallet fail with 503; every other query on this host goes to
        // a new AppServer, so the balance read fails while the cash-out still succeeds.
        stubserver.StubServer.route(x -> {
            if (x.getRequestURI().getQuery().contains("ReadWallet")) x.sendResponseHeaders(503, -1);
            else app.handle(x);
        }, "ads-api.example");
        try {
            Wallet w = Robolectric.buildActivity(Wallet.class).setup().get();
            // Goes on only once no dialog is showing, so the tap is not made behind one.
            waitFor(() -> dialog() == null);
            tap(w, R.id.btn_cash_out);
            confirm("درخواست شما ثبت شد");
            waitFor(() -> screen(w).contains("در انتظار تایید"));
        } finally {
            // register restores the normal routes, so the 503 handler does not reach later tests.
            stubserver.AppServer.register();
        }
    }

    /**
     * Opens the wallet for user id, waits until no dialog shows, taps cash out and confirms the
     * dialog whose text contains reply, then returns the screen for further checks.
     */
    static Wallet cashOut(int id, String reply) throws Exception {
        user(id);
        Wallet w = Robolectric.buildActivity(Wallet.class).setup().get();
        waitFor(() -> dialog() == null);
        tap(w, R.id.btn_cash_out);
        confirm(reply);
        return w;
    }

    @Test public void cashOutRefusals() throws Exception {
        Wallet w = cashOut(5, "شماره شبا جهت انجام تسویه حساب ثبت نشده است");
        // After user 5's refusal, the screen opens new_info, which Ui.opened reports as its short
        // class name.
        assertEquals(".new_info", opened(w));
        cashOut(3, "در سطح برنزی امکان برداشت وجه وجود ندارد");
        cashOut(6, "موجودی شما برای انجام تسویه حساب کافی نیست");
        // The refused cash-out leaves user 6's stored points at 10000.
        assertEquals("10000", row("user", "id", "6").get("points"));
    }

    @Test public void oldWalletReadsBalanceAndRequestsPayout() throws Exception {
        user(2);
        prefs().edit().putInt("userPoint", 7).commit();
        Bag_m b = Robolectric.buildActivity(Bag_m.class).setup().get();
        // The stored userPoint 7 is shown at once, before any reply.
        assertTrue(screen(b).contains("7|"));
        tap(b, R.id.box_money);
        waitFor(() -> screen(b).contains("120000"));
        tap(b, R.id.req_deposit);
        waitFor(() -> screen(b).contains("درخواست واریز شما با موفقیت ثبت شد"));
        // After the payout request, the shown points drop to 0.
        assertTrue(screen(b).contains("0|"));
        tap(b, R.id.increase_credit);
        assertEquals(".Trans_bx", opened(b));
        // A new screen for user 6 checks the minimum-amount refusal.
        user(6);
        Bag_m low = Robolectric.buildActivity(Bag_m.class).setup().get();
        tap(low, R.id.req_deposit);
        waitFor(() -> screen(low).contains("حداقل درخواست واریز 2000 تومان"));
    }

    @Test public void payoutHistoryAndInboxListOrShowEmpty() throws Exception {
        user(1);
        Trans_bx t = Robolectric.buildActivity(Trans_bx.class).setup().get();
        waitFor(() -> screen(t).contains("مبلغ : 50000 ریال"));
        assertTrue(screen(t).contains("وضعیت : پرداخت شده"));
        M_bx m = Robolectric.buildActivity(M_bx.class).setup().get();
        waitFor(() -> screen(m).contains("Welcome to Pouland") && screen(m).contains("Your payout of 50000 rials was paid"));
        // Opening the inbox stores under newmessage the number of messages it listed, 2 for user
        // 1.
        assertEquals(2, prefs().getInt("newmessage", 0));
        // User 3 has no payouts and no messages, so both screens must show their empty texts.
        user(3);
        Trans_bx none = Robolectric.buildActivity(Trans_bx.class).setup().get();
        waitFor(() -> screen(none).contains("هیچ تراکنشی ثبت نشده"));
        M_bx empty = Robolectric.buildActivity(M_bx.class).setup().get();
        waitFor(() -> screen(empty).contains("هیچ پیامی وجود ندارد"));
    }
}

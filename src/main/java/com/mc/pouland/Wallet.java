/*
 * Wallet screen that shows a user's point balance, total cash and per-level withdrawal allowance,
 * lists their cash-out requests, and lets them request a cash-out. onCreate reads the user id from
 * default preferences and calls ReadPoint. ReadPoint posts to the wallet endpoint and, on a usable
 * reply, calls loadTransactions to fill the RecyclerView. The cash-out button calls cashOut, which
 * maps the server's message code to a dialog and, on success, reloads the list and animates the
 * balance to zero. Every request sends the same id parameter and token header and goes through the
 * Sddata queue. A one-time Spotlight guide over the list is gated by the "lgtrans" preference.
 */
package com.mc.pouland;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daasuu.cat.CountAnimationTextView;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.RoundedRectangle;
import com.takusemba.spotlight.target.CustomTarget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE;
import static cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE;
import static cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE;
import static cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE;

/**
 * Activity holding the wallet UI state; the fields below are assigned in onCreate or by server
 * callbacks and are shared across the request methods.
 */
public class Wallet extends AppCompatActivity {
    /**
     * User id read from the "userId" preference in onCreate, -1 when none is stored; each
     * request's getParams sends it as "id", so it must be assigned before ReadPoint is called.
     */
    private Integer id;
    /**
     * Animated counters for the current points, the amount allowed for the user's level, and the
     * total cash.
     */
    private CountAnimationTextView current_point, allowed_point, all_cash;
    /**
     * Rows shown by the adapter; loadTransactions appends to this list on every successful
     * response.
     */
    List<TransProduct>  transProducts;
    RecyclerView transList;
    /**
     * Stays null until the first transaction response arrives, which is why the cash-out success
     * path checks it before calling deleteItem.
     */
    TransAdapter transAdapter;
    /**
     * Progress dialog created by ReadPoint; loadTransactions dismisses this field, including when
     * it is called from the cash-out success path.
     */
    SweetAlertDialog loadingDialog;
    /**
     * Shimmer placeholder bound over the list in loadTransactions and hidden on a delay.
     */
    SkeletonScreen skeletonScreen;
    /**
     * Shown when the transaction array is empty or cannot be parsed, hidden when rows exist.
     */
    RelativeLayout noTransLayout;
    /**
     * Default shared preferences, holding "userId" and the "lgtrans" guide flag.
     */
    SharedPreferences preferences;
    /**
     * Font loaded in onCreate and applied to the guide's description text.
     */
    Typeface typeface;
    /**
     * Shows the Up button in the action bar, if there is one.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Shows a progress dialog, posts the user id to the ReadWallet call, and on success animates
     * the three counters from zero and starts loadTransactions; failures end in a warning dialog
     * or just a log entry.
     */
    public void ReadPoint(){
        // loading dialog
        loadingDialog = new SweetAlertDialog(this,PROGRESS_TYPE);
        loadingDialog.setTitleText("لطفا منتظر بمانید");
        loadingDialog.setContentText("در حال برقراری ارتباط با سرور");
        loadingDialog.show();
        // The content view is looked up after show(), once the dialog's layout exists, so that two
        // lines of text fit.
        TextView mLoadingTextView = loadingDialog.findViewById(R.id.content_text);
        mLoadingTextView.setMaxLines(2);
        mLoadingTextView.setSingleLine(false);
        mLoadingTextView.setLines(2);

        // Multipart POST whose listener receives the raw NetworkResponse, so the body bytes are
        // decoded and parsed by hand below.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://ads-api.example/adsApp/Wallet/Wallet.php?apicall=ReadWallet",
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            loadingDialog.dismiss();
                            // Bytes are turned into a String with the platform default charset
                            // before parsing; a non-JSON body jumps to the JSONException handler.
                            JSONObject reply = new JSONObject(new String(response.data));
                            // getString returns the value as text whether "error" is a JSON string
                            // or boolean, so the contains check works for either.
                            if (reply.getString("error").contains("true")) {
                                // Only an error reply whose "name" contains "Error" shows the
                                // warning; any other error reply just closes the loading dialog
                                // and shows nothing.
                                if (reply.getString("name").contains("Error")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, WARNING_TYPE);
                                    sweetAlertDialog.setTitleText("خطا");
                                    sweetAlertDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                                    sweetAlertDialog.setConfirmText("فهمیدم!");
                                    sweetAlertDialog.show();
                                    TextView mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                                    mContentTextView.setMaxLines(2);
                                    mContentTextView.setSingleLine(false);
                                    mContentTextView.setLines(2);
                                }
                            } else {
                                // Counters and the transaction list are loaded only when both
                                // "Point" and "Level" are non-empty, so the list request depends
                                // on a successful balance read.
                                if (!reply.getString("Point").isEmpty() && !reply.getString("Level").isEmpty()) {
                                    loadTransactions();
                                    // The pattern groups digits by thousands, e.g. a Point of
                                    // "1234567" animates from 0 up to "1,234,567".
                                    current_point.setDecimalFormat(new DecimalFormat("###,###,###"))
                                            .countAnimation(0,Integer.parseInt( reply.getString("Point")));
                                    // AllCash is parsed without the emptiness check applied to
                                    // Point and Level.
                                    all_cash.setDecimalFormat(new DecimalFormat("###,###,###"))
                                            .countAnimation(0,Integer.parseInt( reply.getString("AllCash")));
                                    // Level 2 shows an allowance of 20,000 and level 1 shows
                                    // 100,000; any other level leaves the allowed counter
                                    // untouched.
                                    if (Integer.parseInt(reply.getString("Level")) == 2){
                                        allowed_point.setDecimalFormat(new DecimalFormat("###,###,###"))
                                                .countAnimation(0, 20000);
                                    }else if(Integer.parseInt(reply.getString("Level")) == 1){
                                        allowed_point.setDecimalFormat(new DecimalFormat("###,###,###"))
                                                .countAnimation(0, 100000);
                                    }
                                }

                            }


                        } catch (JSONException e) {
                            // Malformed replies close the loading dialog and show the same warning
                            // as a server-reported error.
                            loadingDialog.dismiss();
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, WARNING_TYPE);
                            sweetAlertDialog.setTitleText("خطا");
                            sweetAlertDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                            sweetAlertDialog.setConfirmText("فهمیدم!");
                            sweetAlertDialog.show();
                            TextView mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                            mContentTextView.setMaxLines(2);
                            mContentTextView.setSingleLine(false);
                            mContentTextView.setLines(2);

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is closed and the stack trace logged; the user
                // sees no message.
                loadingDialog.dismiss();
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Body parameter shared with the other two requests: the user id as a string, "-1"
                // when no id was stored.
                Map<String, String> map = new HashMap<>();
                map.put("id", id.toString());
                return map;
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Same token header as the CashOut and ReadTransation requests.
                params.put("token", "YOUR_REQUEST_TOKEN");
                return params;
            }
        };

        // Queued through the Sddata singleton, so the listeners run later and ReadPoint returns
        // right after enqueueing.
        Sddata.getInstance(this).addTorequstque(volleyMultipartRequest);
    }

    /**
     * Posts the user id to the CashOut call and turns the reply's message code into a dialog;
     * success reloads the list and zeroes the balance, and JSON or network failures offer a retry
     * that calls cashOut again.
     */
    public void cashOut(){
        // Local dialog that shadows the field; only this request's callbacks dismiss it, and the
        // field set by ReadPoint is left as it was.
        SweetAlertDialog loadingDialog = new SweetAlertDialog(this,PROGRESS_TYPE);
        loadingDialog.setTitleText("لطفا منتظر بمانید");
        loadingDialog.setContentText("در حال برقراری ارتباط با سرور");
        loadingDialog.show();
        TextView mLoadingTextView = loadingDialog.findViewById(R.id.content_text);
        mLoadingTextView.setMaxLines(2);
        mLoadingTextView.setSingleLine(false);
        mLoadingTextView.setLines(2);

        // request to server

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://ads-api.example/adsApp/Wallet/Wallet.php?apicall=CashOut",
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            loadingDialog.dismiss();
                            JSONObject reply = new JSONObject(new String(response.data));
                            // Message codes are tested with contains in a fixed order and the
                            // first match wins; an error reply with no matching code only closes
                            // the loading dialog.
                            if (reply.getString("error").contains("true")) {
                                TextView mContentTextView;
                                // Missing-account case: the dialog cannot be cancelled by back or
                                // outside touch, and its confirm button opens the new_info
                                // activity so the user can add the detail.
                                if (reply.getString("message").contains("no_shaba")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, ERROR_TYPE);
                                    sweetAlertDialog.setTitleText("اطلاعات تکمیل نشده");
                                    sweetAlertDialog.setContentText("شماره شبا جهت انجام تسویه حساب ثبت نشده است");
                                    sweetAlertDialog.setCancelable(false);
                                    sweetAlertDialog.setConfirmText("ثبت شماره شبا");
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            Intent getUserBankInf = new Intent(Wallet.this, new_info.class);
                                            startActivity(getUserBankInf);
                                        }
                                    });
                                    sweetAlertDialog.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    });
                                    sweetAlertDialog.show();
                                     mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                                    mContentTextView.setMaxLines(3);
                                    mContentTextView.setSingleLine(false);
                                    mContentTextView.setLines(2);
                                } else if (reply.getString("message").contains("not_today")){
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, ERROR_TYPE);
                                    sweetAlertDialog.setTitleText("چهارشنبه های نقره ای");
                                    sweetAlertDialog.setContentText("در سطح نقره ای فقط در روز های چهارشنبه هر هفته میتوانید درخواست تسویه حساب ثبت کنید");
                                    sweetAlertDialog.setConfirmText("فهمیدم!");
                                    sweetAlertDialog.show();
                                     mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                                    mContentTextView.setMaxLines(4);
                                    mContentTextView.setSingleLine(false);
                                    mContentTextView.setLines(4);
                                } else if (reply.getString("message").contains("not_enough_gold")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, ERROR_TYPE);
                                    sweetAlertDialog.setTitleText("عدم موجودی کافی");
                                    sweetAlertDialog.setContentText("موجودی شما برای انجام تسویه حساب کافی نیست");
                                    sweetAlertDialog.setConfirmText("فهمیدم!");
                                    sweetAlertDialog.show();
                                     mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                                    mContentTextView.setMaxLines(3);
                                    mContentTextView.setSingleLine(false);
                                    mContentTextView.setLines(3);

                                } else if (reply.getString("message").contains("not_enough_silver")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, ERROR_TYPE);
                                    sweetAlertDialog.setTitleText("عدم موجودی کافی");
                                    sweetAlertDialog.setContentText("موجودی شما برای انجام تسویه حساب کافی نیست");
                                    sweetAlertDialog.setConfirmText("فهمیدم!");
                                    sweetAlertDialog.show();
                                     mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                                    mContentTextView.setMaxLines(3);
                                    mContentTextView.setSingleLine(false);
                                    mContentTextView.setLines(3);
                                } else if (reply.getString("message").contains("no_vip")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, ERROR_TYPE);
                                    sweetAlertDialog.setTitleText("سطح برنزی");
                                    sweetAlertDialog.setContentText("در سطح برنزی امکان برداشت وجه وجود ندارد. سطح خود را به طلایی یا نقره ای ارتقا دهید");
                                    sweetAlertDialog.setConfirmText("فهمیدم!");
                                    sweetAlertDialog.show();
                                     mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                                    mContentTextView.setMaxLines(4);
                                    mContentTextView.setSingleLine(false);
                                    mContentTextView.setLines(4);
                                }
                            } else {
                                // A non-error reply has an effect only when its message contains
                                // "cashed"; other success messages close the loading dialog
                                // silently.
                                if (reply.getString("message").contains("cashed")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, SUCCESS_TYPE);
                                    sweetAlertDialog.setTitleText("عملیات موفقیت آمیز");
                                    sweetAlertDialog.setContentText("درخواست شما ثبت شد");
                                    sweetAlertDialog.setConfirmText("فهمیدم!");
                                    // delete item
                                    if (transAdapter != null) transAdapter.deleteItem();
                                    // load transactions
                                    loadTransactions();

                                    // The balance animation waits until the user dismisses the
                                    // success dialog, so the drop to zero is visible rather than
                                    // hidden behind it.
                                    sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            // animate the current points down to zero (from zero when the balance never loaded)
                                            String old_text =  current_point.getText().toString().replace(",","");

                                            // Commas are stripped before parsing, e.g. "12,500"
                                            // becomes 12500 and the counter animates from 12,500
                                            // down to 0.
                                            current_point.setDecimalFormat(new DecimalFormat("###,###,###"))
                                                    .countAnimation(old_text.isEmpty() ? 0 : Integer.parseInt(old_text),0);
                                        }
                                    });
                                    // Shown only after the dismiss listener is attached, so the
                                    // listener is in place whenever the user closes the dialog.
                                    sweetAlertDialog.show();

                                    TextView mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                                    mContentTextView.setMaxLines(1);
                                    mContentTextView.setSingleLine(false);
                                    mContentTextView.setLines(1);
                                }
                            }


                        } catch (JSONException e) {
                            // Unparseable reply: the non-cancellable warning's confirm button
                            // calls cashOut again, which builds a fresh loading dialog and
                            // request.
                            loadingDialog.dismiss();
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, WARNING_TYPE);
                            sweetAlertDialog.setTitleText("خطا");
                            sweetAlertDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                            sweetAlertDialog.setConfirmText("تلاش مجدد");
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    cashOut();
                                }
                            });
                            sweetAlertDialog.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });
                            sweetAlertDialog.show();
                            TextView mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                            mContentTextView.setMaxLines(2);
                            mContentTextView.setSingleLine(false);
                            mContentTextView.setLines(2);

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure gets the same retry dialog as a malformed reply.
                loadingDialog.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Wallet.this, WARNING_TYPE);
                sweetAlertDialog.setTitleText("خطا");
                sweetAlertDialog.setContentText("مشکلی به وجود اومده، دوباره امتحان کن");
                sweetAlertDialog.setConfirmText("تلاش مجدد");
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        cashOut();
                    }
                });
                sweetAlertDialog.setCancelButton("بیخیال", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                sweetAlertDialog.show();
                TextView mContentTextView = sweetAlertDialog.findViewById(R.id.content_text);
                mContentTextView.setMaxLines(2);
                mContentTextView.setSingleLine(false);
                mContentTextView.setLines(2);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sends the same id parameter as ReadPoint.
                Map<String, String> map = new HashMap<>();
                map.put("id", id.toString());
                return map;
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", "YOUR_REQUEST_TOKEN");
                return params;
            }
        };

        Sddata.getInstance(this).addTorequstque(volleyMultipartRequest);
    }
    // launch guide for wallet activity
    public  void showGuide(){
        // The measurement is posted to the list's queue so it runs after layout, when the list's
        // position and size are known.
        final RecyclerView list = findViewById(R.id.trans_list);
        list.post(new Runnable() {
            @Override
            public void run() {
                int[] locations = new int[2];
                list.getLocationInWindow(locations);
                // The spotlight centre is the list's midpoint in window coordinates, e.g. a list
                // at (0, 300) that is 1080 by 900 gives x = 540 and y = 750.
                float x = locations[0] + (list.getWidth() / 2f);
                float y = locations[1] + (list.getHeight() / 2f);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // The overlay is inflated without a parent; its description text is filled with
                // the guide explaining the four transaction states.
                View layout = inflater.inflate(R.layout.spotlayout, null);
                TextView description = layout.findViewById(R.id.description);
                description.setTypeface(typeface);
                description.setText("در این قسمت لیست تسویه حساب های شما نمایش داده می شود. هر تراکنش می توانید 4 وضعیت داشته باشد. \n" +
                        " 1- در انتظار تایید : درخواست شما در حال بررسی می باشد. \n" +
                        " 2- تایید شده : دستور پرداخت برای بانک ارسال شده است. \n" +
                        " 3- پرداخت شده : مبلغ به حساب شما واریز شده است. \n" +
                        " 4- تایید نشده : درخواست پرداخت شما رد شده که با لمس کردن آن تراکنش می توانید علت آن را مشاهده کنید");


                // The cast relies on the description's parent in spotlayout being a
                // RelativeLayout; the text is pinned to the top with margins of 20 and 100.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) description.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.setMargins(20, 100, 20, 0);
                description.setLayoutParams(layoutParams);


                // The target is a rectangle sized from the list's height and width with zero
                // corner radius, centred on the list.
                CustomTarget target = new CustomTarget.Builder(Wallet.this)
                        .setPoint(x, y)
                        .setShape(new RoundedRectangle(list.getHeight(), list.getWidth(), 0))
                        .setOverlay(layout)
                        .build();
                Spotlight.with(Wallet.this)
                        .setOverlayColor(R.color.background)
                        .setDuration(1000L)
                        .setAnimation(new DecelerateInterpolator(2f))
                        .setTargets(target)
                        .setClosedOnTouchedOutside(true)
                        .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                            @Override
                            public void onStarted() {
                                // The flag is written when the guide starts, not when it ends, so
                                // closing it early still stops onCreate from showing it again.
                                preferences.edit().putBoolean("lgtrans",true).apply();

                            }

                            @Override
                            public void onEnded() {

                            }
                        })
                        .start();
            }
        });
    }

    /**
     * Posts the user id to the ReadTransation call, appends each returned row to transProducts,
     * attaches a new adapter, and covers the list with a skeleton for three seconds.
     */
    public void loadTransactions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://ads-api.example/adsApp/Wallet/Wallet.php?apicall=ReadTransation",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //parsing the response
                        JSONArray array = null;
                        try {
                            // Closes the dialog stored by ReadPoint; onCreate calls ReadPoint
                            // first, so the field is assigned before this callback runs.
                            loadingDialog.dismiss();
                            array = new JSONArray(response);
                            // An empty array shows the empty-state layout; an adapter is still
                            // created below with whatever rows the list already holds.
                            if (array.length() == 0){
                                noTransLayout.setVisibility(View.VISIBLE);
                            }else{
                                noTransLayout.setVisibility(View.INVISIBLE);
                                // Each object must have money, state, request_date and details; a
                                // missing key or wrong type throws and falls into the catch,
                                // leaving any rows already added in the list.
                                for (int i = 0; i < array.length(); i++) {

                                    //getting product object from json array
                                    JSONObject product = array.getJSONObject(i);

                                    //adding the product to product list
                                    transProducts.add(new TransProduct(
                                            product.getInt("money"),
                                            product.getInt("state"),
                                            product.getString("request_date"),
                                            product.getString("details")

                                    ));
                                }
                            }


                            //creating adapter object and setting it to recyclerview
                            transAdapter = new TransAdapter(Wallet.this, transProducts);
                            // Vertical linear layout; fixed size tells RecyclerView that content
                            // changes do not resize the list itself.
                            transList.setHasFixedSize(true);
                            transList.setLayoutManager(new LinearLayoutManager(Wallet.this, LinearLayoutManager.VERTICAL, false));
                            transList.setAdapter(transAdapter);
                            // The skeleton shows as many placeholder rows as the adapter has items
                            // and shimmers at a 20 degree angle.
                            skeletonScreen = Skeleton.bind(transList)
                                    .adapter(transAdapter)
                                    .shimmer(true)
                                    .angle(20)
                                    .frozen(false)
                                    .duration(500)
                                    .count(transAdapter.getItemCount())
                                    .load(R.layout.skeleton_trans)
                                    .show();
                            // The placeholder is removed after 3000 ms regardless of whether the
                            // rows are already drawn.
                            transList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    skeletonScreen.hide();
                                }
                            }, 3000);
                        } catch (JSONException e) {
                            // A parse failure shows the exception text in a toast and the
                            // empty-state layout.
                            loadingDialog.dismiss();
                            Toast.makeText(Wallet.this, "" + e, Toast.LENGTH_SHORT).show();
                            noTransLayout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network failure the dialog is closed and the error only logged; the
                        // list and empty-state layout are left unchanged.
                        loadingDialog.dismiss();
                        volleyError.printStackTrace();
                    }
                })
        {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", id.toString());
                return map;
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", "YOUR_REQUEST_TOKEN");
                return params;
            }
        };

//adding our stringrequest to queue
        Sddata.getInstance(this).addTorequstque(stringRequest);
    }
    /**
     * Binds the views, loads the font and user id, then starts the balance request and, the first
     * time, the guide; id must be set before ReadPoint because the request reads it.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet);
        // getSupportActionBar is called without the null check that setupActionBar uses.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.wallt_header)));

        // Show the Up button in the action bar.
        setupActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/sansDN.ttf");

        transList = findViewById(R.id.trans_list);
        transProducts = new ArrayList<>();

        current_point = findViewById(R.id.current_point);
        allowed_point = findViewById(R.id.allow_cash);
        all_cash = findViewById(R.id.all_cash);
        noTransLayout = findViewById(R.id.none_trans);
        // get default preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to -1 when no user id has been stored.
        id = preferences.getInt("userId", -1);
        // change color allowed text
        allowed_point.setTextColor(Color.YELLOW);

        ReadPoint();
        // The guide runs only while "lgtrans" is false; showGuide sets it to true when the
        // spotlight starts.
        if (!preferences.getBoolean("lgtrans", false)) {
            showGuide();
        }
        Button btn_cash_out = findViewById(R.id.btn_cash_out);
        // Each tap sends a new CashOut request.
        btn_cash_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOut();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes this activity instead of navigating to a declared parent.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the list of lotteries fetched from the server. onCreate reads the user id, finds the list
 * view, creates the empty product list and then calls loadProducts. loadProducts posts the id with
 * a token header. On success, each JSON object becomes a LotteryProduct, an adapter is attached,
 * and shimmer placeholders cover the list for three seconds. A reply that is not a JSON array
 * shows a toast; network errors are only logged.
 */
package com.mc.pouland;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_Lottery extends AppCompatActivity {


    private Integer id;
    RecyclerView lotteryList;
    /**
     * Must exist before loadProducts runs, because the response listener appends to it.
     */
    List<LotteryProduct> lotteryProducts;
    LotteryAdapter lotteryAdapter;
    SkeletonScreen skeletonScreen;
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    public int getDeviceHeight(Context mContext) {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Number of rows that fill the screen height. For example, a 1920 px screen with 200 px rows
     * gives 1920 / 200 = 9.
     */
    public int getSkeletonRowCount() {
        int heightDevice = getDeviceHeight(this);
        int heightView = (int) getResources().getDimension(R.dimen.row_layout_height);
        return (int) Math.ceil(heightDevice / heightView);
    }

    public void loadProducts()
    {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/adsApp/Lottery/api.php?apicall=getlottery",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                             // A reply that is not a JSON array throws JSONException and ends in
                             // the toast below.
                             JSONArray array = new JSONArray(response);
                             for (int i=0;i < array.length(); i++){

                                 JSONObject jsonpart = array.getJSONObject(i);
                                 // Every key must be present with the right type. If one is not,
                                 // the loop stops, and the items already added are not shown,
                                 // because the adapter is only attached after the loop.
                                 lotteryProducts.add(
                                         new LotteryProduct(
                                                 jsonpart.getInt("id"),
                                                 jsonpart.getString("lottery_name"),
                                                 jsonpart.getInt("lottery_amount"),
                                                 jsonpart.getString("image"),
                                                 jsonpart.getInt("status"),
                                                 jsonpart.getInt("numsign"),
                                                 jsonpart.getString("key")

                                         )
                                 );


                             }

                            // A new adapter is built on each successful reply, over the same
                            // product list.
                            lotteryAdapter = new LotteryAdapter(New_Lottery.this,lotteryProducts);

                            lotteryList.setHasFixedSize(true);
                            lotteryList.setLayoutManager(new LinearLayoutManager(New_Lottery.this, LinearLayoutManager.VERTICAL,false));
                            lotteryList.setAdapter(lotteryAdapter);
                            skeletonScreen = Skeleton.bind(lotteryList)
                                    .adapter(lotteryAdapter)
                                    .shimmer(true)
                                    .angle(20)
                                    .frozen(false)
                                    .duration(500)
                                    .count(lotteryAdapter.getItemCount())
                                    .load(R.layout.skeleton_lottery)
                                    .show();
                            // The placeholders are hidden after a fixed 3000 ms, not when the
                            // items have finished drawing.
                            lotteryList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    skeletonScreen.hide();
                                }
                            }, 3000);

                        } catch (JSONException e) {
                            Toast.makeText(New_Lottery.this,"قرعه کشی در حال انجام وجود ندارد",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing is shown to the user on failure; the list stays empty.
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", "YOUR_API_TOKEN");
                return headers;
            }
        };

        Sddata.getInstance(this).addTorequstque(stringRequest);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_lottery);
        setupActionBar();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_header_color)));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        id = pref.getInt("userId", -1);
        lotteryList=findViewById(R.id.list_lottery);
        lotteryProducts=new ArrayList<>();
        // Called last because getParams reads id and the response fills lotteryProducts.
        loadProducts();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists the signed-in user's transactions. It reads the stored user id and posts it through
 * Volley. It then splits the text reply into Transactions models and fills the RecyclerView
 * through transAdapter. A reply of "erorr" shows the empty-state icon and message instead, and a
 * network failure shows a toast.
 */
package com.mc.pouland;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.mc.pouland.Adapter.transAdapter;
import com.mc.pouland.Model.Transactions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Trans_bx extends AppCompatActivity {

    /**
     * Read from default preferences under "userId"; it is -1 when no id was saved.
     */
    private Integer  id;
    private RecyclerView recyclerView;
    private transAdapter adapter;
    /**
     * The same list is passed to transAdapter, so rows added here appear after a notify.
     */
    private List<Transactions> messages = new ArrayList<>();
    private String
            url_read_transactions = "https://www.service.example/appfiles/read_transactions.php";
    /**
     * These stay set between loop iterations. A record whose status field is neither "0" nor "1"
     * reuses the previous record's status text, or null for the first record.
     */
    private String paymentNote,statusText;
    private CircularProgressView progressView;



    public Trans_bx() {

    }


    /**
     * Appends one row and redraws the whole list; the parser calls it once per record.
     */
    private void setData(String Money, String requestDate, String paymentDate, String status) {
        messages.add(new Transactions(Money,requestDate,paymentDate,status));
        adapter.notifyDataSetChanged();
    }
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_box);
        setupActionBar();

        recyclerView = findViewById(R.id.rec);

        final TextView nullm = findViewById(R.id.nullm);
        final ImageView ic_nullm = findViewById(R.id.ic_nullm);

        // The spinner runs until either the reply or the error callback hides and stops it.
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();

        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/sansBold.ttf");
        nullm.setTypeface(typeface);

        id = PreferenceManager.getDefaultSharedPreferences(this).getInt("userId",-1);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_read_transactions,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // This exact reply means the server has no transactions for the id;
                        // nothing is added to the list.
                        if (response.equals("erorr")){
                            ic_nullm.setVisibility(View.VISIBLE);
                            nullm.setVisibility(View.VISIBLE);
                            nullm.setText("هیچ تراکنشی ثبت نشده");

                            progressView.setVisibility(View.INVISIBLE);
                            progressView.stopAnimation();

                        }else {
                            progressView.setVisibility(View.INVISIBLE);
                            progressView.stopAnimation();
                            Log.e("bank",response);

                            // records are separated by "/", fields by ";"
                            String[] item =response.split("/");
                            // String.split drops trailing empty pieces, so a reply ending in "/"
                            // adds no empty record.
                            int count = item.length;

                            String[] result = new String[count];
                            int counter = 0;
                            while (counter != count)
                            {
                                result[counter] = item[counter];
                                // Each record must have at least four ';'-separated fields; fewer
                                // throws an index exception inside the callback.
                                String[] splited = result[counter].split(";");
                                if (splited[3].equals("0")){
                                    statusText= "وضعیت : در حال بررسی";
                                }
                                if (splited[3].equals("1")){
                                    statusText= "وضعیت : پرداخت شده";
                                }
                                // An empty payment-date field adds a note saying the date will be
                                // set at payment time; otherwise nothing is added after the date.
                                if (splited[2].equals("")){
                                    paymentNote = "هنگام پرداخت ثبت خواهد شد";
                                }else {
                                    paymentNote ="";
                                }
                                // For the record "500;x;;1" this adds an amount line with 500, a
                                // request date of x, an empty payment date followed by the note,
                                // and the status text for code 1.
                                setData("مبلغ : "+splited[0]+" ریال","تاریخ درخواست : "+splited[1],
                                        "تاریخ پرداخت : "+splited[2]+paymentNote,""+statusText);
                                counter++;

                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                Toast.makeText(Trans_bx.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", id.toString());
                return map;
            }
        };

        // Hands the request to the shared queue from Sddata; the reply arrives later on the main
        // thread.
        Sddata.getInstance(this).addTorequstque(stringRequest);

        // The adapter is attached after queuing but before any reply is delivered, so setData
        // always finds it set.
        adapter = new transAdapter(messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button only closes this screen.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



}

/*
 * Loads the user's messages from the server with a single POST and lists them in a RecyclerView.
 * The reply is either the exact word "erorr", which shows an empty-state icon and text, or a
 * "/"-separated list of "text;date" entries. Each entry is parsed into a Message through setData.
 * The adapter is created after the request is queued, which works because the reply is handled in
 * a callback after onCreate has returned.
 */
package com.mc.pouland;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.mc.pouland.Adapter.MessagesAdapter;
import com.mc.pouland.Model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M_bx extends AppCompatActivity {
    private MessagesAdapter adapter;
    /**
     * Shared with the adapter; setData appends to it and then refreshes the whole list.
     */
    private List<Message> messages = new ArrayList<Message>();
    private RecyclerView recyclerView;
    private Integer id;
    private CircularProgressView progressView;
    private String txt_s;

    private void setData(String txt_s,String date) {
        messages.add(new Message(txt_s,date));
        adapter.notifyDataSetChanged();
    }

    private String url_read_message="https://www.server.example/appfiles/read_message.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_box);
        setupActionBar();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_header_color)));
        recyclerView = findViewById(R.id.rec);
        final TextView txt_null_message=findViewById(R.id.nullm);
        final ImageView image_null_message=findViewById(R.id.ic_nullm);
        progressView= findViewById(R.id.progress_view);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();


        txt_null_message.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/sansBold.ttf"));
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        // -1 when no user id has been stored; getParams sends it as is.
        id=pref.getInt("userId",-1);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url_read_message, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                    // Only this exact string means there are no messages; any other reply is
                    // parsed as a list.
                    if (response.equals("erorr"))
                    {
                        image_null_message.setVisibility(View.VISIBLE);
                        txt_null_message.setVisibility(View.VISIBLE);
                        txt_null_message.setText("هیچ پیامی وجود ندارد");
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                    }
                    else {
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        // Messages are separated by "/", each one is "text;date"
                        String[] parts = response.split("/");
                        String[] newparts = new String[parts.length];
                        int i = 0;
                        // A "/" in a message's text splits it too: its pieces are joined back
                        // up to the piece with the ";" before the date.
                        String message = "";
                        while (i != parts.length) {
                            newparts[i] = parts[i];
                            message += newparts[i];
                            if (message.contains(";")) {
                                // lastIndexOf lets the text contain ";", but the date must not
                                // contain one.
                                setData(message.substring(0, message.lastIndexOf(";")), message.substring(message.lastIndexOf(";") + 1));
                                message = "";
                            } else {
                                message += "/";
                            }

                            i++;
                        }
                        // Stores how many "/" pieces were shown under "newmessage", the count SM
                        // compares it with. commit() writes synchronously on the main thread.
                        pref.edit().putInt("newmessage",newparts.length).commit();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the spinner and shows a toast; the list stays empty.
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                Toast.makeText(M_bx.this,"خطا در برقراری ارتباط",Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("id", id.toString());


                return  params;
            }
        };
        Sddata.getInstance(this).addTorequstque(stringRequest);


        // The adapter wraps the same list object that setData appends to.
        adapter = new MessagesAdapter(messages);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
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

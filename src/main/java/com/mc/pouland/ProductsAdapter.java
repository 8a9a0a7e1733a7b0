/*
 * Fills RecyclerView rows from a list of Product items and checks with a server before sending the
 * user to an app's store page. A tap on a row's install button shows a progress dialog and stores
 * the product id, package and row position in the static result array. It then reads the user id
 * from default preferences and posts a multipart request to the CheckCount endpoint. The "message"
 * field of the JSON reply selects the next step: "Credit" opens the store page, "NotAvilabe" shows
 * an error and removes the row when the dialog is dismissed, and "Required" shows a generic error.
 * Every click overwrites the same result, userIdText and progressDialog fields.
 */
package com.mc.pouland;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductViewHolder> {
    /**
     * Holds the most recently clicked product's id, package and adapter position as strings.
     * Because the array is static, all adapter instances and clicks write to the same array.
     * getParams and the dismiss handler read it when they run, not at click time.
     */
    public static String[] result ;
    /**
     * The Credit branch casts this context to Activity, so it must be an Activity for the store
     * page to open.
     */
    private Context mCtx;
    private List<Product> productList;
    /**
     * Points to the row view inflated last, because every onCreateViewHolder call replaces it.
     */
    public View view;
    /**
     * One field is reused for the progress dialog and for any later error dialog. A cancel() in a
     * callback acts on whichever dialog was assigned last.
     */
    SweetAlertDialog progressDialog;
    /**
     * Filled from preferences at click time. When no "userId" int is stored it becomes "-1".
     */
    String userIdText;




    public ProductsAdapter(Context mCtx, List<Product> productList) {
        this.mCtx = mCtx;
        this.productList = productList;
    }


    /**
     * Removes the item from the backing list and reports only that position, so later rows shift
     * up by one. For example, removing 1 from three items moves the old item 2 to index 1.
     * List.remove throws if the position is outside 0..size-1.
     */
    void removeProduct(int position){
        productList.remove(position);
        notifyItemRemoved(position);

    }
    @Override
    public int getItemCount() {
        return productList.size();

    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        // The click listener below captures this Product, so a tap acts on the item that was bound
        // here.
        Product product = productList.get(position);
        Glide.with(mCtx)
                .load(product.getImage())
                .into(holder.iconView);
        holder.installButton.setTag(position);
        holder.appNameView.setText(product.getAppName());
        // Shows the amount followed by a points label, for example 50 becomes "50 امتیاز".
        holder.amountView.setText(String.valueOf(product.getAmount()) + " امتیاز");


        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog cannot be cancelled by the user. It closes only from the response or
                // error callback.
                progressDialog = new SweetAlertDialog(mCtx, SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.setTitleText("لطفا منتظر بمانید");
                progressDialog.setContentText("در حال دریافت اطلاعات از سرور");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Reads the position at click time rather than bind time, so it stays correct
                // after earlier rows were removed. This is the value that removeProduct later
                // receives.
                int item_pos = holder.getAdapterPosition();
                // For example, id 7, package com.a.b and row 3 give {"7", "com.a.b", "3"}. Index 1
                // feeds getParams and index 2 feeds the dismiss handler.
                result = new String[]{String.valueOf(product.getId()),product.getApppackage(),String.valueOf(item_pos)};


                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
                userIdText = String.valueOf(prefs.getInt("userId",-1));

                // Sends a multipart POST whose fields and headers come from the overrides below.
                // The response arrives as raw bytes in NetworkResponse.data.
                VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.example/adsApp/InstallAppAds/api.php?apicall=CheckCount",
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                // The progress dialog is closed before any branch runs, so it is
                                // also gone when parsing fails.
                                progressDialog.cancel();
                                try {
                                    // Decodes the body with the platform default charset and
                                    // parses it as a JSON object. A reply that is not JSON, or has
                                    // no "message" key, throws into the catch block below.
                                    JSONObject reply = new JSONObject(new String(response.data));
                                    // The checks are substring matches tried in the order Credit,
                                    // NotAvilabe, Required. A message that matches none of them
                                    // just leaves the progress dialog closed, with nothing else
                                    // shown.
                                    if (reply.getString("message").contains("Credit")) {

                                        try {

                                            // Passes the product id as the request code, so the
                                            // hosting Activity receives that id back in its
                                            // activity-result callback.
                                            ActivityCompat.startActivityForResult(((Activity) mCtx), new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + product.getApppackage())), product.getId(),
                                                    null);
                                        } catch (ActivityNotFoundException anfe) {

                                            // Runs only when no activity can handle the web URL.
                                            // It retries with a market: URI and the same request
                                            // code.
                                            ActivityCompat.startActivityForResult(((Activity) mCtx), new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + product.getApppackage())), product.getId(),
                                                    null);
                                        }

                                    }else if (reply.getString("message").contains("NotAvilabe")) {
                                        progressDialog = new SweetAlertDialog(mCtx, SweetAlertDialog.ERROR_TYPE);
                                        progressDialog.setTitleText("خطا");
                                        progressDialog.setContentText("مهلت نصب این اپلیکیشن به پایان رسیده است");
                                        progressDialog.setConfirmText("فهمیدم");
                                        // On dismiss, the row at result[2] is removed. That is the
                                        // position from the most recent click at the moment of
                                        // dismissal.
                                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                removeProduct(Integer.parseInt(result[2]));
                                            }
                                        });
                                        progressDialog.show();
                                        // Changes the library's message view so the text wraps
                                        // over two lines instead of staying on one line.
                                        TextView contentText = progressDialog.findViewById(R.id.content_text);
                                        contentText.setMaxLines(2);
                                        contentText.setSingleLine(false);
                                        contentText.setLines(2);




                                    }else if (reply.getString("message").contains("Required")) {

                                        // A "Required" reply shows a generic server error and
                                        // keeps the row, so the user can tap again.
                                        progressDialog = new SweetAlertDialog(mCtx, SweetAlertDialog.ERROR_TYPE);
                                        progressDialog.setTitleText("خطای سرور");
                                        progressDialog.setContentText("مشکلی به وجود آمده است،مجددا تلاش کنید");
                                        progressDialog.setConfirmText("فهمیدم");
                                        progressDialog.show();
                                        TextView contentText = progressDialog.findViewById(R.id.content_text);
                                        contentText.setMaxLines(2);
                                        contentText.setSingleLine(false);
                                        contentText.setLines(2);

                                    }


                                } catch (JSONException e) {
                                    // A parse failure shows the same generic error as "Required"
                                    // and leaves the list unchanged.
                                    e.printStackTrace();
                                    Log.i("FUCKOUY","" + e);
                                    progressDialog.cancel();
                                    progressDialog = new SweetAlertDialog(mCtx, SweetAlertDialog.ERROR_TYPE);
                                    progressDialog.setTitleText("خطای سرور");
                                    progressDialog.setContentText("مشکلی به وجود آمده است،مجددا تلاش کنید");
                                    progressDialog.setConfirmText("فهمیدم");
                                    progressDialog.show();
                                    TextView contentText = progressDialog.findViewById(R.id.content_text);
                                    contentText.setMaxLines(2);
                                    contentText.setSingleLine(false);
                                    contentText.setLines(2);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only closes the progress dialog. The user sees no
                        // message and the row stays.
                        Log.i("FUCKOUY","" + error);
                        progressDialog.cancel();

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", userIdText);
                        params.put("AppPackage", result[1]);

                        return params;

                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        // Adds a fixed token header to every CheckCount request.
                        params.put("token", "YOUR_API_TOKEN");
                        return params;
                    }


                };


                //adding the request to volley
                Sddata.getInstance(mCtx).addTorequstque(volleyMultipartRequest);


            }
        });


    }




    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // Inflating with a null parent means the row root's XML layout parameters are not applied.
        view = inflater.inflate(R.layout.install_app_list, null);
        return new ProductViewHolder(view);
    }


    /**
     * Looks up the row's name, amount, icon and button views once per inflated row, so binding
     * avoids repeated findViewById calls.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView appNameView,amountView;
        PorterShapeImageView iconView;
        Button installButton;

        public ProductViewHolder(View view) {
            super(view);

            appNameView = view.findViewById(R.id.app_name);
            amountView = view.findViewById(R.id.app_amount);
            iconView = view.findViewById(R.id.app_icon);
            installButton = view.findViewById(R.id.btn_install);


        }
    }
}

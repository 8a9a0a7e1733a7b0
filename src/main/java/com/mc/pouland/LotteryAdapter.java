/*
 * Binds LotteryProduct rows into a RecyclerView. Each row shows the prize image loaded by Glide,
 * its description, the points needed per chance and the user's code count, and its button is
 * disabled when status is 0. Clicking the button opens a non-cancelable progress dialog, stores
 * the product's id, key and position in the static result array, and posts the stored user id and
 * the key as a multipart request through Sddata's queue. The JSON reply's message field picks an
 * error, low-points or success dialog; on success the product's count is incremented and that
 * row's label updated. The dialog, userId and result fields are shared by every row, so each click
 * overwrites them.
 */
package com.mc.pouland;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class LotteryAdapter extends RecyclerView.Adapter<LotteryAdapter.ProductViewHolder> {
    private Context mCtx;
    private List<LotteryProduct> productList;
    public View view;
    /**
     * Always the current dialog: the progress dialog while a request runs, then the result dialog
     * that replaces it.
     */
    SweetAlertDialog dialog;
    String userId;
    /**
     * Static, so shared by every adapter instance; it holds product id, key and position of the
     * latest click, and getParams reads only the key at index 1.
     */
    public static String[] result;

    public LotteryAdapter(Context mCtx, List<LotteryProduct> productList) {
        this.mCtx = mCtx;
        this.productList = productList;

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int i) {

        final LotteryProduct product = productList.get(i);
        Glide.with(mCtx)
                .load(product.getImage())
                .into(holder.iconView);

        // Stores the bound position so the click handler can read it back from the button.
        holder.button.setTag(Integer.valueOf(i));
        holder.infoText.setText(product.getLotteryInfo());
        holder.amountText.setText("هر " + String.valueOf(product.getAmount()) + " امتیاز = 1 شانس");
        holder.chanceText.setText("تعداد کد های شما : " + String.valueOf(product.getNumsign()));

        // Status 0 marks a closed lottery; the toast is shown on every bind of such a row, so
        // scrolling it back into view shows it again.
        if (product.getStatus() == 0) {
            holder.button.setEnabled(false);
            Toast.makeText(mCtx, "زمان شرکت در قرعه کشی " + product.getLotteryInfo() + " به پایان رسیده است", Toast.LENGTH_LONG).show();
        } else {
            holder.button.setEnabled(true);
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new SweetAlertDialog(mCtx, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setTitleText("لطفا منتظر بمانید");
                dialog.setContentText("در حال دریافت اطلاعات از سرور");
                dialog.setCancelable(false);
                dialog.show();


                // The position is kept as result[2] but is not among the values sent.
                int position = (int) holder.button.getTag();
                result = new String[]{String.valueOf(product.getId()), product.getKey(), String.valueOf(position)};
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
                // Read at click time rather than in the constructor, giving "-1" when no id is
                // stored.
                userId = String.valueOf(prefs.getInt("userId", -1));

                VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://app-host.example/adsapp/Lottery/api.php?apicall=signlottery", new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The progress dialog is dismissed first on every response path.
                        dialog.cancel();
                        try {
                            JSONObject reply = new JSONObject(new String(response.data));

                            // Checked before LowPoint and Signed, so a message containing both
                            // Error and Signed shows the error dialog; a message matching none of
                            // the three closes the progress dialog and shows nothing.
                            if (reply.getString("message").contains("Error")) {

                                dialog = new SweetAlertDialog(mCtx, SweetAlertDialog.ERROR_TYPE);
                                dialog.setTitleText("خطای سرور");
                                dialog.setContentText("مشکلی به وجود اومده! دوباره امتحان کن");
                                dialog.setConfirmText("فهمیدم");
                                dialog.show();
                                // content_text is looked up after show(), and the text is fixed to
                                // two lines.
                                TextView text = dialog.findViewById(R.id.content_text);
                                text.setMaxLines(2);
                                text.setSingleLine(false);
                                text.setLines(2);
                            } else {
                                if (reply.getString("message").contains("LowPoint")) {
                                    dialog = new SweetAlertDialog(mCtx, SweetAlertDialog.ERROR_TYPE);
                                    dialog.setTitleText("اووه!");
                                    dialog.setContentText("امتیاز شما برای شرکت در این قرعه کشی کافی نیست");
                                    dialog.setConfirmText("فهمیدم");
                                    dialog.show();
                                    TextView text = dialog.findViewById(R.id.content_text);
                                    text.setMaxLines(3);
                                    text.setSingleLine(false);
                                    text.setLines(3);

                                } else if (reply.getString("message").contains("Signed")) {

                                    // Increments the model as well as the label, so a later rebind
                                    // shows the same count: 2 becomes 3 in both places.
                                    holder.chanceText.setText("تعداد کد های شما : " + String.valueOf(product.incrementNumsign()));
                                    dialog = new SweetAlertDialog(mCtx, SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.setTitleText("پیام سرور");
                                    dialog.setContentText("عملیات موفقیت آمیز");
                                    dialog.setConfirmText("فهمیدم");
                                    dialog.show();
                                    TextView text = dialog.findViewById(R.id.content_text);
                                    text.setMaxLines(3);
                                    text.setSingleLine(false);
                                    text.setLines(3);

                                }


                            }

                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON or has no message key; a
                            // generic error dialog is shown.
                            e.printStackTrace();

                            dialog.cancel();
                            dialog = new SweetAlertDialog(mCtx, SweetAlertDialog.ERROR_TYPE);
                            dialog.setTitleText("خطای سرور");
                            dialog.setContentText("مشکلی به وجود اومده! دوباره امتحان کن");
                            dialog.setConfirmText("فهمیدم");

                            dialog.show();
                            TextView text = dialog.findViewById(R.id.content_text);
                            text.setMaxLines(2);
                            text.setSingleLine(false);
                            text.setLines(2);

                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure: the progress dialog is replaced by the same
                        // generic error dialog.
                        dialog.cancel();
                        dialog = new SweetAlertDialog(mCtx, SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("خطای سرور");
                        dialog.setContentText("مشکلی به وجود اومده! دوباره امتحان کن");
                        dialog.setConfirmText("فهمیدم");

                        dialog.show();
                        TextView text = dialog.findViewById(R.id.content_text);
                        text.setMaxLines(2);
                        text.setSingleLine(false);
                        text.setLines(2);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // getParams runs when the request body is built and reads the shared
                        // result array, so it sends the key of the most recent click.
                        params.put("id", userId);
                        params.put("lotterykey", result[1]);
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        // Every request carries this fixed value in a header named token.
                        headers.put("token", "YOUR_REQUEST_TOKEN");
                        return headers;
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
        // The public view field is overwritten on each call and so holds the last inflated row.
        view = inflater.inflate(R.layout.lottery_list, null);
        return new ProductViewHolder(view);
    }

    /**
     * Caches the row's view lookups so onBindViewHolder only sets their values.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView infoText;
        TextView amountText;
        TextView chanceText;
        PorterShapeImageView iconView;
        Button button;

        public ProductViewHolder(View itemView) {
            super(itemView);

            infoText = itemView.findViewById(R.id.lottery_info);
            amountText = itemView.findViewById(R.id.lottery_amount);
            iconView = itemView.findViewById(R.id.lottery_icon);
            button = itemView.findViewById(R.id.btn_lottery);
            chanceText = itemView.findViewById(R.id.user_chance);
        }
    }

}

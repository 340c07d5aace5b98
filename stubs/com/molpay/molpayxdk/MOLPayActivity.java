// Stand-in for com.molpay.molpayxdk.MOLPayActivity (the MOLPay payment gateway SDK), because that
// SDK is not served by the package registry this build uses and its gateway cannot be reached
// from here. It takes no payment: it shows the order it was given and answers RESULT_OK with a
// "transactionResult" JSON text whose status_code "11" means the payment failed (unpaid).
package com.molpay.molpayxdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class MOLPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HashMap<?, ?> details = (HashMap<?, ?>) getIntent().getSerializableExtra("paymentDetails");
        Object orderId = details.get("mp_order_ID");
        Object amount = details.get("mp_amount");

        JSONObject result = new JSONObject();
        try {
            result.put("status_code", "11");
            result.put("order_id", orderId);
            result.put("amount", amount);
            result.put("err_desc", "Payment gateway not available: no payment was made");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set at once, so leaving by Back gives the same answer as the button.
        Intent data = new Intent();
        data.putExtra("transactionResult", result.toString());
        setResult(RESULT_OK, data);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView info = new TextView(this);
        info.setText("MOLPay\n\nOrder " + orderId + "\nAmount " + details.get("mp_currency") + " " + amount
                + "\n" + details.get("mp_bill_description")
                + "\n\nThe payment gateway is not available, so no payment was made.");
        layout.addView(info);

        Button close = new Button(this);
        close.setText("Back to app");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);

        setContentView(layout);
    }
}

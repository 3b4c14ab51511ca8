/*
 * Takes the data URI it was launched with and opens MainActivity with it as the "url" extra, so
 * the WebView loads that address, then finishes. Without data it does nothing further.
 */
package com.norvenor.wenku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class QQResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null)
        {
            String data = getIntent().getData().toString();
            Log.d("intendData",data);
            Intent intent = new Intent(QQResultActivity.this, MainActivity.class);
            intent.putExtra("url", data);
            startActivity(intent);
            finish();
        }
    }
}

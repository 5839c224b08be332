/*
 * Displays the raw text of a scanned QR code and, when the text is a URL, offers a button that
 * opens it in WebViewActivity. The text arrives in the EXTRA_qrText intent extra and is shown
 * unchanged; only the click path normalizes it.
 */
package com.pelrofen.camcard.qrexchange;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.webview.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRSupportMoreResultActivity extends ActionBarActivity implements View.OnClickListener{

    private TextView resultView = null;

    private Button openUrlButton = null;

    private String qrText  = null;

    @Override
    public void onClick(View v) {
        // Normalizes on every click and keeps the result, so later taps work on the already
        // normalized text.
        qrText = ChatHelper.normalizeUrl(qrText);
        switch (v.getId()) {
            case R.id.btn_open_url:
                WebViewActivity.start(this,qrText);
                break;

            default:
                break;
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initActivity(this);
        setContentView(R.layout.ac_qr_more_result);
        resultView = (TextView)findViewById(R.id.tv_qr_result);
        openUrlButton = (Button)findViewById(R.id.btn_open_url);
        openUrlButton.setOnClickListener(this);

        qrText = getIntent().getStringExtra("EXTRA_qrText");
        if(Util.isUrl(qrText.toLowerCase())){
            Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher mat = pat.matcher(qrText);
            int count = 0;
            while(mat.find()){
                count++;
            }
            if(count==0){
                openUrlButton.setVisibility(View.VISIBLE);
            }else{
                openUrlButton.setVisibility(View.GONE);
            }
        }else{
            openUrlButton.setVisibility(View.GONE);
        }
        resultView.setText(qrText);
        // Hides any soft keyboard left open from the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(resultView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}

/*
 * Displays a web page whose address arrives in the "diagnosisUrl" intent extra, inside a WebView
 * with JavaScript and zoom enabled. onCreate shows a loading dialog and then configures the view
 * and loads the page. The back icon and the back key both clear the WebView's child views and
 * finish the activity.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.team.nj.child.R;

@SuppressLint("SetJavaScriptEnabled")
public class PreDiagnosisActivity extends FragmentActivity {

    private ProgressDialog proDialog;

    private WebView wvContent;

    private String diagnosisUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_diagnosis);
        wvContent = (WebView) findViewById(R.id.wvPreDiagFaq);
        ImageView pre = (ImageView) findViewById(R.id.prediagpre);
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wvContent.removeAllViews();
                finish();
            }
        });
        // Read before initWebView runs so that loadUrl receives it; a missing extra leaves it
        // null.
        diagnosisUrl = getIntent().getStringExtra("diagnosisUrl");

        showProDlg();
        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; the method returns false for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            wvContent.removeAllViews();
            finish();
        }
        return false;
    }

    /**
     * 初始化WebView相关配置
     */
    private void initWebView() {
        // 打开JS支持
        wvContent.getSettings().setJavaScriptEnabled(true);
        // 支持缩放
        wvContent.getSettings().setSupportZoom(true);
        // 支持手势缩放
        wvContent.getSettings().setBuiltInZoomControls(true);
        // 置屏幕大小整个显示
        wvContent.getSettings().setLoadWithOverviewMode(true);

        wvContent.requestFocus();
        wvContent.loadUrl(diagnosisUrl);

        closeProDlg();
    }

    private void showProDlg(){
        closeProDlg();
        // Any earlier dialog is dismissed first; the new one is indeterminate and cancelable.
        proDialog = ProgressDialog.show(this, getString(R.string.loading_title), getString(R.string.loading_content_data), true,
                true);
    }


    private void closeProDlg(){
        if(proDialog != null){
            proDialog.dismiss();
        }
    }

}

/*
 * Shows a web page inside a WebView, under a title bar and with a progress bar. The URL and title
 * come from the launching intent's "url" and "title" extras. A missing or empty URL falls back to
 * a default site, and a missing title keeps the default label. The progress bar appears while a
 * page is below 100 and hides when loading completes. Load errors are received but ignored.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.talbenix.tjuna.groeigids.R;

public class GroeiGidsWebsite extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       String url = "";
       String textTitle = "GrowthGuide.example";
               
        setContentView(R.layout.activity_groei_gids_website);
        
        TextView text = (TextView) findViewById(R.id.tabBarTitle);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Intent intent = getIntent();
        
        if (intent != null) {
           // A missing "url" extra yields null here, which the check below replaces with the
           // default address.
           url = (String) intent.getSerializableExtra("url");
           if (intent.hasExtra("title")) {
              textTitle = (String) intent.getSerializableExtra("title");
           }
        }
        
        if(url == null || url.isEmpty()) {
           url = "https://www.growthguide.example/";
        }
        
        text.setText(textTitle);
        
        WebView webView = (WebView) findViewById(R.id.webView);
        
        webView.setWebChromeClient(new WebChromeClient() {
           public void onProgressChanged(WebView view, int progress) {
              // Shows the bar again when a later load starts after an earlier one had hidden it.
              if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                 progressBar.setVisibility(ProgressBar.VISIBLE);
              }
              progressBar.setProgress(progress);
              if (progress == 100) {
                 progressBar.setVisibility(ProgressBar.GONE);
              }
           }
        });
        
        webView.setWebViewClient(new WebViewClient() {
           // An empty override means load errors trigger no action here; having a WebViewClient at
           // all keeps link clicks loading inside this WebView.
           public void onReceivedError(WebView view, int errorCode,
                 String description, String failingUrl) {
           }
        });
        
        webView.loadUrl(url);
     }
    
    
    
  }

/*
 * Displays a bundled HTML asset in a WebView and opens links to other hosts outside the app. The
 * asset name arrives through newInstance's arguments, is read in onCreate, and becomes a file URL
 * in onActivityCreated, once the view exists. CustomWebViewClient decides for each navigation
 * whether the WebView loads the page itself or hands it to an ACTION_VIEW intent.
 */
package es.norverex.android.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;

public class AssetWebViewFragment extends Fragment {

    private static final String ARG_ASSET_FILE_NAME = "asset-file-name";

    private String _assetFileName;

    private WebView _webView;

    public static AssetWebViewFragment newInstance(String assetFileName) {
        AssetWebViewFragment fragment = new AssetWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_FILE_NAME, assetFileName);
        fragment.setArguments(args);
        return fragment;
    }

    public AssetWebViewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _assetFileName = null;
        if (getArguments() != null) {
            _assetFileName = getArguments().getString(ARG_ASSET_FILE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_asset_webview, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The WebView is looked up here rather than in onCreateView, so it is available only after
        // the activity has been created.
        _webView = (WebView) getView().findViewById(R.id.webview);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new CustomWebViewClient());

        String asset = "file:///android_asset/values/"+getString(R.string.asset_prefix)+"/"+_assetFileName;
        _webView.loadUrl(asset);
    }

    public class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Urls without host (local assets) are loaded inside the webview
            String host = Uri.parse(url).getHost();
            // Returning false keeps the navigation in the WebView. Returning true after starting
            // the intent stops the WebView from loading the URL as well.
            if (host.length() == 0) return false;

            // Otherwise, opens in the default browser
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webView.getContext().startActivity(intent);
            return true;
        }
    }
}

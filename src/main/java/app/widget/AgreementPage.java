/*
 * Shows one URL in a WebView inside the kit fragment and routes every link the page follows
 * through handleUrl. The title and URL can be set before or after the view exists: loadPage runs
 * from onInitView and from showPage, and it skips whatever is not ready yet. Back walks the web
 * history before leaving the page.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen that shows one web page (agreements, statistics, recharge). Links with the app's own
 * "bestapp://" scheme go to {@link #handleUrl}; "bestapp://close" closes the page.
 */
public class AgreementPage extends KitFragment {
    public String title;
    public String url;
    public WebView webView;

    public AgreementPage setContent(String title, String url) {
        this.title = title;
        this.url = url;
        return this;
    }

    /**
     * Same as setContent; the three setters differ only in name.
     */
    public AgreementPage withContent(String title, String url) {
        return setContent(title, url);
    }

    public AgreementPage setPage(String title, String url) {
        return setContent(title, url);
    }

    public AgreementPage showPage(Context context) {
        showInContext(context);
        return this;
    }

    /**
     * Sets the page and loads it at once when the view exists, else when it is built.
     */
    public void showPage(String title, String url) {
        setContent(title, url);
        // If the view is not built yet, webView is null and this call only sets the title when
        // attached; onInitView loads the page later.
        loadPage();
    }

    public void openPage(String title, String url) {
        showPage(title, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        getKitInstance().getResourceKit().configureWebView(webView, false, false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the link itself, so even http and
                // https links load only through handleUrl.
                handleUrl(url);
                return true;
            }
        });
        return webView;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        loadPage();
    }

    public void loadPage() {
        if (title != null && getActivity() != null) {
            setTitle(title);
        }
        if (webView != null && !getKitInstance().isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Web links load in the page; "bestapp://close" closes it; other schemes go to the system.
     */
    public void handleUrl(String url) {
        if (url == null) {
            return;
        }
        // Tested before the general scheme check. Any other link with that scheme matches no
        // branch and is dropped.
        if (url.startsWith("bestapp://close")) {
            dismissFragment();
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else if (!url.startsWith("bestapp://") && getContext() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                logError(e, url);
            }
        }
    }

    @Override
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBack();
    }
}

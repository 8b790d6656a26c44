// Stand-in for the AgentWeb library: a plain android.webkit.WebView placed in the given parent.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class AgentWeb {

    public enum SecurityType { STRICT_CHECK }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }

    public interface JsAccessEntrace {
        void quickCallJs(String method, String... params);
    }

    public interface AgentWebSettings {
        WebSettings getWebSettings();
    }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        // The activity is ignored in this stub, and the web view takes its context from the parent
        // given to setAgentWebParent, so createAgentWeb fails without that call.
        return new Builder();
    }

    public static Builder with(Fragment fragment) {
        return new Builder();
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return (name, object) -> webView.addJavascriptInterface(object, name);
    }

    // Calls method('p1','p2',...) in the page.
    public JsAccessEntrace getJsAccessEntrace() {
        return (method, params) -> {
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; i < params.length; i++) {
                js.append(i > 0 ? ",'" : "'").append(params[i]).append('\'');
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        };
    }

    public AgentWebSettings getAgentWebSettings() {
        return webView::getSettings;
    }

    // The back key goes back in the page history when there is one.
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class Builder {
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams params;

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.index = index;
            this.params = params;
            return this;
        }

        /**
         * The color and height are ignored, so no loading progress bar is shown, unlike AgentWeb's
         * default indicator.
         */
        public Builder useDefaultIndicator(int color, int height) {
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder interceptUnkownUrl() {
            return this;
        }

        public AgentWeb createAgentWeb() {
            WebView webView = new WebView(parent.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            parent.addView(webView, index, params);
            return new AgentWeb(webView);
        }
    }
}

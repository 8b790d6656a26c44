/*
 * Shows the privacy page in an AgentWeb view placed inside webviewbox and exposes a Tom object to
 * the page's JavaScript. Its agree and disagree calls are passed on to the host's OnListener. The
 * web view is built once in onStart, and the host must forward key events through onKeyDown.
 */
package com.norvavel.xiamentaxi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;
import com.norvavel.xiamentaxi.R;

public class PrivacyFragment extends Fragment {

    private Context context;
    private AgentWeb agentWeb;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_privacy, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // agentWeb serves as the init flag, so the page loads on the first start only.
        if (agentWeb==null)
            initView();
    }


    private void initView() {
        LinearLayoutCompat box =rootView.findViewById(R.id.webviewbox);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(box,-1,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1,3)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go("https://app.example/privacyroot.html");
        // Page scripts reach the callbacks below as Tom.agree() and Tom.disagree().
        agentWeb.getJsInterfaceHolder().addJavaObject("Tom",new JavaScriptinterface(context));


    }

    /**
     * Needs onStart to have built agentWeb. The result says whether the web view used the key, so
     * the caller should fall back to its own handling when it is false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return agentWeb.handleKeyEvent(keyCode, event);
    }

    public interface OnListener{
        public void agree();
        public void disagree();
    }
    private OnListener onListener;
    public void setOnListener(OnListener onListener){
        this.onListener=onListener;
    }

    /**
     * WebView calls these methods on its own background thread rather than the main thread, so
     * listener implementations run there; with no listener set, a call does nothing.
     */
    public class JavaScriptinterface {
        Context context;
        public JavaScriptinterface(Context c) {
            context = c;
        }
        @JavascriptInterface
        public void agree() {
            if (onListener!=null)
                onListener.agree();
        }
        @JavascriptInterface
        public void disagree() {
            if (onListener!=null)
                onListener.disagree();
        }

    }


}

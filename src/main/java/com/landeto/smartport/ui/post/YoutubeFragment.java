/*
 * Displays the URL given as the "video" argument in a WebView built in code, with JavaScript
 * enabled.
 */
package com.landeto.smartport.ui.post;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a video's page (argument "video", a www.youtube.com URL) in a WebView.
 */
public class YoutubeFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The URL goes into the arguments bundle, so it is kept when the fragment is re-created and
     * onCreateView can read it back.
     */
    public static YoutubeFragment newInstance(String video) {
        YoutubeFragment fragment = new YoutubeFragment();
        Bundle args = new Bundle();
        args.putString("video", video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(getActivity());
        web.getSettings().setJavaScriptEnabled(true);
        // links of the page stay in this view
        web.setWebViewClient(new WebViewClient());
        // getArguments is null unless the fragment came from newInstance, so it must be created
        // through that method.
        web.loadUrl(getArguments().getString("video"));
        return web;
    }
}

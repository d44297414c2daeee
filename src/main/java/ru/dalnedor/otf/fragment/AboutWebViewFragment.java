/*
 * Shows an about page in a WebView with JavaScript enabled and a fixed toolbar title. It loads the
 * URL held in the params of the current project's navigation item whose controller name is
 * aboutUsViewController, and colors the toolbar title and background from ColorManager.
 */
package ru.dalnedor.otf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.settings.ColorManager;

public class AboutWebViewFragment extends Fragment {

    private Toolbar toolbar;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_webview, container, false);

        toolbar = root.findViewById(R.id.toolbar);
        webView = root.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        toolbar.setTitle("О нас");

        // Only the first matching item is loaded; if no item matches, nothing is loaded and the
        // WebView stays blank.
        for (CustomDrawerItem item: Repository.getmNavigationMenuItemsCurrentProject()) {
            if (item.getNameController().equals("aboutUsViewController")) {
                webView.loadUrl(item.getParams());
                break;
            }
        }

        setColors();

        return root;
    }

    private void setColors() {
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(getContext()));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
    }
}

/*
 * Subclass of WebViewClient that adds nothing and keeps all default behaviour.
 */
package ru.dalnedor.otf.core.model;

import android.webkit.WebViewClient;

public class WebViewClientOTF extends WebViewClient {
}

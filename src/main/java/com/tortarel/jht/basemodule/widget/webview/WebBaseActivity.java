package com.tortarel.jht.basemodule.widget.webview;

import com.tortarel.jht.basemodule.old.base.BaseActivity;

/**
 * Base of the screens that show a web page (WebInterface talks to such a screen); everything they
 * share comes from the base screen.
 */
public class WebBaseActivity extends BaseActivity {
}

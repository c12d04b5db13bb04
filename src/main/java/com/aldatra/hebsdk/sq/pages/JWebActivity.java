/*
 * Shows the web page whose address arrives in the "url" extra, loaded with AgentWeb into the
 * layout's parent container and shown with its default progress indicator. The header's back
 * action closes the screen.
 */
package com.aldatra.hebsdk.sq.pages;

import android.view.View;
import android.widget.LinearLayout;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.mobilesdk.commonlib.base.ABaseActivity;
import com.just.agentweb.AgentWeb;

public class JWebActivity extends ABaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.j_activity_web;
    }

    @Override
    protected void initViews() {
        String url = getIntent().getStringExtra("url");

        // The page fills the container.
        AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.j_web_parent), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes this screen and sets no
     * result.
     */
    public void headerLeftClick(View view) {
        finish();
    }
}

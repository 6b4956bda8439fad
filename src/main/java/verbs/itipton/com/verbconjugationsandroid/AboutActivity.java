/*
 * Shows the about and contact screen, whose two underlined buttons open the app's web page or
 * start a support email. onCreate inflates the layout, installs the toolbar as the action bar,
 * registers this activity as the click listener for both buttons and turns on the Up arrow.
 * onClick tells the buttons apart by identity, builds the matching intent and hands it to
 * AppUtils.safeStartActivity. Selecting the Up arrow navigates back to IndexActivity.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.text.HtmlCompat;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields so that onClick can compare the clicked view against them.
     */
    private Button appURLButton, emailLinkButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        setTitle(R.string.menu_contact_label);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        appURLButton = findViewById(R.id.app_url_textbox);
        appURLButton.setOnClickListener(this);
        emailLinkButton = findViewById(R.id.app_url_supportemail);
        emailLinkButton.setOnClickListener(this);

        // Wrapping the resource text in <u> tags and parsing it as HTML gives an underlined
        // Spanned, so the buttons read like links; onClick reuses the same string resources as the
        // real targets.
        Spanned appURL = HtmlCompat.fromHtml(String.format(Locale.US, "<u>%s</u>", getString(R.string.app_url)), HtmlCompat.FROM_HTML_MODE_COMPACT);
        Spanned emailLink = HtmlCompat.fromHtml(String.format(Locale.US, "<u>%s</u>", getString(R.string.support_email)), HtmlCompat.FROM_HTML_MODE_COMPACT);

        appURLButton.setText(appURL);
        emailLinkButton.setText(emailLink);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, IndexActivity.class));
        }
        // Returns true for every item, not only home, so no selection is passed on to the
        // superclass.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(appURLButton)) {
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(getString(R.string.app_url)));
            AppUtils.safeStartActivity(this, browser);
        } else if (view.equals(emailLinkButton)) {
            // These values fill the four %s slots of the body in order; the last one is version
            // name and code, so 3.10.1 and 137 become "3.10.1 (137)".
            Object[] placeholders = {
                    getString(R.string.app_name),
                    String.format(Locale.US, "%s %s", Build.MANUFACTURER, Build.MODEL),
                    String.valueOf(Build.VERSION.SDK_INT),
                    String.format(Locale.US, "%s (%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
            };
            // The leading breaks and dashed rule leave blank space above the device details for
            // the user's own message.
            String emailBody = String.format(Locale.US, "<br /><br /><br />------------------<br />App: %s<br />Device: %s<br />Android: %s<br />App: %s", placeholders);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // Legacy-mode parsing turns each <br /> into a line break, and the resulting Spanned
            // is sent as the text extra alongside the text/html type.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, HtmlCompat.fromHtml(emailBody, HtmlCompat.FROM_HTML_MODE_LEGACY));

            AppUtils.safeStartActivity(this, emailIntent);
        }
    }
}

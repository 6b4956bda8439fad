/*
 * Hosts one verb's conjugation screen. onCreate reads the verb id, list position, two title
 * strings and favourite flag from the launching Intent, then puts the two title strings into the
 * toolbar title. On layouts flagged for two landscape panes it forwards the same extras to
 * IndexActivity and goes up to it at once. Otherwise the menu actions are passed on to the
 * ConjugationsFragment found in R.id.conjugations, which does the export and playback work. The
 * example-sentence dialog is built from that fragment's current conjugation type and the stored
 * verb id.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.ExampleSentencesListFragment;

public class ConjugationsActivity extends BaseActivity {
  /**
   * A value of -1 means no selection. onCreate overwrites both fields from the Intent, and a
   * missing extra also yields -1.
   */
  private Long currentVerbId = -1L;
  private Integer currentVerbPosition = -1;
  private String currentVerbTitleLanguage;
  private String currentVerbTitleLocalised;
  private boolean currentVerbIsFavourite = false;
  private MenuItem shareItem;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_conjugations);

    final MaterialToolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // On a fresh instance the title language is still null, so the extras are always read here.
    // The string keys must match the ones put into upIntent below and those set by whichever
    // caller starts this activity.
    if (currentVerbId == null || currentVerbTitleLanguage == null) {
      currentVerbId = getIntent().getLongExtra(Constants.SELECTED_VERB_ID_KEY, -1L);
      currentVerbPosition = getIntent().getIntExtra(Constants.SELECTED_VERB_POSITION_KEY, -1);
      currentVerbTitleLanguage = getIntent().getStringExtra("selectedVerbLanguage");
      currentVerbTitleLocalised = getIntent().getStringExtra("selectedVerbLocalised");
      currentVerbIsFavourite = getIntent().getBooleanExtra("selectedVerbIsFavourite", false);
    }

    // Show the Up button in the action bar.
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The two title strings fill the format arguments of verb_conjugation_title. If an extra was
      // absent, the value passed is null.
      actionBar.setTitle(getString(R.string.verb_conjugation_title, currentVerbTitleLanguage, currentVerbTitleLocalised));
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    if (getResources().getBoolean(R.bool.has_two_panes_landscape)) {
      // Two-pane layouts show the conjugations inside IndexActivity, so hand the selected verb over there.
      final Intent upIntent = new Intent(this, IndexActivity.class);
      upIntent.putExtra(Constants.SELECTED_VERB_ID_KEY, currentVerbId);
      upIntent.putExtra(Constants.SELECTED_VERB_POSITION_KEY, currentVerbPosition);
      upIntent.putExtra("selectedVerbLanguage", currentVerbTitleLanguage);
      upIntent.putExtra("selectedVerbLocalised", currentVerbTitleLocalised);
      upIntent.putExtra("selectedVerbIsFavourite", currentVerbIsFavourite);

      // navigateUpTo finishes this activity as it goes up, so on two-pane devices this screen only
      // relays the selection to IndexActivity.
      NavUtils.navigateUpTo(this, upIntent);
    } else {
      // Single-pane case: the menu is rebuilt so onCreateOptionsMenu runs and the share item is
      // hidden.
      invalidateOptionsMenu();
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    // Keeps the saved state from being empty.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    super.onCreateOptionsMenu(menu);
    final MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.conjugation_menu, menu);
    // The share item is hidden each time the menu is built.
    shareItem = menu.findItem(R.id.menu_item_share);
    shareItem.setVisible(false);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Up from the toolbar returns to IndexActivity without any verb extras, unlike the two-pane
    // hand-over in onCreate.
    if (item.getItemId() == android.R.id.home) {
      NavUtils.navigateUpTo(this, new Intent(this, IndexActivity.class));
    }
    else if (item.getItemId() == R.id.menu_email) {
      emailVerb();
    }
    else if (item.getItemId() == R.id.menu_sms) {
      sendSMS();
    }
    else if (item.getItemId() == R.id.menu_copy) {
      copyVerbToClipboard();
    }
    else if (item.getItemId() == R.id.menu_listen) {
      listenToInfinitive();
    }
    else if (item.getItemId() == R.id.menu_example_sentences)
    {
      displayExampleSentences();
    }
    // Every branch, handled or not, falls through to the superclass, and its result is what gets
    // returned.
    return super.onOptionsItemSelected(item);
  }

  public void emailVerb()
  {
    // Each relay method looks up the fragment again by container id and does nothing when none is
    // found.
    final ConjugationsFragment fragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
    if (fragment != null) {
      fragment.sendEmail();
    }
  }

  public void sendSMS()
  {
    final ConjugationsFragment fragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
    if (fragment != null) {
      fragment.sendSms();
    }
  }

  public void copyVerbToClipboard()
  {
    final ConjugationsFragment fragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
    if (fragment != null) {
      fragment.copyVerbToClipboard();
    }
  }
  
  public void listenToInfinitive()
  {
    final ConjugationsFragment fragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
    if (fragment != null) {
      fragment.listenToInfinitive();
    }
  }

  public void displayExampleSentences()
  {
    final ConjugationsFragment fragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
    if(fragment == null){
      return;
    }
    // The dialog shows sentences for whichever conjugation type the fragment is showing now,
    // paired with this activity's verb id.
    final ConjugationsFragment.ConjugationType conjugationType = fragment.getCurrentConjugationType();

    final FragmentManager fm = getSupportFragmentManager();
    final ExampleSentencesListFragment dialog = ExampleSentencesListFragment.newInstance(currentVerbId, conjugationType);
    dialog.show(fm, "ExampleSentencesListFragment");
  }
  
  @Override
  public boolean onKeyDown (int keyCode, KeyEvent event)
  {
    // On devices whose Build.BRAND matches this string, the menu key press is consumed on key
    // down.
    if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
      return true;
    }
     return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp (int keyCode, KeyEvent event)
  {
    // On those devices the menu key opens the options menu on key up instead. Other devices and
    // other keys keep the default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
        openOptionsMenu();
        return true;
    }
    return super.onKeyUp(keyCode, event);
  }
}

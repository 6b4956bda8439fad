/*
 * Shows a list of related verb-conjugation apps, each with icon, name and free or paid label, and
 * opens a store listing when a row is tapped, with a banner ad below when allowed. onCreate fills
 * the shared list and binds it through AppsArrayAdapter. It builds the banner only when
 * AppUtils.shouldShowAds allows it; otherwise adView stays null and each lifecycle method skips ad
 * work. The ad listener records success in isAdLoaded, and onResume reads that flag to decide
 * whether to request an ad, so a failed load is retried on the next resume.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import verbs.itipton.com.verbconjugationsandroid.utils.AgeSignalsManager;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

@SuppressWarnings({"ConstantConditions", "SameParameterValue", "unused", "WeakerAccess", "RedundantSuppression", "deprecation"})
public class MoreAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  private AdView adView;
  // Row data shared by the adapter and the click handler; each map holds name, price, icon,
  // package and key entries, and ListView positions index straight into it.
  private final List<Map<String, Object>> list = new ArrayList<>();
  // Written only by the ad listener callbacks; stays false until a load succeeds.
  private boolean isAdLoaded = false;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_moreapps);

    setTitle(R.string.menu_moreapps);
    setSupportActionBar(findViewById(R.id.toolbar));

    final var actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // The list is filled before the adapter is built over it, so the first layout already shows
    // every entry.
    populateAppList();
    final var adapter = new AppsArrayAdapter(this, list);
    final var appsListView = (ListView) findViewById(android.R.id.list);
    appsListView.setAdapter(adapter);
    // Shown in place of the list when the adapter has no rows.
    appsListView.setEmptyView(findViewById(android.R.id.empty));
    appsListView.setOnItemClickListener(this);

    final var adContainerView = (FrameLayout) findViewById(R.id.ad_view_container);

    if (!AppUtils.shouldShowAds(this)) {
      // Collapsing the container leaves no blank space for the banner when ads are off.
      adContainerView.setVisibility(View.GONE);
      return;
    }
    adContainerView.setVisibility(View.VISIBLE);

    // Create an ad.
    adView = new AdView(this);
    adView.setAdSize(AppUtils.getAdSize(this));
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(final LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        isAdLoaded = false;
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        isAdLoaded = true;
      }
    });

    // While a debugger is attached a fixed unit id is used instead of the one from resources.
    if (Debug.isDebuggerConnected()) {
      adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
    } else {
      adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
    }
    // Add the AdView to the view hierarchy.
    adContainerView.addView(adView);
  }

  @Override
  public void onPause() {
    // Pauses the banner before the superclass pause.
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  /**
   * Called when returning to the activity.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      // onCreate makes no request, so the first resume issues it, and later resumes issue one
      // again only while no load has succeeded. The request builder comes from
      // AgeSignalsManager.configureAdRequestForAge.
      if (!isAdLoaded) {
        final var builder = AgeSignalsManager.configureAdRequestForAge(this);
        final var adRequest = builder.build();
        adView.loadAd(adRequest);
      }
      adView.resume();
    }
  }

  @Override
  public void onDestroy() {
    // The banner is torn down before super.onDestroy, mirroring the order in onPause.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    // Rows without a package key do nothing. The URI scheme depends on AppUtils.isAmazon; if no
    // installed app can handle it, the http store details page for the same package id replaces
    // it. The launch itself goes through AppUtils.safeStartActivity.
    final var map = list.get(position);
    if (!map.containsKey("package")) return;
    final var packageName = (String) map.get("package");
    final var intent = new Intent(Intent.ACTION_VIEW);

    if (AppUtils.isAmazon(this)) {
      intent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
    } else {
      intent.setData(Uri.parse("market://details?id=" + packageName));
    }

    if (!AppUtils.isIntentAvailable(this, intent)) {
      intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
    }

    AppUtils.safeStartActivity(this, intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up navigation always targets IndexActivity, and every item, including unhandled ones, is
    // reported as consumed by returning true.
    if (item.getItemId() == android.R.id.home) {
      final var upIntent = new Intent(this, IndexActivity.class);
      NavUtils.navigateUpTo(this, upIntent);
    }
    return true;
  }

  // Appends twelve fixed entries, a free and a paid app for each of six languages. It then removes
  // the one whose package equals this app's own, so the running app never lists itself. Each call
  // appends again, since the list is not cleared here.
  protected void populateAppList() {

    var app = new HashMap<String, Object>();

    app.put("name", getString(R.string.app_english));
    app.put("price", getString(R.string.app_free));
    // Icons are stored as Integer resource ids, which is the type getView checks before setting
    // the image.
    app.put("icon", R.mipmap.app_icon_en);
    app.put("package", "com.itipton.englishverbs");
    app.put("key", "english");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_english_pro));
    app.put("price", getString(R.string.app_paid));
    app.put("icon", R.mipmap.app_icon_en);
    app.put("package", "com.itipton.englishverbs.pro");
    app.put("key", "english_pro");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_french));
    app.put("price", getString(R.string.app_free));
    app.put("icon", R.mipmap.app_icon_fr);
    app.put("package", "com.itipton.frenchverbs");
    app.put("key", "french");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_french_pro));
    app.put("price", getString(R.string.app_paid));
    app.put("icon", R.mipmap.app_icon_fr);
    app.put("package", "com.itipton.frenchverbs.pro");
    app.put("key", "french_pro");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_german));
    app.put("price", getString(R.string.app_free));
    app.put("icon", R.mipmap.app_icon_de);
    app.put("package", "com.itipton.germanverbs");
    app.put("key", "german");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_german_pro));
    app.put("price", getString(R.string.app_paid));
    app.put("icon", R.mipmap.app_icon_de);
    app.put("package", "com.itipton.germanverbs.pro");
    app.put("key", "german_pro");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_italian));
    app.put("price", getString(R.string.app_free));
    app.put("icon", R.mipmap.app_icon_it);
    app.put("package", "com.itipton.italianverbs");
    app.put("key", "italian");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_italian_pro));
    app.put("price", getString(R.string.app_paid));
    app.put("icon", R.mipmap.app_icon_it);
    app.put("package", "com.itipton.italianverbs.pro");
    app.put("key", "italian_pro");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_portuguese));
    app.put("price", getString(R.string.app_free));
    app.put("icon", R.mipmap.app_icon_pt);
    app.put("package", "com.itipton.portugueseverbs");
    app.put("key", "portuguese");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_portuguese_pro));
    app.put("price", getString(R.string.app_paid));
    app.put("icon", R.mipmap.app_icon_pt);
    app.put("package", "com.itipton.portugueseverbs.pro");
    app.put("key", "portuguese_pro");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_spanish));
    app.put("price", getString(R.string.app_free));
    app.put("icon", R.mipmap.app_icon_es);
    app.put("package", "com.itipton.spanishverbs");
    app.put("key", "spanish");
    list.add(app);

    app = new HashMap<>();
    app.put("name", getString(R.string.app_spanish_pro));
    app.put("price", getString(R.string.app_paid));
    app.put("icon", R.mipmap.app_icon_es);
    app.put("package", "com.itipton.spanishverbs.pro");
    app.put("key", "spanish_pro");
    list.add(app);

    final var packageName = getPackageName();
    list.removeIf(entry -> packageName.equals(entry.get("package")));
  }

  // Binds each map to the list-item layout, reusing recycled row views and their cached
  // ViewHolder.
  private static class AppsArrayAdapter extends ArrayAdapter<Map<String, Object>> {

    private AppsArrayAdapter(Context context, List<Map<String, Object>> list) {
      super(context, R.layout.moreapps_list_item, list);
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
      final var inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final ViewHolder holder;
      // A fresh row is inflated, its three child views are looked up once, and the holder is
      // stored as the tag. A recycled row reuses that holder, so every row coming back here must
      // have been created by this branch.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.moreapps_list_item, parent, false);

        holder.iconView = convertView.findViewById(R.id.app_icon);
        holder.titleView = convertView.findViewById(R.id.app_title);
        holder.priceView = convertView.findViewById(R.id.app_price);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final var item = getItem(position);
      if (item != null) {
        final var iconResId = item.get("icon");
        // The icon is set only when the entry's icon value is an Integer resource id; name and
        // price are cast to String and shown as they are.
        if (iconResId instanceof Integer) {
          holder.iconView.setImageResource((Integer) iconResId);
        }
        holder.titleView.setText((String) item.get("name"));
        holder.priceView.setText((String) item.get("price"));
      }
      return convertView;
    }
  }

  // Caches the three child views of one row so repeated binding skips findViewById.
  private static class ViewHolder {
    private ImageView iconView;
    private TextView titleView;
    private TextView priceView;
  }
}

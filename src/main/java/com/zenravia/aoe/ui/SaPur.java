/*
 * Runs a purchase screen with three options, lifetime, yearly and monthly, shown as radio rows,
 * and passes the chosen one to the app-wide BillingManager. selectedPeriod holds the choice as 3,
 * 1 or 0. launchBillingFlow turns it into product parameters: the lifetime product for 3, or the
 * offer at that index in the subscription's offer list otherwise. Prices are copied from
 * BillingManager fields on resume, and again when a "PREMIUM_SETTINGS_CHANGED" preference change
 * posts message 201 to the main-thread handler; message 202 closes the screen. The preference
 * listener is registered in onResume and removed in onPause.
 */
package com.zenravia.aoe.ui;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.zenravia.aoe.R;
import com.zenravia.aoe.app.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

import androidx.appcompat.app.AppCompatActivity;
import billing.BillingManager;
import insets.InsetsListener;
import window.WindowUtils;
import androidx.core.view.ViewCompat;
import viewcompat.ViewTagMap;

public class SaPur extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, Handler.Callback, SharedPreferences.OnSharedPreferenceChangeListener {
	public static final int							DEFAULT_STATE			= 0;
	/**
	 * Bound to the main looper, so messages posted from onSharedPreferenceChanged are handled on
	 * the UI thread, where the price views can be changed.
	 */
	public final Handler							handler				= new Handler(Looper.getMainLooper(), this);
	public LinearLayout								lifeLayout;
	public LinearLayout								yearLayout;
	public LinearLayout								monthLayout;
	public RadioButton								lifeButton;
	public RadioButton								yearButton;
	public RadioButton								monthButton;
	public TextView									lifePrice;
	public TextView									yearPrice;
	public TextView									yearPeriodPrice;
	public TextView									monthPrice;
	public TextView									fullPrice;
	public TextView									tryFreeView;
	/**
	 * 3 means lifetime, 1 yearly and 0 monthly; 1 and 0 are also used directly as indexes into the
	 * subscription offer list.
	 */
	public int										selectedPeriod			= 3;
	public VideoView								videoView;
	public BillingManager								billingManager;

	/**
	 * Static and handed the activity explicitly. It reads only the shared BillingManager's cached
	 * products and never blocks waiting for them.
	 */
	public static void launchBillingFlow(final SaPur activity, final int period) {
		final BillingManager billingManager = activity.billingManager;
		final ProductDetails lifetime = billingManager.lifetimeProduct;
		final ProductDetails subscription = billingManager.premiumProduct;
		// If the product this choice needs has not been loaded, it asks for product details again
		// and tells the user to retry instead of launching.
		if (period == 3 && lifetime == null) {
			billingManager.queryProductDetails();
			final String string = "No Items available, please try again.";
			final Toast toast = Toast.makeText(activity, string, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (period != 3 && subscription == null) {
			billingManager.queryProductDetails();
			final String string = "No Items available, please try again.";
			final Toast toast = Toast.makeText(activity, string, Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		final ArrayList<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
		if (period == 3) {
			final BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
			builder.setProductDetails(lifetime);
			paramsList.add(builder.build());
		}
		else {
			final List<ProductDetails.SubscriptionOfferDetails> offers = subscription.getSubscriptionOfferDetails();
			try {
				final BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
				builder.setProductDetails(subscription);
				// The period is the offer index, so yearly (1) takes offers.get(1) and monthly (0)
				// takes offers.get(0).
				final String offerToken = offers.get(period).getOfferToken();
				if (TextUtils.isEmpty(offerToken)) {
					throw new IllegalArgumentException("offerToken can not be empty");
				}
				builder.setOfferToken(offerToken);
				paramsList.add(builder.build());
			}
			catch (final IndexOutOfBoundsException e) {
				final BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
				builder.setProductDetails(subscription);
				final String offerToken = offers.get(0).getOfferToken();
				if (TextUtils.isEmpty(offerToken)) {
					return;
				}
				builder.setOfferToken(offerToken);
				paramsList.add(builder.build());
			}
		}

		final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();

		// A CancellationException from the launch ends the method with no message to the user.
		try {
			final int responseCode = activity.billingManager.billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
		}
		catch (final CancellationException ignored) {}
	}
	/**
	 * Must run after setContentView, because it looks up views. It stores the price views and
	 * radio buttons in fields that onResume, handleMessage and onCheckedChanged later read.
	 */
	private void _bindViews() {
		videoView = findViewById(R.id.cat_lite_i);
		videoView.setOnPreparedListener(new VideoPreparedListener(this, 0));
		lifeLayout = findViewById(R.id.layout_life);
		tryFreeView = findViewById(R.id.tryfree);
		yearLayout = findViewById(R.id.layout_year);
		monthLayout = findViewById(R.id.layout_month);
		final LinearLayout savingProgress = findViewById(R.id.saving_progress);
		final Button cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(new PurchaseClickListener(this, 0));
		// With the "intro" extra, the try-free link is made visible with underlined text. Without
		// it, the link keeps its layout visibility and gets a listener created with a different
		// int, 2 instead of 1.
		if (getIntent().hasExtra("intro")) {
			tryFreeView.setVisibility(View.VISIBLE);
			tryFreeView.setOnClickListener(new PurchaseClickListener(this, 1));
			final SpannableString text = new SpannableString(getString(R.string.tryfree));
			text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			tryFreeView.setText(text);
		}
		else {
			tryFreeView.setOnClickListener(new PurchaseClickListener(this, 2));
		}
		final RelativeLayout mainLayout = findViewById(R.id.main_container);
		final TextView yearPeriod = findViewById(R.id.price_year_period);
		yearPeriodPrice = yearPeriod;
		final TextView periodText = findViewById(R.id.price_period);
		monthPrice = periodText;
		final TextView fullText = findViewById(R.id.price_full);
		fullPrice = fullText;
		final TextView yearText = findViewById(R.id.price_year);
		yearPrice = yearText;
		final TextView ledPrice = findViewById(R.id.price_led);
		final TextView lifePrice = findViewById(R.id.price_life);
		this.lifePrice = lifePrice;
		final RadioButton buttonLife = findViewById(R.id.button_life);
		lifeButton = buttonLife;
		final RadioButton buttonYear = findViewById(R.id.button_year);
		yearButton = buttonYear;
		final RadioButton buttonMonth = findViewById(R.id.button_month);
		monthButton = buttonMonth;
		final Button purchase = findViewById(R.id.purchase);
		final CompoundButton.OnCheckedChangeListener checkListener = this;
		// All three radios share this activity as listener, which unchecks the other two; that
		// makes them behave as one group even though they sit in separate layouts.
		buttonLife.setOnCheckedChangeListener(checkListener);
		buttonYear.setOnCheckedChangeListener(checkListener);
		buttonMonth.setOnCheckedChangeListener(checkListener);
		final View buyLed = findViewById(R.id.buy_led);
		buyLed.setVisibility(View.GONE);
		// The purchase button and the three option rows each get a PurchaseClickListener created
		// with its own int.
		purchase.setOnClickListener(new PurchaseClickListener(this, 3));
		lifeLayout.setOnClickListener(new PurchaseClickListener(this, 4));
		yearLayout.setOnClickListener(new PurchaseClickListener(this, 5));
		monthLayout.setOnClickListener(new PurchaseClickListener(this, 6));
	}
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(getWindow());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.sa_pur);

		final RelativeLayout mainContainer = findViewById(R.id.main_container);
		WeakHashMap viewMap = ViewTagMap.map;
		ViewCompat.setOnApplyWindowInsetsListener(mainContainer, new InsetsListener(15));

		// Uses the application's single BillingManager, so loaded product details and prices
		// outlive this screen.
		billingManager = AppController.instance.billingManager;
		// Starts on lifetime; until another radio is checked, the purchase targets the lifetime
		// product.
		selectedPeriod = 3;
		_bindViews();
	}
	@Override
	public final boolean handleMessage(final Message msg) {
		// 202 (purchase acknowledged) closes the screen with RESULT_OK for a caller waiting on a
		// result; 201 copies the current prices into the five price views. Any other code is
		// ignored but still reported as handled.
		if (msg.what == 202) {
			this.setResult(RESULT_OK);
			this.finish();
		}
		else if (msg.what == 201) {
			fullPrice.setText(billingManager.firstPrice);
			monthPrice.setText(billingManager.firstPeriod);
			yearPrice.setText(billingManager.secondPrice);
			yearPeriodPrice.setText(billingManager.secondPeriod);
			lifePrice.setText(billingManager.lifetimePrice);
		}
		return true;
	}
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Unchecked events are ignored. The setChecked(false) calls below come back into this
		// method with isChecked false and stop there, so they cannot loop.
		if (isChecked) {
			if (buttonView.getId() == R.id.button_life) {
				selectedPeriod = 3;
				lifeLayout.setBackground(getDrawable(R.drawable.border_enabled));
				yearLayout.setBackground(getDrawable(R.drawable.border_disabled));
				monthLayout.setBackground(getDrawable(R.drawable.border_disabled));
				yearButton.setChecked(false);
				monthButton.setChecked(false);
			}
			else if (buttonView.getId() == R.id.button_year) {
				selectedPeriod = 1;
				lifeLayout.setBackground(getDrawable(R.drawable.border_disabled));
				yearLayout.setBackground(getDrawable(R.drawable.border_enabled));
				monthLayout.setBackground(getDrawable(R.drawable.border_disabled));
				lifeButton.setChecked(false);
				monthButton.setChecked(false);
			}
			else if (buttonView.getId() == R.id.button_month) {
				selectedPeriod = 0;
				lifeLayout.setBackground(getDrawable(R.drawable.border_disabled));
				yearLayout.setBackground(getDrawable(R.drawable.border_disabled));
				monthLayout.setBackground(getDrawable(R.drawable.border_enabled));
				yearButton.setChecked(false);
				lifeButton.setChecked(false);
			}
		}
	}
	@Override
	public final void onPause() {
		// Pairs with the registration in onResume, so price updates only arrive while the screen
		// is in front.
		getApplicationContext().getSharedPreferences("settingsPref", 0).unregisterOnSharedPreferenceChangeListener(this);
		try {
			// Stops and clears the video source; onResume sets it again. Any exception from the
			// view is ignored.
			videoView.pause();
			videoView.setVideoURI(null);
		}
		catch (final Exception ignored) {}
		super.onPause();
	}
	@Override
	public final void onResume() {
		super.onResume();
		// Starts a fresh query and at once shows the prices already cached. Newer values arrive
		// only when the preference listener registered below posts message 201.
		billingManager.queryProductDetails();
		fullPrice.setText(billingManager.firstPrice);
		monthPrice.setText(billingManager.firstPeriod);
		yearPrice.setText(billingManager.secondPrice);
		yearPeriodPrice.setText(billingManager.secondPeriod);
		lifePrice.setText(billingManager.lifetimePrice);
		try {
			// The video is set again on every resume because onPause clears it. AUDIOFOCUS_NONE
			// lets it play without taking audio focus from other apps.
			final Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131886105");
			videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
			videoView.setVideoURI(uri);
		}
		catch (final Exception ignored) {}
		getApplicationContext().getSharedPreferences("settingsPref", 0).registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// The int stored under PREMIUM_SETTINGS_CHANGED_KEY becomes the message code; it defaults
		// to 201, refresh prices, when that key is absent.
		if ("PREMIUM_SETTINGS_CHANGED".equals(key)) {
			final int extra = sharedPreferences.getInt("PREMIUM_SETTINGS_CHANGED_KEY", 201);
			handler.sendEmptyMessage(extra);
		}
	}
}

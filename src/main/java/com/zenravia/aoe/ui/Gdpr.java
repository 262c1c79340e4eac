/*
 * Shows a single dialog-style screen whose text and buttons depend on which intent extra is
 * present. The extras are checked in the order accessibility, rate, notification, permission, and
 * a data-access declaration is shown when none of them is present. onCreate fills the shared
 * ads_dialog layout for the chosen case and records it in dialogType. It then wires the buttons to
 * DialogClickListener or PermissionClickListener with a case code. onResume later uses dialogType
 * or the notification extra to finish the activity once the matching access is granted, so coming
 * back from system settings closes the dialog.
 */
package com.zenravia.aoe.ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

public class Gdpr extends AppCompatActivity {
   public static final int FLAG_NONE;

   static {
      FLAG_NONE = 0;
   }

   /**
    * Loaded from the MMKV keys askedPermissionPHONE and askedPermissionNOTIFICATION, and only in
    * the permission case; otherwise both stay false.
    */
   public boolean askedPhonePermission;
   public boolean askedNotificationPermission;
   /**
    * Reset to -1 each time the rating case is built.
    */
   public int selectedRating;
   /**
    * When true, each onResume calls Tracker.update(); onResume never clears the flag, so the call
    * repeats on every resume.
    */
   public boolean needsRefresh;
   /**
    * Case code set by onCreate: 0 phone permission, 1 notification permission, 2 accessibility, 5
    * notification access, 6 rating, 7 data declaration; onResume reads the codes 0, 1 and 2.
    */
   public int dialogType;
   /**
    * Default MMKV store, obtained when the activity object is constructed; read only for the two
    * asked-permission flags.
    */
   public final MMKV settings = MMKV.defaultMMKV();

   public Gdpr() {
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      window.WindowUtils.setupWindow(this.getWindow());
      // 768 is 0x100 | 0x200, the window flags FLAG_LAYOUT_IN_SCREEN and FLAG_LAYOUT_NO_LIMITS,
      // which let the dialog layout extend under the system bars.
      this.getWindow().addFlags(768);
      this.setContentView(R.layout.ads_dialog);
      RelativeLayout rootLayout = (RelativeLayout)this.findViewById(R.id.container);
      insets.InsetsListener insetsListener = new insets.InsetsListener(19);
      WeakHashMap viewMap = viewcompat.ViewTagMap.tags;
      androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootLayout, insetsListener);
      // Only the first extra found in this chain decides the case; an intent carrying both
      // accessibility and rate, for example, gets the accessibility dialog.
      if(this.getIntent().hasExtra("accessibility")) {
         this.dialogType = 2;
         this.getIntent().getStringExtra("msg");
         String contentStr = this.getIntent().getStringExtra("content");
         String appName = this.getString(R.string.app_name);
         TextView dialogMainText2 = (TextView)this.findViewById(R.id.flatDialogContent2);
         TextView dialogMainText = (TextView)this.findViewById(R.id.flatDialogContent);
         dialogMainText2.setText(this.getString(R.string.accessibilityserviceapi));
         dialogMainText.setText(this.getString(R.string.acccess_feature_used) + "\n\n" + contentStr);
         TextView bootCamp = (TextView)this.findViewById(R.id.bootcamp);

         // Any exception from the resource lookup or the path building leaves the bootcamp view as
         // the layout defines it, since the visibility is set only after the split succeeds.
         try {
            // settings path without its last step, followed by the app name
            String[] innerPermissions = this.getString(R.string.notifications_ticker_grant).split("->");
            // For a resource "A->B->C", split gives three parts, limit(2) keeps "A" and "B", and
            // the join yields "A -> B". A string without "->" gives one part and limit(0), so the
            // path is empty.
            String path = Arrays.stream(innerPermissions).limit((long)(innerPermissions.length - 1)).collect(Collectors.joining(" -> "));
            bootCamp.setVisibility(View.VISIBLE);
            if(appName != null) {
               bootCamp.setText(path + " -> " + appName + " \n " + this.getString(R.string.accessishortcut));
            } else {
               bootCamp.setText(path);
            }
         } catch (Exception ignored) {
         }

         Button notNow = (Button)this.findViewById(R.id.not_now);
         notNow.setVisibility(View.VISIBLE);
         // Case codes 1 (not now) and 2 (agree) tell the shared click listener which accessibility
         // button was pressed.
         notNow.setOnClickListener(new DialogClickListener(this, 1));
         Button agree = (Button)this.findViewById(R.id.ok);
         agree.setText(this.getString(R.string.agree));
         agree.setOnClickListener(new DialogClickListener(this, 2));
      } else {
         if(this.getIntent().hasExtra("rate")) {
            this.dialogType = 6;
            TextView dialogMainText2 = (TextView)this.findViewById(R.id.flatDialogContent2);
            TextView dialogMainText = (TextView)this.findViewById(R.id.flatDialogContent);
            Button dismiss = (Button)this.findViewById(R.id.not_now);
            dialogMainText2.setText(this.getString(R.string.donaterate));
            dialogMainText.setText(this.getString(R.string.encourageme));
            dismiss.setVisibility(View.VISIBLE);
            LinearLayout innerLayout = (LinearLayout)this.findViewById(R.id.innerlayout);
            int margin = this.getResources().getDimensionPixelOffset(R.dimen.main_margin);
            Button ok = (Button)this.findViewById(R.id.ok);
            // The ContextThemeWrapper applies the RatingBar style to the view created in code.
            // With five stars and a step of 1.0, a rating can only be a whole number.
            RatingBar star = new RatingBar(new ContextThemeWrapper(this, R.style.RatingBar));
            star.setPadding(0, margin, 0, margin);
            star.setNumStars(5);
            star.setStepSize(1.0F);
            star.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            innerLayout.addView(star);
            TextView selectedContent = new TextView(this);
            selectedContent.setLines(1);
            selectedContent.setTextSize(16.0F);
            selectedContent.setCompoundDrawablePadding(15);
            selectedContent.setPadding(0, 10, 0, 10);
            selectedContent.setTextColor(this.getColor(R.color.yellowDark));
            selectedContent.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            innerLayout.addView(selectedContent);
            EditText review = new EditText(this);
            review.setLines(2);
            review.setPadding(margin, margin, margin, margin);
            review.setHint("Review (optional)");
            review.setHintTextColor(this.getColor(R.color.secondary_text));
            review.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
            // The review field starts hidden; it is passed to the rating listener together with
            // selectedContent.
            review.setVisibility(View.GONE);
            innerLayout.addView(review);
            this.selectedRating = -1;
            star.setOnRatingBarChangeListener(new RatingChangeListener(this, selectedContent, review));
            ok.setOnClickListener(new DialogClickListener(this, 6));
            dismiss.setOnClickListener(new DialogClickListener(this, 7));
         } else {
            if(this.getIntent().hasExtra("notification")) {
               this.dialogType = 5;
               TextView dialogMainText2 = (TextView)this.findViewById(R.id.flatDialogContent2);
               TextView dialogMainText = (TextView)this.findViewById(R.id.flatDialogContent);
               Button dismiss = (Button)this.findViewById(R.id.not_now);
               Button ok = (Button)this.findViewById(R.id.ok);
               dismiss.setVisibility(View.VISIBLE);
               dialogMainText2.setText(this.getString(R.string.admin_noty));
               dialogMainText.setText(this.getString(R.string.give_admin_noty));
               ok.setText(this.getString(R.string.enable));
               dismiss.setText(this.getString(R.string.cancel));
               dismiss.setOnClickListener(new DialogClickListener(this, 3));
               ok.setOnClickListener(new DialogClickListener(this, 4));
            } else {
               if(this.getIntent().hasExtra("permission")) {
                  this.dialogType = 0;
                  // Only the value "noti" selects the notification-permission case; any other
                  // value keeps type 0, the phone case.
                  if(this.getIntent().getStringExtra("permission").equals("noti")) {
                     this.dialogType = 1;
                  }

                  int permission = this.dialogType;
                  MMKV settings = this.settings;
                  this.askedPhonePermission = settings.getBoolean("askedPermissionPHONE", false);
                  this.askedNotificationPermission = settings.getBoolean("askedPermissionNOTIFICATION", false);
                  TextView dialogMainText2 = (TextView)this.findViewById(R.id.flatDialogContent2);
                  TextView dialogMainText = (TextView)this.findViewById(R.id.flatDialogContent);
                  Button notNow = (Button)this.findViewById(R.id.not_now);
                  Button enable = (Button)this.findViewById(R.id.ok);
                  notNow.setVisibility(View.VISIBLE);
                  if(permission == 0) {
                     dialogMainText2.setText(this.getString(R.string.grant_phone));
                     dialogMainText.setText(this.getString(R.string.calls_lighting) + " " + this.getString(R.string.run_calls));
                  } else {
                     dialogMainText2.setText(this.getString(R.string.grant_noti));
                     dialogMainText.setText(this.getString(R.string.grant_noti_des));
                  }

                  enable.setText(this.getString(R.string.enable));
                  notNow.setText(this.getString(R.string.notnow));
                  notNow.setOnClickListener(new DialogClickListener(this, 5));
                  // The enable button gets the permission type itself (0 or 1) rather than a
                  // dialog code, so its listener can tell the phone and notification cases apart.
                  enable.setOnClickListener(new PermissionClickListener(this, permission));
                  // Returning here keeps the data-declaration code below from overwriting the
                  // dialog just built; the other cases skip that code through their else branches.
                  return;
               }

               // Fallback case when no recognised extra is present: a read-only data-access
               // declaration with a single OK button.
               this.dialogType = 7;
               TextView dialogMainText2 = (TextView)this.findViewById(R.id.flatDialogContent2);
               TextView dialogMainText = (TextView)this.findViewById(R.id.flatDialogContent);
               Button ok = (Button)this.findViewById(R.id.ok);
               Button notNow = (Button)this.findViewById(R.id.not_now);
               dialogMainText2.setText(this.getString(R.string.data_access_declaration_head));
               // Builds the HTML by hand: green bold headings, each followed by a paragraph, with
               // the datatypes string used under both headings.
               String tabStart = "<br><b style=\"color:green;\">" + this.getString(R.string.data_collect) + ", " + this.getString(R.string.data_share) + ", " + this.getString(R.string.data_store) + ":" + "</b><br><p>" + this.getString(R.string.datatypes) + "</p><br><b style=\"color:green;\">" + this.getString(R.string.data_access) + ":" + "</b><br><p>" + this.getString(R.string.data_access_des) + "</p>" + "<p>" + this.getString(R.string.datatypes) + "</p><br>";
               // Every period in the built text, including those inside the string resources, gets
               // a line break after it. For example, "Name. Email." becomes "Name.<br>
               // Email.<br>".
               tabStart = tabStart.replace(".", ".<br>");
               // FROM_HTML_MODE_COMPACT separates block elements such as the paragraphs with
               // single newlines.
               dialogMainText.setText(Html.fromHtml(tabStart, Html.FROM_HTML_MODE_COMPACT));
               notNow.setVisibility(View.GONE);
               ok.setText(this.getString(R.string.ok));
               ok.setOnClickListener(new DialogClickListener(this, 0));
            }
         }
      }

   }

   @Override
   public final void onResume() {
      super.onResume();
      // The flag is never reset here, so once it is set the update call repeats on every later
      // resume.
      if(this.needsRefresh) {
         this.getApplicationContext();
         v4.EventCenter.getInstance();
         z4.Tracker.update();
      }

      // This check reads the intent extra, not dialogType. The activity closes when the app is in
      // the enabled listener package list, or when the system reports listener access granted for
      // the Nli component.
      if(this.getIntent().hasExtra("notification")) {
         Set enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(this);
         String packageName = this.getPackageName();
         boolean packageEnabled = enabledPackages.contains(packageName);
         ActivityManager activityManager = (ActivityManager)this.getSystemService("activity");
         if(activityManager != null) {
            // scans the running services for the listener; the result is not used
            Iterator<ActivityManager.RunningServiceInfo> iterator = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
            while(iterator.hasNext() && !"com.zenravia.aoe.notifications.Nli".equals(iterator.next().service.getClassName())) {
            }
         }

         NotificationManager notificationManager = (NotificationManager)this.getSystemService("notification");
         ComponentName componentName = new ComponentName("com.zenravia.aoe", "com.zenravia.aoe.notifications.Nli");
         // A null NotificationManager counts as not granted, so only the package-list check can
         // close the dialog in that case.
         boolean listenerGranted = notificationManager != null && notificationManager.isNotificationListenerAccessGranted(componentName);
         if(packageEnabled || listenerGranted) {
            this.finish();
         }
      } else if(this.dialogType == 1) {
         // Below API 33, this notification branch never closes the dialog, whatever the grant
         // state.
         if(Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            this.finish();
         }
      } else if(this.dialogType == 0) {
         // 0 is PERMISSION_GRANTED. Below API 23 this check is skipped and the phone dialog stays
         // open.
         if(Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0) {
            this.finish();
         }
      } else if(this.dialogType == 2) {
         // The secure setting lists enabled services as package/class entries; a null value means
         // none are enabled, and the dialog stays open.
         String enabledServices = Settings.Secure.getString(this.getContentResolver(), "enabled_accessibility_services");
         // The substring test looks for this package's entry, for example
         // "com.zenravia.aoe/com.zenravia.aoe.lock.as", anywhere in that list.
         if(enabledServices != null && enabledServices.contains(this.getPackageName() + "/com.zenravia.aoe.lock.as")) {
            this.finish();
         }
      }

   }
}

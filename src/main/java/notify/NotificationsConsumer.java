/*
 * Receives an array of active StatusBarNotification objects and, by the mode fixed at
 * construction, acts on the Nli service. It can forward each notification to widget updates,
 * signal settings changes with codes 10003 or 10005, publish the top-priority package as JSON,
 * publish the list of current packages, or report each notification. Results leave only through
 * service and SettingsManager calls, never as a return value. A null array never throws, and in
 * most modes it does nothing.
 */
package notify;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import app.init.SettingsManager;
import com.zenravia.aoe.notifications.Nli;
import prefs.PrefsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationsConsumer implements Consumer {

   /**
    * Selects the branch of accept. Values 0 to 5 each have their own handling, and any other value
    * uses the default branch.
    */
   public final int mode;
   public final Nli service;

   public NotificationsConsumer(Nli service, int mode) {
      this.mode = mode;
      this.service = service;
   }

   /**
    * value must be a StatusBarNotification array or null; any other type throws
    * ClassCastException.
    */
   @Override
   public final void accept(Object value) {
      switch(this.mode) {
      case 0: {
         int none = Nli.NONE;
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         if(notifications != null) {
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
               this.service.sendWidgetUpdate(notifications[index]);
            }
         }

         return;
      }
      // Signals 10003 once, as soon as any notification passes the filter. If every notification
      // is filtered, or the array is empty, nothing is signalled.
      case 1: {
         int none = Nli.NONE;
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         if(notifications != null && notifications.length > 0) {
            int length = notifications.length;
            int index = 0;

            while(true) {
               if(index >= length) {
                  return;
               }

               StatusBarNotification notification = notifications[index];
               if(!this.service.isFiltered(notification, false)) {
                  break;
               }

               ++index;
            }

            SettingsManager.getInstance(this.service.getApplicationContext()).setAsChanged(10003);
            return;
         }

         return;
      }
      // Same test as mode 1, but when every entry is filtered (an empty array included) it signals
      // 10005 instead. Example: [filtered, filtered] gives 10005, while [filtered, kept] gives
      // 10003. The list is built only to test whether it is empty.
      case 2: {
         int none = Nli.NONE;
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         if(notifications != null) {
            ArrayList unfiltered = new ArrayList();
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
               StatusBarNotification notification = notifications[index];
               if(!this.service.isFiltered(notification, false)) {
                  unfiltered.add(notification);
               }
            }

            if(!unfiltered.isEmpty()) {
               SettingsManager.getInstance(this.service.getApplicationContext()).setAsChanged(10003);
               return;
            }

            SettingsManager.getInstance(this.service.getApplicationContext()).setAsChanged(10005);
            return;
         }

         return;
      }
      // Collects the distinct enabled packages among unfiltered notifications, in order. Each
      // one's key goes into the service's shared keyPackages map and its title comes from
      // notiTitles. It then sorts by priority and publishes only the first package.
      case 3: {
         HashMap keyPackages = this.service.notiKeyMap;
         ArrayList packages = new ArrayList();
         HashMap titles = new HashMap();
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         if(notifications != null) {
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
               StatusBarNotification notification = notifications[index];
               if(!this.service.isFiltered(notification, true)) {
                  String packageName = notification.getPackageName();
                  // Only the first notification of each package is used, so keys from later
                  // notifications of that package are not recorded.
                  if(this.service.enabledApps.contains(packageName) && !packages.contains(packageName)) {
                     packages.add(packageName);
                     String key = notification.getKey();
                     // A notification without a key is recorded under its package name, so the
                     // key-to-package map still gets an entry.
                     if(key == null) {
                        key = packageName;
                     }

                     keyPackages.put(key, packageName);
                     titles.put(packageName, (String)this.service.notiTitles.get(packageName));
                  }
               }
            }
         }

         if(!packages.isEmpty()) {
            SettingsManager settings = PrefsProvider.getSettings(this.service.getApplicationContext());
            // The mode 0 comparator orders packages by their stored priority, lowest first.
            Collections.sort(packages, new PriorityComparator(0, settings));

            try {
               JSONObject json = new JSONObject();
               json.put("pack", packages.get(0));
               // The key comes from a reverse lookup in keyPackages, which is never cleared here
               // and so can still hold entries from earlier calls.
               json.put("key", "" + Nli.findKeyByValue(keyPackages, (String)packages.get(0)));
               json.put("title", titles.get(packages.get(0)));
               json.put("mixer", "true");
               String payload = json.toString();
               // The payload goes out through three SettingsManager calls. Any exception from
               // building the JSON or from these calls ends the method silently, possibly after
               // some calls have already run.
               SettingsManager.getInstance(this.service.getApplicationContext()).setMaBundleChanged(payload, 10001);
               SettingsManager.getInstance(this.service.getApplicationContext()).setAsBundleChanged(payload, 10002);
               SettingsManager.getInstance(this.service.getApplicationContext()).setAsBundleChanged(payload, 10001);
               return;
            } catch (Exception e) {
               return;
            }
         }

         return;
      }
      // Lists the distinct packages of unfiltered notifications, with no enabledApps check, and
      // publishes them as a JSON array string such as ["a","b"]. Nothing is sent when the list is
      // empty.
      case 4: {
         int none = Nli.NONE;
         ArrayList packages = new ArrayList();
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         if(notifications != null) {
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
               StatusBarNotification notification = notifications[index];
               if(!this.service.isFiltered(notification, true)) {
                  String packageName = notification.getPackageName();
                  if(!packages.contains(packageName)) {
                     packages.add(packageName);
                  }
               }
            }
         }

         if(!packages.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("currentPacks", packages);
            String payload = (new JSONArray(bundle.getStringArrayList("currentPacks"))).toString();
            SettingsManager.getInstance(this.service.getApplicationContext()).setMaBundleChanged(payload, 10002);
            return;
         }

         return;
      }
      // Reports every unfiltered notification except those with two specific ids, which are
      // skipped before the filter is checked.
      case 5: {
         int none = Nli.NONE;
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         if(notifications != null) {
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
               StatusBarNotification notification = notifications[index];
               if(notification.getId() != 999713095 && notification.getId() != 999713) {
                  if(!this.service.isFiltered(notification, true)) {
                     this.service.reportNotification(notification, true);
                  }
               }
            }
         }

         return;
      }
      // Signals 10005 only when the array is non-empty and every notification is filtered. A
      // single unfiltered notification ends the method with no signal.
      default: {
         int none = Nli.NONE;
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         if(notifications != null && notifications.length > 0) {
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
               if(!this.service.isFiltered(notifications[index], true)) {
                  return;
               }
            }

            SettingsManager.getInstance(this.service.getApplicationContext()).setAsChanged(10005);
            return;
         }
      }
      }
   }
}

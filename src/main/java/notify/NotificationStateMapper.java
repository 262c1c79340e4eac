/*
 * Two-stage mapping around the service's mixer state. Mode 0 turns an array of active
 * notifications into a NotificationState holding distinct enabled packages, their titles and
 * key-to-package entries. Any other mode takes such a state, copies it into the service, and then
 * either schedules a handler message or clears pending messages and the mixer collections. The
 * enabled flag lets a single package count as a change and removes the 1000 ms delay.
 */
package notify;

import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import com.zenravia.aoe.notifications.Nli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

public final class NotificationStateMapper implements Function {
   public final int mode;
   public final Nli service;
   public final boolean enabled;

   public NotificationStateMapper(Nli service, boolean enabled, int mode) {
      this.mode = mode;
      this.service = service;
      this.enabled = enabled;
   }

   @Override
   public final Object apply(Object value) {
      int currentMode = this.mode;
      boolean immediate = this.enabled;
      Nli watcher = this.service;
      if(currentMode != 0) {
         NotificationState state = (NotificationState)value;
         int none = Nli.NONE;
         // The service now shares the state's list and map objects, so clearing them below also
         // empties the ones held by the state.
         watcher.mixerPackages = state.packageList;
         watcher.mixerTitles = state.titleMap;
         watcher.notiKeyMap.putAll(state.keyMap);
         if(state.hasChanged) {
            watcher.ensureHandler();

            // Removes pending messages with codes 0 through 100 so only the new message stays
            // queued. Messages with other codes are left alone.
            for(int what = 0; what <= 100; ++what) {
               watcher.handler.removeMessages(what);
            }

            // messageId is 0 or 1, as set by mode 0.
            Message message = watcher.handler.obtainMessage(state.messageId);
            Handler handler = watcher.handler;
            long delay = 1000L;
            if(immediate) {
               delay = 0L;
            }

            handler.sendMessageDelayed(message, delay);
            return Boolean.TRUE;
         }

         for(int what = 0; what <= 100; ++what) {
            watcher.handler.removeMessages(what);
         }

         if(watcher.mixerPackages != null) {
            watcher.mixerPackages.clear();
         }

         if(watcher.mixerTitles != null) {
            watcher.mixerTitles.clear();
         }

         return Boolean.FALSE;
      } else {
         StatusBarNotification[] notifications = (StatusBarNotification[])value;
         int none = Nli.NONE;
         ArrayList packages = new ArrayList();
         HashMap titles = new HashMap();
         HashMap keys = new HashMap();
         if(notifications != null) {
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
               StatusBarNotification notification = notifications[index];
               if(!watcher.isFiltered(notification, true)) {
                  String packageName = notification.getPackageName();
                  if(watcher.enabledApps.contains(packageName) && !packages.contains(packageName)) {
                     packages.add(packageName);
                     titles.put(packageName, (String)watcher.notiTitles.get(packageName));
                     String notificationKey = notification.getKey();
                     String key = packageName;
                     if(notificationKey != null) {
                        key = notificationKey;
                     }

                     keys.put(key, packageName);
                  }
               }
            }
         }

         NotificationState state = new NotificationState();
         state.packageList = packages;
         state.titleMap = titles;
         state.keyMap = keys;
         boolean changed;
         // A state counts as changed with two or more packages, or with one package when enabled
         // is set; zero packages never counts. Example: one package with enabled false gives
         // false.
         if(!packages.isEmpty() && (packages.size() > 1 || immediate)) {
            changed = true;
         } else {
            changed = false;
         }

         state.hasChanged = changed;
         // XOR with 1 maps enabled to message 0 and disabled to message 1.
         state.messageId = (immediate ? 1 : 0) ^ 1;
         return state;
      }
   }
}

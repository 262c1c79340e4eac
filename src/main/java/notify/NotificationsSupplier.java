/*
 * Supplies the service's currently active notifications. In mode 0 any exception from
 * getActiveNotifications propagates; other modes swallow it and return null.
 */
package notify;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.zenravia.aoe.notifications.Nli;

import java.util.function.Supplier;

public final class NotificationsSupplier implements Supplier {
   public final int mode;
   public final Nli service;

   public NotificationsSupplier(Nli service, int mode) {
      this.mode = mode;
      this.service = service;
   }

   @Override
   public final Object get() {
      int currentMode = this.mode;
      NotificationListenerService listener = this.service;
      switch(currentMode){
      case 0: {
         int none = Nli.NONE;
         return listener.getActiveNotifications();
      }
      // A failed call yields null rather than an exception, which the null checks in
      // NotificationsConsumer already handle.
      default: {
         int none = Nli.NONE;
         StatusBarNotification[] notifications = null;

         try {
            notifications = listener.getActiveNotifications();
         } catch (Exception e) {
         }

         return notifications;
      }
      }
   }
}

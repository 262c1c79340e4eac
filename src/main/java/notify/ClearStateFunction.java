/*
 * Maps a Throwable to false and ignores its content. Along the way it removes handler messages 0
 * through 100 and empties the service's mixer package list and title map when present, matching
 * the no-change path of NotificationStateMapper.
 */
package notify;

import com.zenravia.aoe.notifications.Nli;

import java.util.function.Function;

public final class ClearStateFunction implements Function {
   public final Nli service;

   public ClearStateFunction(Nli service) {
      this.service = service;
   }

   @Override
   public final Object apply(Object value) {
      Throwable error = (Throwable)value;
      Nli watcher = this.service;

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
   }
}

/*
 * Reacts to changes in active media sessions while the service is not disabled and musicRun is
 * set. It clears the overlay flag, resets the overlay, then passes the new controller list to the
 * service.
 */
package notify;

import android.media.session.MediaSessionManager;

import com.zenravia.aoe.notifications.Nli;

import java.util.List;

public final class SessionsChangedListener implements MediaSessionManager.OnActiveSessionsChangedListener {
   public final Nli service;

   public SessionsChangedListener(Nli service) {
      this.service = service;
   }

   @Override
   public final void onActiveSessionsChanged(List controllers) {
      Nli watcher = this.service;
      if(!watcher.disabled && watcher.musicRun) {
         watcher.overlayShown = false;
         watcher.resetOverlay();
         watcher.updateMediaController(controllers);
      }

   }
}

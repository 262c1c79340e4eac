/*
 * Media controller callback that drives the service's music overlay from playback state changes.
 * Every non-null state first clears musicPlaying and overlayShown. While playing, unless the
 * service is disabled, it chooses between showOverlay and launchMusic by musicMode and user
 * activity. Paused or stopped resets the overlay and dismisses the notification.
 */
package notify;

import android.app.KeyguardManager;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.zenravia.aoe.notifications.Nli;

public final class PlaybackCallback extends MediaController.Callback {
   public final Nli service;

   public PlaybackCallback(Nli service) {
      this.service = service;
   }

   @Override
   public final void onPlaybackStateChanged(PlaybackState state) {
      super.onPlaybackStateChanged(state);
      if(state != null) {
         int playbackState = state.getState();
         Nli watcher = this.service;
         watcher.musicPlaying = false;
         watcher.overlayShown = false;
         // In PlaybackState, 3 is STATE_PLAYING, 2 is STATE_PAUSED and 1 is STATE_STOPPED.
         if(playbackState == 3) {
            watcher.musicPlaying = true;
            if(!watcher.disabled) {
               int musicMode = watcher.musicMode;
               // Mode 2 shows the overlay when the user is not active and launches music
               // otherwise.
               if(musicMode == 2) {
                  if(!watcher.isUserActive(false)) {
                     watcher.showOverlay("music", "music");
                     return;
                  }

                  watcher.launchMusic(watcher.getApplicationContext(), "music", "music", false, false);
                  return;
               }

               // Mode 0 launches music when the user is active. When inactive, it shows the
               // overlay only if the keyguard service exists and is locked, and otherwise does
               // nothing.
               if(musicMode == 0) {
                  if(watcher.isUserActive(false)) {
                     watcher.launchMusic(watcher.getApplicationContext(), "music", "music", false, false);
                     return;
                  }

                  if((KeyguardManager)watcher.getSystemService("keyguard") != null && watcher.isKeyguardLocked()) {
                     watcher.showOverlay("music", "music");
                     return;
                  }
               } else if(musicMode == 1 && !watcher.isUserActive(false)) {
                  watcher.showOverlay("music", "music");
                  return;
               }
            }
         } else {
            if(playbackState == 2) {
               watcher.resetOverlay();
               Nli.notifyScreenState(watcher, true, false);
               return;
            }

            if(playbackState == 1) {
               watcher.resetOverlay();
               Nli.notifyScreenState(watcher, true, false);
            }
         }
      }

   }
}

/*
 * Orders items by mode. Modes 0 and 1 compare package-name strings or PackageEntry objects by the
 * integer stored under the name plus "_priority" in a SettingsManager, lower first. Other modes
 * put entries whose package is in a HashSet ahead of the rest. helper must have the type the mode
 * expects, or the cast throws.
 */
package notify;

import java.util.Comparator;
import java.util.HashSet;

import app.init.SettingsManager;
import model.PackageEntry;

public final class PriorityComparator implements Comparator {
   public final int mode;
   public final Object helper;

   public PriorityComparator(int mode, Object helper) {
      this.mode = mode;
      this.helper = helper;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.mode){
      case 0: {
         String firstPackage = (String)first;
         String secondPackage = (String)second;
         SettingsManager settings = (SettingsManager)this.helper;
         return settings.getInt(firstPackage + "_priority", 1000) - settings.getInt(secondPackage + "_priority", 1000);
      }
      case 1: {
         PackageEntry firstEntry = (PackageEntry)first;
         PackageEntry secondEntry = (PackageEntry)second;
         SettingsManager settings = (SettingsManager)this.helper;
         return settings.getInt(firstEntry.packageName.concat("_priority"), 1000) - settings.getInt(secondEntry.packageName.concat("_priority"), 1000);
      }
      default: {
         PackageEntry firstEntry = (PackageEntry)first;
         PackageEntry secondEntry = (PackageEntry)second;
         HashSet selected = (HashSet)this.helper;
         // The arguments are swapped so contained entries sort first: a contained entry against
         // one that is not gives compare(false, true) = -1.
         return Boolean.compare(selected.contains(secondEntry.packageName), selected.contains(firstEntry.packageName));
      }
      }
   }
}

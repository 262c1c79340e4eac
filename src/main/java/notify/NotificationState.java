/*
 * Plain holder passed from mode 0 of NotificationStateMapper to its other mode: collected
 * packages, titles, keys, change flag and handler message id.
 */
package notify;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationState {
   public ArrayList packageList;
   public HashMap titleMap;
   public HashMap keyMap;
   public boolean hasChanged;
   public int messageId;
}

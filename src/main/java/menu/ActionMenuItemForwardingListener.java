/*
 * Supplies the popup lookup and start behaviour that ForwardingListener needs for an action menu
 * item view. getPopup reaches the popup through the view's callback, cast to MenuPopupCallback,
 * and its owner's popupHelper. onForwardingStarted invokes the item first and reports success only
 * when that popup is then showing.
 */
package menu;

import androidx.appcompat.view.menu.ActionMenuItemView;

import widget.ForwardingListener;
import widget.MenuPopupCallback;

public final class ActionMenuItemForwardingListener extends ForwardingListener {
    public final ActionMenuItemView itemView;

    public ActionMenuItemForwardingListener(ActionMenuItemView itemView) {
        super(itemView);
        this.itemView = itemView;
    }
    @Override
    public final ShowableMenu getPopup() {
        // Null is returned when the view has no callback or its owner has no popup helper.
        ShowableMenu popup = null;
        ScreenEventListener l = this.itemView.n;
        if (l != null) {
            NotificationAccessHelper helper = ((MenuPopupCallback) l).owner.popupHelper;
            if (helper != null) {
                popup = helper.getMenuPopup();
            }
        }
        return popup;
    }

    @Override
    public final boolean onForwardingStarted() {
        boolean r = false;
        ActionMenuItemView actionMenuItemView = this.itemView;
        MenuItemInvoker menuBuilder = actionMenuItemView.l;
        // Invoke the item, then check whether its popup is showing
        if (menuBuilder != null && menuBuilder.invokeItem(actionMenuItemView.i)) {
            ShowableMenu popup = getPopup();
            if (popup != null && popup.isShowing()) {
                r = true;
            }
        }
        // False when there is no invoker, invocation fails, or the popup is absent or hidden.
        return r;
    }
}

package menu;

import widget.PopupListView;

public interface ShowableMenu {
    boolean isShowing();
    void show();
    void dismiss();
    PopupListView getListView();
}

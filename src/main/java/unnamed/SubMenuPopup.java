/*
 * Submenu that forwards item-change notifications to its parent menu.
 */
package unnamed;

import android.content.Context;

public class SubMenuPopup extends androidx.appcompat.view.menu.SubMenuBuilder {
    public SubMenuPopup(
            Context context,
            androidx.appcompat.view.menu.MenuBuilder menu,
            androidx.appcompat.view.menu.MenuItemImpl item) {
        super(context, menu, item);
    }

    @Override
    public void onItemsChanged(boolean updateAll) {
        // After the submenu's own handling, the parent menu is notified with the same flag so that
        // it refreshes too.
        super.onItemsChanged(updateAll);
        ((androidx.appcompat.view.menu.MenuBuilder)this.getParentMenu()).onItemsChanged(updateAll);
    }
}

/*
 * Menu that accepts at most five items and rejects submenus; each add goes through the superclass
 * between calls to g0 and f0, and a resulting g gets t(true).
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.e;
import androidx.appcompat.view.menu.g;

public final class BottomNavigationMenu extends e {

  public BottomNavigationMenu(Context context) {
    super(context);
  }

  @Override
  public MenuItem a(int groupId, int itemId, int order, CharSequence title) {

    // The check runs before adding, so with four items size()+1 is 5 and the add succeeds, while a
    // sixth add throws.
    if (size() + 1 > 5) {
      throw new IllegalArgumentException(
          "Maximum number of items supported by BottomNavigationView is "
              + 5
              + ". "
              + "Limit can be checked with BottomNavigationView#getMaxItemCount()");
    }
    g0();
    MenuItem item = super.a(groupId, itemId, order, title);
    if (item instanceof g) {
      ((g) item).t(true);
    }
    f0();
    return item;
  }

  @Override
  public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
    throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
  }
}

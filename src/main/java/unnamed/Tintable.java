package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Interface for objects that can be tinted.
 */
public interface Tintable {

   /**
    * Single color; setTintList covers per-state colors.
    */
   void setTint(int tintColor);

   void setTintList(ColorStateList tintList);

   void setTintMode(PorterDuff.Mode tintMode);

}

/*
 * Supplies a view type for each position and builds ViewHolders from layout ids.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public interface ViewHolderAdapter<VH extends ViewHolder> {

    int getItemViewType(int pos);

    VH createViewHolder(int layoutId);

}

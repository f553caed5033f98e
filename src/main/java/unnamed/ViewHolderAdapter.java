package unnamed;

/**
 * Supplies the view type for a position and builds a holder from an int id.
 */
public interface ViewHolderAdapter<VH extends ViewHolder> {

    int getItemViewType(int pos);

    VH createViewHolder(int layoutId);

}

/*
 * Lists the locally stored equalizer presets, lets the user open one in the editor, apply one, or
 * select several and delete them, and reports counts to an optional listener. onCreateView builds
 * the views and adapter, and refreshList reloads from LitePal on resume and after deletes. Adapter
 * selection changes come back through selectionListener, which shows or hides the delete button.
 * updateCurrentSelection marks which preset is in use for the device address.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sd.quantum.ble.activity.V5EqCustomActivity;
import com.sd.quantum.ble.table.LocalEarbudEqualizer;
import com.sd.quantum.ble.table.LocalEqualizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

public class EqualizerListFragment extends LoadingFragment {

    /**
     * Callers pass the list size as the first argument and the selected count as the second.
     */
    public interface EqNumberListener {
        void onEqNumberChanged(int current, int total, boolean all);
    }
    public View addButton;
    public EqualizerListAdapter adapter;
    public View deleteButton;
    public View emptyView;
    public EqNumberListener eqNumberListener;
    public ListView listView;
    public View listContainer;
    public View rootView;

    public final SelectableListAdapter.SelectionListener selectionListener = new SelectableListAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int editMode, int selectedCount, Set<String> selectedIds, boolean all) {
            // Forwards the item count and selected count. The delete button is visible only while
            // at least one item is selected.
            EqualizerListFragment.notifyEqNumberStatic(EqualizerListFragment.this, EqualizerListFragment.getAdapter(EqualizerListFragment.this).getCount(), EqualizerListFragment.getAdapter(EqualizerListFragment.this).getSelectedCount(), all);
            boolean hasSelection = selectedCount > 0;
            ViewVisibilityHelper.setVisibility(EqualizerListFragment.getDeleteButton(EqualizerListFragment.this), (hasSelection ? View.VISIBLE : View.GONE), "V5EqCustomFragmenttvDelete");
        }
    };
    public final EqualizerListAdapter.OnItemActionListener itemListener = new EqualizerListAdapter.OnItemActionListener() {
        @Override
        public void onEdit(int param1Int, LocalEqualizer param1LocalEqualizer) {
            // The preset currently in use cannot be edited. A null current id allows editing any
            // item.
            String str = EqualizerListFragment.getAdapter(EqualizerListFragment.this).getCurrentId();
            if (str != null && str.equals(param1LocalEqualizer.getUuid())) {
                EqualizerListFragment.this.showMessage(StringResolver.getStringOrDefault(EqualizerListFragment.this.requireContext(), 2131756342, "正在使用中不可以编辑"), false);
                return;
            }
            V5EqCustomActivity.startEditor(EqualizerListFragment.this.requireContext(), param1LocalEqualizer.getUuid());
        }

        @Override
        public void onApply(int param1Int, LocalEqualizer param1LocalEqualizer) {
            // The stored eq_value string is parsed and applied under type "2" with this uuid. The
            // current id is then read back from EqualizerUtils rather than taken from the uuid, so
            // the highlight follows what EqualizerUtils reports.
            EqualizerUtils.applyValues(EqualizerUtils.parseEqString(param1LocalEqualizer.getEq_value()), "2", param1LocalEqualizer.getUuid());
            String str = EqualizerUtils.getCurrentEqId();
            if (EqualizerListFragment.getAdapter(EqualizerListFragment.this) != null)
                EqualizerListFragment.getAdapter(EqualizerListFragment.this).setCurrentId(str);
        }
    };

    private void deleteSelected(List<String> paramList) {
        // One database delete per selected uuid, followed by refreshList, which also leaves edit
        // mode.
        for (int i = 0; i < paramList.size(); i++)
            LitePal.deleteAll(LocalEqualizer.class, "uuid = ?", paramList.get(i));
        refreshList();
    }

    /**
     * Always leaves edit mode first. The reload, counts and buttons are skipped until onCreateView has
     * created the adapter.
     */
    public final void refreshList() {
        updateEditMode(0);
        if (this.adapter != null) {
            List<LocalEqualizer> localEqualizers = LitePal.order("update_time desc").find(LocalEqualizer.class);
            this.adapter.setData(localEqualizers);
            updateCurrentSelection();
            // A null query result is treated as an empty list.
            int count = (localEqualizers == null) ? 0 : localEqualizers.size();
            int empty = (count == 0) ? 1 : 0;
            // With no items, emptyView (the note) is shown and listContainer hidden; with items it
            // is the reverse.
            this.emptyView.setVisibility((empty != 0) ? View.VISIBLE : View.GONE);
            this.listContainer.setVisibility((empty != 0) ? View.GONE : View.VISIBLE);
            int i = (localEqualizers == null) ? 0 : localEqualizers.size();
            // After a reload nothing is selected, so zero selected and not-all are reported.
            notifyEqNumber(i, 0, false);
            i = View.GONE;
            ViewVisibilityHelper.setVisibility(this.deleteButton, i, "V5EqCustomFragmenttvDelete");
            i = View.VISIBLE;
            ViewVisibilityHelper.setVisibility(this.addButton, i, "V5EqCustomFragmentivAddEq");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from the database every time the fragment resumes.
        refreshList();
    }

    public final void confirmDelete() {
        // Needs the adapter from onCreateView. The uuids are captured before the dialog opens, and
        // deletion runs only in the callback passed to DialogHelper.showMessageDialog.
        List list = this.adapter.getSelectedUuids();
        DialogHelper.showMessageDialog(requireContext(), AppConstants.deleteConfirmText, () -> EqualizerListFragment.this.deleteSelected(list));
    }

    @Override
    public void onViewClicked(View paramView, int paramInt) {
        // Both rl_main and tv_add open the editor with an empty uuid.
        if (paramInt == com.sd.quantum.ble.R.id.rl_main || paramInt == com.sd.quantum.ble.R.id.tv_add) {
            V5EqCustomActivity.startEditor(requireContext(), "");
        } else if (paramInt == com.sd.quantum.ble.R.id.tv_delete) {
            confirmDelete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Views and adapter are built only once and reused when onCreateView runs again; onRetry runs on
        // every call.
        if (this.rootView == null) {
            View view = paramLayoutInflater.inflate(com.sd.quantum.ble.R.layout.fragment_eq_custom, paramViewGroup, false);
            this.rootView = view;
            this.listView = view.findViewById(com.sd.quantum.ble.R.id.listView);
            this.adapter = new EqualizerListAdapter(requireContext(), new ArrayList(), this.itemListener, this.selectionListener);
            this.listView.setAdapter(this.adapter);
            this.deleteButton = this.rootView.findViewById(com.sd.quantum.ble.R.id.tv_delete);
            this.addButton = this.rootView.findViewById(com.sd.quantum.ble.R.id.tv_add);
            this.emptyView = this.rootView.findViewById(com.sd.quantum.ble.R.id.emptyView);
            this.listContainer = this.rootView.findViewById(com.sd.quantum.ble.R.id.listView_container);
            this.rootView.findViewById(com.sd.quantum.ble.R.id.rl_main).setOnClickListener(this);
            this.rootView.findViewById(com.sd.quantum.ble.R.id.tv_add).setOnClickListener(this);
            this.addButton.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
        }

        onRetry();
        return this.rootView;
    }

    @Override
    public void onLoadingChanged(boolean paramBoolean) {
        // Re-reads which preset is current whenever the loading state changes.
        updateCurrentSelection();
    }

    public final void notifyEqNumber(int paramInt1, int paramInt2, boolean paramBoolean) {
        // Without a listener the counts are dropped.
        if (this.eqNumberListener != null)
            this.eqNumberListener.onEqNumberChanged(paramInt1, paramInt2, paramBoolean);
    }

    public void setEqNumberListener(EqNumberListener paramEqNumberListener) {
        this.eqNumberListener = paramEqNumberListener;
    }

    /**
     * The delete button is hidden on each mode change until a selection shows it again. Mode 0
     * shows the add button, and any other mode hides it. Exceptions are logged and swallowed.
     */
    public void updateEditMode(int paramInt) {
        try {
            int i = View.GONE;
            ViewVisibilityHelper.setVisibility(this.deleteButton, i, "V5EqCustomFragmenttvDelete");
            if (this.adapter != null)
                this.adapter.enterMode(paramInt);
            i = View.VISIBLE;
            if (paramInt != 0)
                i = View.GONE;
            ViewVisibilityHelper.setVisibility(this.addButton, i, "V5EqCustomFragmentivAddEq");
        } catch (Exception exception) {
            LogHelper.logError(exception);
        }
    }

    /**
     * Requires the adapter created in onCreateView. Otherwise the current id comes from
     * EqualizerUtils.
     */
    public final void updateCurrentSelection() {
        // With no record for the mac address from DeviceAddress, or with eq_type "1", no equalizer is
        // marked current.
        LocalEarbudEqualizer localEarbudEqualizer = LitePal.where("mac_address = ?", DeviceAddress.getAddress()).findFirst(LocalEarbudEqualizer.class);
        if (localEarbudEqualizer == null || "1".equals(localEarbudEqualizer.getEq_type())) {
            this.adapter.setCurrentId("");
            return;
        }
        this.adapter.setCurrentId(EqualizerUtils.getCurrentEqId());
    }

    /**
     * Static accessors used by the anonymous listeners above.
     */
    public static EqualizerListAdapter getAdapter(EqualizerListFragment equalizerListFragment) {
        return equalizerListFragment.adapter;
    }

    public static View getDeleteButton(EqualizerListFragment equalizerListFragment) {
        return equalizerListFragment.deleteButton;
    }

    public static void notifyEqNumberStatic(EqualizerListFragment equalizerListFragment, int current, int total, boolean all) {
        equalizerListFragment.notifyEqNumber(current, total, all);
    }
}

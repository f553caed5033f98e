/*
 * List adapter for LocalVoiceFile rows. It supports edit-mode multi-selection, per-row password
 * masking and labels loaded from resources with built-in defaults. The list, selectMode,
 * selectedUuids, currentUuid and selectionListener come from SelectableListAdapter. revealedUuids
 * belongs to this class. getView binds each row and wires row clicks to handleItemClick and toggle
 * clicks to toggleReveal. Both refresh through notifyDataSetChanged, and selection changes are
 * reported to selectionListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoiceFileAdapter extends SelectableListAdapter<LocalVoiceFile> {
    public interface OnItemSelectedListener {
        void onItemSelected(int param1Int, LocalVoiceFile param1LocalVoiceFile);
    }
    public Context context;
    public String defaultLabel = "默认";
    public String hiddenLabel = "隐藏";
    public OnItemSelectedListener listener;
    public String passwordLabel = "使用的密码";
    /**
     * A uuid in this set has its password masked with asterisks and its toggle shows shownLabel.
     * Uuids not in the set show the password and hiddenLabel.
     */
    public final Set<String> revealedUuids = new HashSet<>();
    public String shownLabel = "显示";

    /**
     * Each label falls back to its built-in text when the resource lookup gives nothing. A null
     * list becomes an empty list.
     */
    public VoiceFileAdapter(Context paramContext, List<LocalVoiceFile> paramList, SelectionListener paramSelectionListener, OnItemSelectedListener paramOnItemSelectedListener) {
        this.selectionListener = paramSelectionListener;
        this.listener = paramOnItemSelectedListener;
        this.context = paramContext;
        this.hiddenLabel = StringResolver.getStringOrDefault(paramContext, 2131756383, "隐藏");
        this.shownLabel = StringResolver.getStringOrDefault(paramContext, 2131756388, "显示");
        this.passwordLabel = StringResolver.getStringOrDefault(paramContext, 2131756425, "使用的密码");
        this.defaultLabel = StringResolver.getStringOrDefault(paramContext, 2131755392, "默认");
        if (paramList == null) {
            this.list = new ArrayList();
        } else {
            this.list = paramList;
        }  } @Override public void collectUuids() { for (LocalVoiceFile localVoiceFile : list) allUuids.add(localVoiceFile.getUuid()); }
    /**
     * Returns a new list that skips null or empty uuids in the selection.
     */
    @Override public List<String> getSelectedUuids() { ArrayList arrayList = new ArrayList(); for (String str : selectedUuids) { if (!TextUtils.isEmpty(str)) arrayList.add(str);  }  return arrayList; } @Override public int getCount() { return list.size(); }
    /**
     * When listener is null, clicks do nothing, even in edit mode. Edit mode means selectMode 1 or
     * 2. There a click adds or removes the uuid, reports the new count and refreshes. Otherwise
     * the click goes to listener.
     */
    public final void handleItemClick(int paramInt, LocalVoiceFile paramLocalVoiceFile) { boolean isEditMode = (selectMode == 2 || selectMode == 1); if (listener != null)
            if (isEditMode) { String str = paramLocalVoiceFile.getUuid();
                if (selectedUuids.contains(str)) { selectedUuids.remove(str); } else { selectedUuids.add(str); }
                if (selectionListener != null) selectionListener.onSelectionChanged(selectMode, selectedUuids.size(), selectedUuids, isAllSelected()); notifyDataSetChanged(); } else { listener.onItemSelected(paramInt, paramLocalVoiceFile); }  } @Override public LocalVoiceFile getItem(int paramInt) { return this.list.get(paramInt); }
    /**
     * The position is used as the id, so ids change whenever list shift.
     */
    @Override public long getItemId(int paramInt) { return paramInt; }
    /**
     * A recycled view brings its ViewHolder in its tag. A new view is inflated without a parent
     * and its child views are cached in a holder.
     */
    @Override public View getView(final int position, View view, ViewGroup parent) { ViewHolder viewHolder; final LocalVoiceFile localVoiceFile = (LocalVoiceFile)this.list.get(position);
        final String itemId = localVoiceFile.getUuid();
        if (view == null) { viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(2131558680, null);
            ViewHolder.setNameView(viewHolder, (TextView)view.findViewById(2131362850));
            ViewHolder.setInfoView(viewHolder, (TextView)view.findViewById(2131363011));
            ViewHolder.setLimitView(viewHolder, (TextView)view.findViewById(2131362849));
            ViewHolder.setPasswordView(viewHolder, (TextView)view.findViewById(2131362848));
            ViewHolder.setToggleView(viewHolder, (TextView)view.findViewById(2131362887));
            ViewHolder.setCheckBox(viewHolder, (RadioButton)view.findViewById(2131361906));
            view.setTag(viewHolder); } else { viewHolder = (ViewHolder)view.getTag(); }
        // The checkbox is shown only in edit mode, and checked when the uuid is selected.
        boolean isEditMode = (this.selectMode == 2 || this.selectMode == 1);
        (ViewHolder.getCheckBox(viewHolder)).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        String path = localVoiceFile.getPath();
        (ViewHolder.getNameView(viewHolder)).setText(localVoiceFile.getName());
        // The info line joins the formatted time, duration and file info with " | " separators.
        String str2 = TimeFormatter.format(localVoiceFile.getTime(), 16) + "  |  " + TimeFormatter.formatDuration(localVoiceFile.getDuration()) + "  |  " + FileUtils.getFileInfo(path);
        (ViewHolder.getInfoView(viewHolder)).setText(str2);
        // cipher_type "1" shows defaultLabel instead of the stored cipher content.
        String str1 = "1".equals(localVoiceFile.getCipher_type()) ? this.defaultLabel : localVoiceFile.getCipher_content();
        String limitType = localVoiceFile.getLimit_type();
        String limitText;
        // limit_type "1" shows the count with a unit, "2" shows the raw limit time, and any other
        // value shows noLimitText.
        if ("1".equals(limitType)) { limitText = localVoiceFile.getLimit_count() + " " + AppConstants.countUnit; }
        else if ("2".equals(limitType)) { limitText = "" + localVoiceFile.getLimit_time(); }
        else { limitText = AppConstants.noLimitText; }
        (ViewHolder.getLimitView(viewHolder)).setText(limitText);
        if (this.revealedUuids.contains(itemId)) { (ViewHolder.getPasswordView(viewHolder)).setText(this.passwordLabel + ":" + "******");
            (ViewHolder.getToggleView(viewHolder)).setText(this.shownLabel); }
        else { (ViewHolder.getPasswordView(viewHolder)).setText(this.passwordLabel + ":" + str1);
            (ViewHolder.getToggleView(viewHolder)).setText(this.hiddenLabel); }
        (ViewHolder.getToggleView(viewHolder)).setVisibility("3".equals(localVoiceFile.getCipher_type()) ? View.VISIBLE : View.GONE);
        (ViewHolder.getToggleView(viewHolder)).setOnClickListener(param1View -> onRevealClick(itemId, param1View));
        (ViewHolder.getCheckBox(viewHolder)).setChecked(this.selectedUuids.contains(itemId));
        // Listeners are set again on every bind because rows are recycled. Each click must use
        // this row's position and item.
        view.setOnClickListener(param1View -> onItemClick(position, localVoiceFile, param1View));
        return view; }
    /**
     * A null uuid is ignored. Otherwise membership in revealedUuids flips and every row is
     * redrawn.
     */
    private void onItemClick(int paramInt, LocalVoiceFile paramLocalVoiceFile, View paramView) { handleItemClick(paramInt, paramLocalVoiceFile); } public void toggleReveal(String paramString) { if (paramString == null) return;  if (this.revealedUuids.contains(paramString)) { this.revealedUuids.remove(paramString); } else { this.revealedUuids.add(paramString); }  notifyDataSetChanged(); }
    /**
     * Mode 2 adds every non-null uuid except currentUuid to the selection and reports all as true.
     * Any other mode reports false.
     */
    @Override public void onModeChanged(int paramInt) { super.onModeChanged(paramInt); if (paramInt == 2) { for (LocalVoiceFile localVoiceFile : this.list) { String str = localVoiceFile.getUuid(); if (str != null && !str.equals(this.currentUuid))
                    this.selectedUuids.add(str);  }  if (this.selectionListener != null) this.selectionListener.onSelectionChanged(this.selectMode, this.selectedUuids.size(), this.selectedUuids, true);  } else { if (this.selectionListener != null) this.selectionListener.onSelectionChanged(this.selectMode, this.selectedUuids.size(), this.selectedUuids, false);  }  notifyDataSetChanged(); } private void onRevealClick(String paramString, View paramView) { toggleReveal(paramString); } public static class ViewHolder { public TextView nameView; public TextView infoView; public TextView limitView; public TextView passwordView; public TextView toggleView; public RadioButton checkBox;
        /**
         * Static accessors that getView uses to fill and read each row's cached views.
         */
        public static RadioButton getCheckBox(ViewHolder param1ViewHolder) { return param1ViewHolder.checkBox; } public static TextView getInfoView(ViewHolder param1ViewHolder) { return param1ViewHolder.infoView; } public static TextView getLimitView(ViewHolder param1ViewHolder) { return param1ViewHolder.limitView; } public static TextView getNameView(ViewHolder param1ViewHolder) { return param1ViewHolder.nameView; } public static TextView getPasswordView(ViewHolder param1ViewHolder) { return param1ViewHolder.passwordView; } public static TextView getToggleView(ViewHolder param1ViewHolder) { return param1ViewHolder.toggleView; } public static void setCheckBox(ViewHolder param1ViewHolder, RadioButton param1CheckBox) { param1ViewHolder.checkBox = param1CheckBox; } public static void setInfoView(ViewHolder param1ViewHolder, TextView param1TextView) { param1ViewHolder.infoView = param1TextView; } public static void setLimitView(ViewHolder param1ViewHolder, TextView param1TextView) { param1ViewHolder.limitView = param1TextView; } public static void setNameView(ViewHolder param1ViewHolder, TextView param1TextView) { param1ViewHolder.nameView = param1TextView; } public static void setPasswordView(ViewHolder param1ViewHolder, TextView param1TextView) { param1ViewHolder.passwordView = param1TextView; } public static void setToggleView(ViewHolder param1ViewHolder, TextView param1TextView) { param1ViewHolder.toggleView = param1TextView; } }
}

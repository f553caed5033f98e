/*
 * Binds LocalCipherSeed rows in a list adapter. Each row shows the name, a masked or full
 * password, and a switch that is on for the seed whose content equals selectedContent.
 * Multi-select controls follow the base class's selectMode, selectedUuids and currentUuid. Row
 * taps go through private handlers to the notify methods, which check the mode and the 2000 ms
 * select guard before calling SeedActionListener. Each state change ends in notifyDataSetChanged
 * so getView redraws the rows.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 密码本列表适配器：每行显示名称与掩码后的密码内容，可切换显示/隐藏；
 * 开关切换当前密码，多选模式下用 {@link CheckBox} 勾选 uuid。
 */
public class SeedListAdapter extends SelectableListAdapter<LocalCipherSeed> {

    /**
     * May be null; every notify method then does nothing.
     */
    public  SeedActionListener listener;
    public Context context;
    /**
     * Compared with each seed's content to decide which row's switch is on; null matches no row.
     */
    public  String selectedContent = "";
    /**
     * These three labels are replaced in the constructor by StringResolver lookups.
     */
    public String passwordLabel = "密码";
    public String showLabel = "密码";
    public String hideLabel = "密码";
    /**
     * Uuids of rows showing the full password; keyed by uuid, so the state follows the seed rather
     * than its position.
     */
    public final Set<String> revealedUuids = new HashSet<>();
    /**
     * Cleared by notifySelect and set back by resetClickGuard 2000 ms later.
     */
    public boolean clickEnabled = true; //点击节流标记，2 秒后恢复

    public interface SeedActionListener {
        void onSelect(int position, LocalCipherSeed seed);
        void onEdit(int position, LocalCipherSeed seed);
        void onShare(int position, LocalCipherSeed seed);

        void onDelete(int position, LocalCipherSeed seed);

        void onLimitReached();//超限响应
    }

    public SeedListAdapter(Context context, List<LocalCipherSeed> list, SelectionListener selectionListener, SeedActionListener seedActionListener) {
        this.context = context;
        this.selectionListener = selectionListener;   //多选接口
        listener = seedActionListener; //密码事件接口
        passwordLabel = StringResolver.getStringOrDefault(context, R.string.password, "密码");
        showLabel = StringResolver.getStringOrDefault(context, R.string.show, "显示");
        hideLabel = StringResolver.getStringOrDefault(context, R.string.hide, "隐藏");
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (list == null) {
            this.list = new ArrayList<>();
        }else {
            this.list = list;
        }
    }

    /** 设置当前选中的密码内容并刷新列表 */
    public void setSelectedContent(String content) {
        // Clearing first means content that matches no seed, or null, leaves no current uuid; when
        // contents repeat, the first matching seed wins because of the break.
        setCurrentUuid("");
        selectedContent = content;
        for (LocalCipherSeed seed : list) {
            if (selectedContent != null && selectedContent.equals(seed.getSeed_content())) {
                setCurrentUuid(seed.getUuid());
                break;
            }
        }
        notifyDataSetChanged();
    }

    public final void toggleRevealed(String uuid) {
        if (revealedUuids.contains(uuid)) {
            revealedUuids.remove(uuid);
        } else {
            revealedUuids.add(uuid);
        }
        notifyDataSetChanged();
    }

    private void onRevealClick(String uuid, View v) {
        toggleRevealed(uuid);
    }

    /** 开关点击：把某行设为当前选中密码 */
    private void onSelectClick(int position, LocalCipherSeed seed, View v) {
         notifySelect(position, seed);
    }

    private void onEditClick(int position, LocalCipherSeed seed, View v) {
          notifyEdit(position, seed);
    }

    private void onShareClick(int position, LocalCipherSeed seed, View v) {
          notifyShare(position, seed);
    }
    private void onDeleteClick(int position, LocalCipherSeed seed, View v) {
         notifyDelete(position, seed);
    }
    private void onCheckClick(String uuid, View v) {
          toggleChecked(uuid);
    }

    public final void notifyEdit(int position, LocalCipherSeed seed) {
        // Edit and share are forwarded only in mode 0; delete has no mode check.
        if (selectMode != 0) return;//待机模式进行编辑操作
        if (listener != null) listener.onEdit(position, seed);
    }

    public final void notifySelect(int position, LocalCipherSeed seed) {
        // The guard applies only when a listener exists. A second select within 2000 ms reports
        // onLimitReached instead of onSelect and does not restart the timer.
        if (listener != null){
            if (!clickEnabled) {
                listener.onLimitReached();
                return;
            }
            // The flag is cleared before onSelect runs, so a select triggered from inside that
            // callback is limited too.
            clickEnabled = false;
            Scheduler.scheduleDelayed(2000, this::resetClickGuard);
            listener.onSelect(position,seed);
        }

    }
    public final void notifyDelete(int position, LocalCipherSeed seed) {
        if (listener != null) listener.onDelete(position, seed);
    }
    public final void notifyShare(int position, LocalCipherSeed seed) {
        if (selectMode != 0) return;//待机模式进行编辑操作
        if (listener != null) listener.onShare(position, seed);
    }
    private void resetClickGuard(){
        clickEnabled = true;
    }

    @Override
    public void collectUuids() {   //把当前列表的 uuid 放进基类集合
        for (LocalCipherSeed seed : list) {
            allUuids.add(seed.getUuid());
        }
    }

    @Override
    public void onModeChanged(int mode) { //多选模式下默认全选
        super.onModeChanged(mode);
        if (mode == 2) {
            for (LocalCipherSeed seed : list) {
                String uuid = seed.getUuid();
                if (uuid != null && !uuid.equals(currentUuid)) selectedUuids.add(uuid);
            }
            if (selectionListener != null) selectionListener.onSelectionChanged(selectMode, selectedUuids.size(), selectedUuids, true);
        } else {
            if (selectionListener != null) selectionListener.onSelectionChanged(selectMode, selectedUuids.size(), selectedUuids, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("mList:").append(list);
        return list.size();
    }

    @Override
    public LocalCipherSeed getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder  holder;
        final LocalCipherSeed localSeeds = list.get(position);
        // A new row is inflated and its views looked up once; recycled rows reuse the holder kept
        // in the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_seed_main_content, null);
            holder.selectedOverlay = convertView.findViewById(R.id.selectedOverlay);
            holder.deleteButton = convertView.findViewById(R.id.shareBtn);
            holder.editButton = convertView.findViewById(R.id.editBtn);
            holder.shareButton = convertView.findViewById(R.id.syncBtn);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.contentText = convertView.findViewById(R.id.tv_content);
            holder.selectSwitch = convertView.findViewById(R.id.sw_select);
            holder.revealText = convertView.findViewById(R.id.revealText);
            holder.checkBox = convertView.findViewById(2131361903);
            holder.actionContainer = convertView.findViewById(R.id.actionContainer);
            holder.revealButton = convertView.findViewById(R.id.iv_signet_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /*************************数据填充部分********************************/
        String name = localSeeds.getSeed_name();
        if (name == null){
            name = "";
        }
        String content = localSeeds.getSeed_content();
        holder.nameText.setText(name);
        // checked marks the row whose content equals selectedContent; it drives both the switch
        // and the multi-select layout below.
        boolean checked = selectedContent != null && selectedContent.equals(content);
        holder.selectSwitch.setChecked(checked);
        boolean isMultiSelect = (selectMode >= 1);
        // 这里实现的是UI展示逻辑
        /************************设置界面行为UI***********************************/
        if (isMultiSelect) {   //多选模式
            // In multi-select mode the in-use row is dimmed to 0.4, loses its checkbox and shows
            // actionContainer. Other rows show a checkbox and a dimmed reveal button.
            holder.selectedOverlay.setAlpha(checked ? 0.4f : 1f);
            holder.selectSwitch.setVisibility(View.GONE);
            holder.checkBox.setVisibility(checked ? View.GONE : View.VISIBLE);
            holder.actionContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
            if (!checked){
                holder.revealButton.setAlpha(0.4f);  //未选中的行调暗
            }
        }else {   //普通模式
            // Normal mode resets every alpha and visibility, since a recycled row may still carry
            // multi-select values.
            holder.revealButton.setAlpha(1f); //全亮
            holder.selectedOverlay.setAlpha(1f);
            holder.selectSwitch.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.actionContainer.setVisibility(View.GONE);
        }

        final String contentId = localSeeds.getUuid();
        // The label offers the opposite action: revealed rows show hideLabel, masked rows show
        // showLabel.
        boolean revealed = revealedUuids.contains(contentId);
        holder.revealText.setText(revealed ? hideLabel : showLabel);

        if (TextUtils.isEmpty(content)) {
            holder.contentText.setText("*");
        } else {
            String rawSyberStyle;//掩码显示：仅保留前两位
            // Masking keeps at most the first two characters and adds ten asterisks, so "ab1234"
            // becomes "ab**********" and "x" becomes "x**********".
            if (content.length() < 2) {
                rawSyberStyle = content+"**********";
            }else {
                rawSyberStyle = content.substring(0, 2)+"**********";
            }
            // Both forms carry passwordLabel and a full-width colon; revealedUuids decides which
            // one is shown.
            String formatted = passwordLabel + "：" + rawSyberStyle;
            String rawFullStyle = passwordLabel + "：" + content;
            holder.contentText.setText(revealed ? rawFullStyle : formatted);
        }
        boolean checkState = selectedUuids.contains(contentId);
        holder.checkBox.setChecked(checkState);
        /*********************************设置点击事件*************************************/
        holder.checkBox.setOnClickListener(v -> onCheckClick(contentId, v));
        holder.editButton.setOnClickListener(v -> onEditClick(position, localSeeds, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(position, localSeeds, v));
        holder.shareButton.setOnClickListener(v -> onShareClick(position, localSeeds, v));
        holder.selectSwitch.setOnClickListener(v -> onSelectClick(position, localSeeds, v));
        holder.revealText.setOnClickListener(v -> onRevealClick(contentId, v));

        return convertView;
    }

    /**
     * Caches a row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    public static class ViewHolder {
        public TextView nameText;
        public TextView contentText;
        public Switch selectSwitch;
        public TextView revealText;
        public View selectedOverlay;
        public RadioButton checkBox;
        public View deleteButton;
        public View editButton;
        public View shareButton;
        public View revealButton;
        public View actionContainer;

    }
}

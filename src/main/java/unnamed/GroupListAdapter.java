/*
 * Lists meeting groups and lets the user pick one or act on one. getView binds each GroupState
 * row, choosing badge and status text from its type, key status and status; filterId marks the
 * group in use and currentUuid the picked one. Selection clicks go to toggleChecked, which reports
 * to the base selectionListener and redraws. Action clicks go to notifyItemAction, which maps
 * actions 1 to 4 onto GroupActionListener and blocks repeat taps through canClick until Scheduler
 * resets it. selectedState is filled only while rows are bound, so getSelected depends on a redraw
 * after each toggle.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.meeting.GroupState;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 密群列表适配器
 * <p>用于展示密群列表，支持选择、切换等操作</p>
 */
public class GroupListAdapter extends SelectableListAdapter<GroupState> {

    /**
     * Id of the group shown as in use. getView replaces that row's status text with inUseLabel,
     * and an empty or null value marks no row.
     */
    public String filterId = "";              // 过滤ID
    /**
     * Receives row actions from notifyItemAction; while it is null, every action is dropped.
     */
    public GroupActionListener listener;      // 密群操作监听器
    /**
     * Written by getView when it binds the row whose id equals currentUuid, and cleared by
     * toggleChecked. It therefore holds a value only after a redraw has bound the selected row.
     */
    public GroupState selectedState;        // 选中的密群状态
    public Context context;                       // 上下文

    /**
     * These label defaults are replaced from string resources in the constructor when the lookup
     * succeeds.
     */
    public String creatorLabel;               // 会议创建者标签
    public String memberLabel;                // 会议参与者标签
    public String switchKeyLabel;             // 切换密群标签
    public String inUseLabel;                  // 正在使用标签
    public String rejectedLabel;               // 已拒绝标签
    public String processingLabel;             // 处理中标签
    public String keyRevokedLabel;             // 密钥已撤销标签

    /**
     * Color ints applied to the type badge text; creatorColor also colors the in-use status text.
     */
    public int creatorColor;         // 会议创建者标签颜色
    public int memberColor;          // 会议参与者标签颜色
    /**
     * Debounce flag. notifyItemAction clears it on each accepted action, and resetClickable sets
     * it again after the Scheduler delay.
     */
    public boolean canClick;                 // 禁止重复点击标志位

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list 密群列表
     * @param listener 基类监听器
     * @param groupUpdateListener 密群更新监听器
     */
    public GroupListAdapter(Context context, List<GroupState> list, SelectableListAdapter.SelectionListener listener, GroupActionListener groupUpdateListener) {
        this.creatorLabel = "创建者";
        this.memberLabel = "参与者";
        this.filterId = "";
        this.switchKeyLabel = "切换密群";
        this.inUseLabel = "正在使用";
        this.rejectedLabel = "已拒绝";
        this.processingLabel = "处理中";
        this.keyRevokedLabel = "密钥已撤销";
        this.creatorColor = -16748802;
        this.memberColor = -13388428;
        // Starts true so the first action after construction is accepted.
        canClick = true;
        
        // 设置上下文和监听器
        this.listener = groupUpdateListener;
        this.context = context;
        // selectionListener is the base-class field. Whether it is null decides, at bind time, if
        // the per-row quit and unbind buttons appear.
        selectionListener = listener;
        
        // 初始化密群列表
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
        
        // 设置默认标签
        try {
            // If any lookup throws, this label and the ones after it keep their defaults, because
            // the catch ends the whole block.
            creatorLabel = context.getString(R.string.label_creator);
            memberLabel = context.getString(R.string.label_participant);
            switchKeyLabel = context.getString(R.string.label_switch_encrypted);
            inUseLabel = context.getString(R.string.label_in_use);
            rejectedLabel = context.getString(R.string.label_rejected);
            processingLabel = context.getString(R.string.label_processing);
            keyRevokedLabel = context.getString(R.string.key_revoked);
        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * 处理复选框点击事件
     * <p>切换密群的选中状态，并通知监听器</p>
     *
     * @param groupId 密群ID
     */
    private void onKeywordClick(String groupId, View v) {
        // The clicked view is not used; only the id decides the toggle.
        toggleChecked(groupId);
    }

    /**
     * 处理密群行点击事件
     * <p>在筛选模式下切换选中状态，否则触发操作2</p>
     *
     * @param isFilterModel 是否为筛选模式
     * @param groupId 密群ID
     * @param position 位置索引
     * @param groupState 密群状态
     */
    private void onRowFilterClick(boolean isFilterModel, String groupId, int position, GroupState groupState, View v) {
        // The flag was captured when the row was bound (selectMode non-zero). Outside filter mode,
        // a row tap becomes action 2, which notifyItemAction routes to onRemove.
        if (isFilterModel) {
            toggleChecked(groupId);
        } else {
            notifyItemAction(2, position, groupState);
        }
    }

    /**
     * 处理状态按钮点击事件
     * <p>触发操作1</p>
     *
     * @param position 位置索引
     * @param groupState 密群状态
     */
    private void onRowClick(int position, GroupState groupState, View v) {
        // Bound to the key status text, so tapping it sends action 1, which is routed to onEdit.
        notifyItemAction(1, position, groupState);
    }

    /**
     * 密群操作监听器接口
     */
    public interface GroupActionListener {
        /**
         * 编辑密群
         *
         * @param position 位置索引
         * @param groupState 密群状态
         */
        void onEdit(int position, GroupState groupState);

        /**
         * 移除密群
         *
         * @param position 位置索引
         * @param groupState 密群状态
         */
        void onRemove(int position, GroupState groupState);

        /**
         * 切换密群
         *
         * @param position 位置索引
         * @param groupState 密群状态
         */
        void onSwitch(int position, GroupState groupState);

        /**
         * 撤销密群
         *
         * @param position 位置索引
         * @param groupState 密群状态
         */
        void onRevoke(int position, GroupState groupState);
    }

    /**
     * 复位点击标志
     */
    private void resetClickable() {
        canClick = true;
    }

    /**
     * 收集密群ID列表
     */
    @Override
    public void collectUuids() {
        if (list != null) {
            for (GroupState groupList : list) {
                // Ids are appended to allUuids without clearing it first, so repeated calls add
                // duplicates.
                allUuids.add(groupList.getGroupId());
            }
        }
    }

    /**
     * 获取列表项视图
     *
     * @param position 位置索引
     * @param convertView 复用视图
     * @param parent 父视图
     * @return 列表项视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取当前密群状态
        GroupState currentGroupState = list.get(position);
        String groupId = currentGroupState.getGroupId();
        
        // 初始化视图和ViewHolder
        View itemView;
        ViewHolder viewHolder;
        // Recycled rows reuse the ViewHolder stored in the tag, so every property below is set
        // again on each bind. A property left unset would keep the value from the row that used
        // the view before.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied against the list.
            itemView = LayoutInflater.from(context).inflate(R.layout.meeting_group_list_item, null);
            
            // 初始化视图组件
            ViewHolder.setTitleView(viewHolder, (TextView) itemView.findViewById(R.id.mgli_title_tv));
            ViewHolder.setTimeView(viewHolder, (TextView) itemView.findViewById(R.id.mgli_time_tv));
            ViewHolder.setKeyStatusView(viewHolder, (TextView) itemView.findViewById(R.id.mgli_key_status));
            ViewHolder.setTypeView(viewHolder, (TextView) itemView.findViewById(R.id.mgli_type_tv));
            ViewHolder.setIconView(viewHolder, (ImageView) itemView.findViewById(R.id.mgli_type_iv));
            ViewHolder.setCheckBox(viewHolder, (RadioButton) itemView.findViewById(R.id.checkbox));
            ViewHolder.setNameView(viewHolder, (TextView) itemView.findViewById(R.id.item_checked_text));
            ViewHolder.setRootView(viewHolder, itemView);
            
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            // This tag is the ViewHolder stored when this view was first inflated in this method.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置复选框可见性
        ViewHolder.getCheckBox(viewHolder).setVisibility(selectMode == 2 || selectMode == 1 ? View.VISIBLE : View.GONE);
        // An empty currentUuid never matches a real id, so it means nothing is selected.
        boolean isSelected = currentUuid != null && currentUuid.equals(groupId);
        
        // 设置标题和时间
        ViewHolder.getTitleView(viewHolder).setText(currentGroupState.getMeetingName());
        ViewHolder.getTimeView(viewHolder).setText(TimeFormatter.format(currentGroupState.getMeetingTime(), 10));
        
        // 获取密群状态信息
        final String keyStatus = currentGroupState.getGroupKeyStatus();
        final String type = currentGroupState.getType();
        // Only the type "meetingInfo" counts as a creator row; any other type, null included, is
        // drawn as a member row.
        boolean isCreator = "meetingInfo".equals(type);
        
        // 设置密群类型和状态
        if (isCreator) {
            // 创建者密群
            ViewHolder.getIconView(viewHolder).setImageResource(R.drawable.meeting_mgli_creator);
            ViewHolder.getTypeView(viewHolder).setText(creatorLabel);
            ViewHolder.getTypeView(viewHolder).setBackgroundResource(R.drawable.corner_purple);
            ViewHolder.getTypeView(viewHolder).setTextColor(creatorColor);
            
            // A key status of "down" shows the revoked label on the gray background instead of the
            // switch label.
            if ("down".equals(keyStatus)) {
                String revokedText = keyRevokedLabel;
                ViewHolder.getKeyStatusView(viewHolder).setText(revokedText);
                ViewHolder.getKeyStatusView(viewHolder).setTextColor(context.getColor(2131099794));
                ViewHolder.getKeyStatusView(viewHolder).setBackgroundResource(R.drawable.meeting_gray_btn);
            } else {
                ViewHolder.getKeyStatusView(viewHolder).setText(switchKeyLabel);
                ViewHolder.getKeyStatusView(viewHolder).setTextColor(-14079703);
                ViewHolder.getKeyStatusView(viewHolder).setBackgroundResource(R.drawable.item_btn);
            }
        } else {
            // 参与者密群
            ViewHolder.getIconView(viewHolder).setImageResource(R.drawable.meeting_mgli_partner);
            ViewHolder.getTypeView(viewHolder).setText(memberLabel);
            ViewHolder.getTypeView(viewHolder).setBackgroundResource(R.drawable.corner_bg);
            ViewHolder.getTypeView(viewHolder).setTextColor(memberColor);
            
            // 根据密群状态和密钥状态设置显示
            if ("down".equals(keyStatus)) {
                String revokedText = keyRevokedLabel;
                ViewHolder.getKeyStatusView(viewHolder).setText(revokedText);
                ViewHolder.getKeyStatusView(viewHolder).setTextColor(context.getColor(2131099794));
                ViewHolder.getKeyStatusView(viewHolder).setBackgroundResource(R.drawable.meeting_gray_btn);
            } else {
                String status = currentGroupState.getStatus();
                // For member rows whose key is not "down", status picks the text: "1" shows the
                // switch label, "2" shows rejected, and anything else, null included, shows
                // processing on the blue background.
                if ("1".equals(status)) {
                    // 可切换密群
                    ViewHolder.getKeyStatusView(viewHolder).setText(switchKeyLabel);
                    ViewHolder.getKeyStatusView(viewHolder).setTextColor(-14079703);
                    ViewHolder.getKeyStatusView(viewHolder).setBackgroundResource(R.drawable.item_btn);
                } else if ("2".equals(status)) {
                    // 已拒绝
                    ViewHolder.getKeyStatusView(viewHolder).setText(rejectedLabel);
                    ViewHolder.getKeyStatusView(viewHolder).setTextColor(context.getColor(2131099794));
                    ViewHolder.getKeyStatusView(viewHolder).setBackgroundResource(R.drawable.meeting_gray_btn);
                } else {
                    // 处理中
                    ViewHolder.getKeyStatusView(viewHolder).setText(processingLabel);
                    ViewHolder.getKeyStatusView(viewHolder).setTextColor(context.getColor(2131099784));
                    ViewHolder.getKeyStatusView(viewHolder).setBackgroundResource(R.drawable.meeting_blue_btn);
                }
            }
        }

        // 如果是当前使用的密群，设置特殊状态
        boolean isInUse = filterId != null && filterId.equals(groupId);
        // This runs after the branches above, so the in-use row shows inUseLabel whatever its
        // type, key status or status. For example, a revoked row whose id equals filterId still
        // reads as in use.
        if (isInUse) {
            String inUseText = inUseLabel;
            ViewHolder.getKeyStatusView(viewHolder).setText(inUseText);
            ViewHolder.getKeyStatusView(viewHolder).setTextColor(creatorColor);
            ViewHolder.getKeyStatusView(viewHolder).setBackgroundResource(R.drawable.meeting_blue_btn);
        }
        
        // 设置视图可见性
        boolean isFilterMode = selectMode != 0;
        // These rules set the checkbox visibility for every row, replacing the value set near the
        // top. In filter mode, a creator row that is in use shows the name view instead of a
        // checkbox, so it cannot be toggled from the box. Member rows show the name view but
        // neither the checkbox nor the status text.
        if (isFilterMode) {
            if (isCreator) {
                ViewHolder.getKeyStatusView(viewHolder).setVisibility(View.GONE);
                ViewHolder.getNameView(viewHolder).setVisibility(isInUse ? View.VISIBLE : View.GONE);
                ViewHolder.getCheckBox(viewHolder).setVisibility(isInUse ? View.GONE : View.VISIBLE);
            } else {
                ViewHolder.getCheckBox(viewHolder).setVisibility(View.GONE);
                ViewHolder.getNameView(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getKeyStatusView(viewHolder).setVisibility(View.GONE);
            }
        } else {
            // 非筛选模式
            ViewHolder.getCheckBox(viewHolder).setVisibility(View.GONE);
            ViewHolder.getNameView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getKeyStatusView(viewHolder).setVisibility(View.VISIBLE);
        }
        
        // 设置选中状态
        ViewHolder.getCheckBox(viewHolder).setChecked(isSelected);
        // Binding a row that is not selected leaves selectedState untouched, so it keeps whatever
        // the selected row last wrote.
        if (isSelected) {
            selectedState = currentGroupState;
        }

        // 设置复选框点击监听
        GroupListAdapter groupListAdapter = this;
        // Listeners are reattached on every bind because the lambdas capture this row's id,
        // position and GroupState. A recycled view's old listener would otherwise act on the
        // previous row.
        ViewHolder.getCheckBox(viewHolder).setOnClickListener(v -> groupListAdapter.onKeywordClick(groupId, v));
        
        // 设置行视图点击监听
        ViewHolder.getRootView(viewHolder).setOnClickListener(v -> groupListAdapter.onRowFilterClick(isFilterMode, groupId, position, currentGroupState, v));
        ViewHolder.getKeyStatusView(viewHolder).setOnClickListener(v -> groupListAdapter.onRowClick(position, currentGroupState, v));
        // A list without a select mode (no selection listener) acts on one row at a time: a member
        // row leaves its meeting (action 4), a creator row unbinds it (action 3).
        boolean rowActions = selectionListener == null;
        // Both buttons are hidden whenever a selection listener exists. Without one, exactly one
        // of them shows, decided by isCreator.
        itemView.findViewById(R.id.mgli_quit).setVisibility(rowActions && !isCreator ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.mgli_unbind).setVisibility(rowActions && isCreator ? View.VISIBLE : View.GONE);
        // Action 4 reaches onRevoke and action 3 reaches onSwitch through notifyItemAction, so
        // both share the same repeat-tap block.
        itemView.findViewById(R.id.mgli_quit).setOnClickListener(v -> notifyItemAction(4, position, currentGroupState));
        itemView.findViewById(R.id.mgli_unbind).setOnClickListener(v -> notifyItemAction(3, position, currentGroupState));
        
        return itemView;
    }

    /**
     * 选择密群
     *
     * @param groupId 密群ID
     */
    @Override
    public void toggleChecked(String groupId) {
        // 切换选中状态
        if (currentUuid != null && currentUuid.equals(groupId)) {
            // Tapping the selected id again sets an empty string rather than null, and the count
            // reported below becomes 0.
            currentUuid = "";
        } else {
            currentUuid = groupId;
        }
        
        // 重置选中密群状态
        selectedState = null;
        
        // 通知监听器
        if (selectionListener != null) {
            // The second argument is 1 when an id is selected and 0 otherwise; for example,
            // toggling "B" while "A" is selected reports 1. selectedUuids is passed as the base
            // class holds it and is not changed here.
            selectionListener.onSelectionChanged(selectMode, !TextUtils.isEmpty(currentUuid) ? 1 : 0, selectedUuids, false);
        }
        
        // 刷新列表
        notifyDataSetChanged();
    }

    /**
     * 切换模式并清空选中ID
     *
     * @param mode 模式
     */
    @Override
    public void onModeChanged(int mode) {
        super.onModeChanged(mode);
        // Any mode change clears the selection, even when another row was selected.
        currentUuid = "";
    }

    /**
     * 获取选中的密群状态
     *
     * @return 选中的密群状态
     */
    public GroupState getSelected() {
        // Returns null after any toggle until getView binds the selected row again, and stays null
        // if that row is never bound.
        return selectedState;
    }

    /**
     * 通知列表项操作
     *
     * @param actionType 操作类型
     * @param position 位置索引
     * @param groupState 密群状态
     */
    public final void notifyItemAction(int actionType, int position, GroupState groupState) {
        // An action arriving while listener is null or within the debounce window is dropped
        // without any callback.
        if (listener == null || !canClick) {
            return;
        }
        
        // 防止重复点击
        canClick = false;
        GroupListAdapter groupListAdapter = this;
        // The scheduled task restores the flag after Scheduler's 300 delay. Until then, a second
        // tap on any row, of any action type, is ignored. The flag is also cleared for an action
        // number outside 1 to 4, which calls no listener method.
        Scheduler.scheduleDelayed(300, () -> groupListAdapter.resetClickable());
        
        // 根据操作类型调用不同方法
        switch (actionType) {
            case 1:
                listener.onEdit(position, groupState);
                break;
            case 2:
                listener.onRemove(position, groupState);
                break;
            case 3:
                listener.onSwitch(position, groupState);
                break;
            case 4:
                listener.onRevoke(position, groupState);
                break;
        }
    }

    /**
     * 设置过滤ID
     *
     * @param groupId 过滤ID
     */
    public void setFilterId(String groupId) {
        // Unlike updateFilterId, this requests no redraw, so rows already shown keep their old
        // in-use state until the list is next refreshed.
        filterId = groupId;
    }

    /**
     * 更新过滤ID
     *
     * @param groupId 过滤ID
     */
    public void updateFilterId(String groupId) {
        filterId = groupId;
        notifyDataSetChanged();
    }

    /**
     * 设置状态文本的文字、颜色和背景
     *
     * @param view 文本视图
     * @param text 文字
     * @param color 文字颜色
     * @param backgroundRes 背景资源
     */
    public final void setKeyStatusStyle(TextView view, String text, int color, int backgroundRes) {
        // Sets text, color and background of a status view in one call; view must be non-null.
        view.setText(text);
        view.setTextColor(color);
        view.setBackgroundResource(backgroundRes);
    }

    /**
     * ViewHolder类
     */
    public static class ViewHolder {
        // 视图组件
        public TextView titleView;
        public TextView timeView;
        public TextView typeView;
        public TextView keyStatusView;
        public TextView nameView;
        public ImageView iconView;
        public RadioButton checkBox;
        public View rootView;

    // Getter方法
    public static RadioButton getCheckBox(ViewHolder h) {
        // These static accessors read or write the matching field of the holder passed in, keeping
        // getView's lookups in one place.
        return h.checkBox;
    }

    public static ImageView getIconView(ViewHolder h) {
        return h.iconView;
    }

    public static View getRootView(ViewHolder h) {
        return h.rootView;
    }

    public static TextView getNameView(ViewHolder h) {
        return h.nameView;
    }

    public static TextView getTitleView(ViewHolder h) {
        return h.titleView;
    }

    public static TextView getTypeView(ViewHolder h) {
        return h.typeView;
    }

    public static TextView getKeyStatusView(ViewHolder h) {
        return h.keyStatusView;
    }

    public static TextView getTimeView(ViewHolder h) {
        return h.timeView;
    }

    // Setter方法
    public static void setCheckBox(ViewHolder h, RadioButton view) { h.checkBox = view; }
    public static void setIconView(ViewHolder h, ImageView view) { h.iconView = view; }
    public static void setRootView(ViewHolder h, View view) { h.rootView = view; }
    public static void setNameView(ViewHolder h, TextView view) { h.nameView = view; }
    public static void setTitleView(ViewHolder h, TextView view) { h.titleView = view; }
    public static void setTypeView(ViewHolder h, TextView view) { h.typeView = view; }
    public static void setKeyStatusView(ViewHolder h, TextView view) { h.keyStatusView = view; }
    public static void setTimeView(ViewHolder h, TextView view) { h.timeView = view; }
    }

}

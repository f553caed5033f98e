/*
 * Holds the member list by reference and fills item_meeting_member rows from it. On each bind the
 * selfie is decoded from Base64, the state code is shown as text, and a click listener is set.
 * updateMember changes items in place and redraws, so a decision made elsewhere shows without
 * reloading.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.meeting.MeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a meeting with their join requests: selfie, account, request time and state
 * ("1" approved, "2" rejected, anything else waiting). A tap opens the member.
 */
public class MemberListAdapter extends BaseAdapter {

    public interface OnMemberClickListener {
        void onMemberClick(int position, MeetingMember item);
    }

    public final Context context;
    public List<MeetingMember> members;
    public OnMemberClickListener listener;

    public MemberListAdapter(Context context, List<MeetingMember> members) {
        this.context = context;
        // A null list becomes an empty one here and in setData, so getCount never meets null.
        this.members = members == null ? new ArrayList<>() : members;
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<MeetingMember> members) {
        this.members = members == null ? new ArrayList<>() : members;
        notifyDataSetChanged();
    }

    /** Sets the state of the member with that account, as decided on the member's screen. */
    public void updateMember(String member, String status) {
        // Every item with that account is changed, not just the first. TextUtils.equals also
        // matches two nulls, and the list is redrawn even when nothing matched.
        for (MeetingMember item : members) {
            if (TextUtils.equals(member, item.getMember())) {
                item.setStatus(status);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public MeetingMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no view is offered for reuse. Every field below is set
            // on each bind, so a reused row keeps nothing of its last member.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_member, parent, false);
        }
        MeetingMember item = members.get(position);
        ImageView avatar = convertView.findViewById(R.id.member_avatar);
        if (!TextUtils.isEmpty(item.getImgBase64())) {
            avatar.setImageBitmap(BitmapUtils.decodeBase64ToBitmap(item.getImgBase64()));
        } else {
            // Clearing matters for reused rows, which would otherwise show the previous member's
            // selfie.
            avatar.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.member_name)).setText(item.getMember());
        ((TextView) convertView.findViewById(R.id.member_time)).setText(item.getCreateTime());
        String status = item.getStatus();
        ((TextView) convertView.findViewById(R.id.member_status)).setText(
                "1".equals(status) ? "已通过" : "2".equals(status) ? "已拒绝" : "待审批");
        // The listener field is read at click time, so one set after binding still takes effect;
        // position and item are those of this bind.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMemberClick(position, item);
            }
        });
        return convertView;
    }
}

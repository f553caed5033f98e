/*
 * Shows the eleven presets as a single-choice list and applies the tapped one to connected
 * earbuds. The check mark then follows the id the earbuds report. NAMES, IDS and VALUES are
 * parallel arrays indexed by list position.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sd.quantum.ble.gaia.data.EqData;

/**
 * The preset tab of the EQ screen: the preset sound settings; a tap puts one on the earbuds
 * (EqualizerUtils.applyValues, type "1") and marks it. Presets whose curve is empty in this copy
 * apply flat.
 */
public class EqHomeFragment extends BleFragment {

    /**
     * All three arrays must keep the same length and order, because one list position indexes all
     * of them; position 7 is the low-pitch-enhance entry in each.
     */
    public static final String[] NAMES = {"默认", "摇滚", "流行", "乡村", "R&B", "古典", "爵士", "低音增强", "低音减弱",
            "高音增强", "高音减弱"};
    public static final String[] IDS = {EqData.EQ_DEFAULT_ID, EqData.EQ_ROCK_ID, EqData.EQ_POP_ID,
            EqData.EQ_COUNTRY_ID, EqData.EQ_R_B_ID, EqData.EQ_CLASSICAL_ID, EqData.EQ_JAZZ_ID,
            EqData.EQ_LOW_PITCH_ENHANCE_ID, EqData.EQ_LOW_PITCH_WEAKEN_ID, EqData.EQ_HIGH_PITCH_ENHANCE_ID,
            EqData.EQ_HIGH_PITCH_WEAKEN_ID};
    public static final int[][] VALUES = {EqData.EQ_DEFAULT_ZK, EqData.EQ_ROCK_ZK, EqData.EQ_POP_ZK,
            EqData.EQ_COUNTRY_ZK, EqData.EQ_R_B_ZK, EqData.EQ_CLASSICAL_ZK, EqData.EQ_JAZZ_ZK,
            EqData.EQ_LOW_PITCH_ENHANCE_ZK, EqData.EQ_LOW_PITCH_WEAKEN_ZK, EqData.EQ_HIGH_PITCH_ENHANCE_ZK,
            EqData.EQ_HIGH_PITCH_WEAKEN_ZK};

    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, and single-choice mode lets setItemChecked mark one row.
        listView = new ListView(requireContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, NAMES));
        listView.setOnItemClickListener((parent, view, position, id) -> applyPreset(position));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mark is refreshed every time the screen returns, so a change made elsewhere shows
        // up.
        markCurrent();
    }

    public void applyPreset(int position) {
        if (!DeviceManager.isConnected()) {
            // When not connected, a notice appears and the row the tap checked is reset to the
            // current preset.
            showMessage(StringResolver.getStringOrDefault(requireContext(), 2131756448, "请先连接耳机"), false);
            markCurrent();
            return;
        }
        // The preset's values are turned into their string form and parsed back before being sent.
        int[] values = EqualizerUtils.parseEqString(EqualizerUtils.toEqString(VALUES[position]));
        EqualizerUtils.applyValues(values, EqData.EQ_TYPE_PRESET, IDS[position]);
        // The check follows what getCurrentEqId returns after the apply, not simply the tapped
        // row.
        markCurrent();
    }

    /** Marks the preset the earbuds use, none when they use a custom setting. */
    public void markCurrent() {
        String current = EqualizerUtils.getCurrentEqId();
        listView.clearChoices();
        for (int i = 0; i < IDS.length; i++) {
            // A preset with an empty id is never marked, even when the current id is empty too.
            if (!IDS[i].isEmpty() && IDS[i].equals(current)) {
                listView.setItemChecked(i, true);
            }
        }
    }
}

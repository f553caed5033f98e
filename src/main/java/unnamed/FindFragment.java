/*
 * Shows the menu page with account, language, tutorial, help and about entries, and opens a
 * separate activity for each one. onCreateView inflates the layout only on its first call and
 * caches it in rootView. It registers this fragment as the click listener on the five buttons and
 * fills the account label from SettingsHelper. onViewClicked maps each button id to the activity
 * it starts.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V2LanguageActivity;
import com.sd.quantum.ble.activity.V2SafetyActivity;
import com.sd.quantum.ble.activity.V3ForUsActivity;
import com.sd.quantum.ble.activity.V3HelpActivity;
import com.sd.quantum.ble.activity.V5CtpVideoActivity;

public class FindFragment extends BleFragment {

    /**
     * Null until the first onCreateView, then reused for every later call on this fragment
     * instance.
     */
    public View rootView = null;

    @Override
    public void onViewClicked(View view, int id) {
        // Each case builds its own Intent from requireContext(), which throws if the fragment is
        // not attached. Ids other than the five listed do nothing.
        Intent intent = null;
        switch (id) {
            case R.id.find_btn_help:
                intent = new Intent(requireContext(), V3HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.find_btn_use_tutorial:
                intent = new Intent(requireContext(), V5CtpVideoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_account:
                intent = new Intent(requireContext(), V2SafetyActivity.class);
                startActivity(intent);
                break;
            case R.id.find_btn_language:
                intent = new Intent(requireContext(), V2LanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.find_btn_for_us:
                intent = new Intent(requireContext(), V3ForUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once, so the account text shows the value read at
        // first creation. A later account change appears only when a new fragment instance is
        // created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.menu_find, container, false);
            rootView.findViewById(R.id.btn_account).setOnClickListener(this);

            rootView.findViewById(R.id.find_btn_language).setOnClickListener(this);
            rootView.findViewById(R.id.find_btn_use_tutorial).setOnClickListener(this);
            rootView.findViewById(R.id.find_btn_help).setOnClickListener(this);
            rootView.findViewById(R.id.find_btn_for_us).setOnClickListener(this);

            TextView tv_my_account = rootView.findViewById(R.id.tv_my_account);
            // TextFormatter.format converts the stored account string into styled text before it
            // is shown.
            CharSequence htmlText = TextFormatter.format(SettingsHelper.getUserAccount(requireContext()));
            tv_my_account.setText(htmlText);
        }
        return rootView;
    }
}

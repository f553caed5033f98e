/*
 * Hosts the files tab. It builds its view once, routes each entry's click to onViewClicked, fills
 * an auto-playing four-image banner and keeps the banner card at a fixed aspect ratio. Most
 * entries start an activity directly. The meeting-files entry goes through openMeetList, which
 * checks login, binding and connection state first and may show a message or dialog instead. The
 * inflated view and its child references are kept in fields, so listener wiring and banner setup
 * run only the first time, while the height adjustment is re-posted on every onCreateView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V5BindActivity;
import com.sd.quantum.ble.activity.V5EoyNumberActivity;
import com.sd.quantum.ble.activity.V3GdvListActivity;
import com.sd.quantum.ble.activity.V5MeetListActivity;
import com.sd.quantum.ble.activity.V5WavListActivity;
import com.sd.quantum.ble.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Files tab: opens the file lists, the banner links and the bind flow, mostly through startActivity.
 */
public class FileFragment extends BleFragment {

    /**
     * Cached inflated layout; once it is set, later onCreateView calls return it without
     * re-inflating the layout or re-binding listeners.
     */
    public View rootView = null;
    public XBanner banner = null;

    public View cardView;
    public View eoyEntry;
    /**
     * Main-looper handler that adjustHeight uses to retry once layout has happened.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from getContext() at the start of every onCreateView and read by the click handlers and
     * onResume.
     */
    public Context context;

    @Override
    public void onResume() {
        super.onResume();
        // Stays null until the first onCreateView, so a resume before that skips the visibility
        // update.
        if (eoyEntry != null) {
            eoyEntry.setVisibility(SettingsHelper.isAiBudsOpen(context) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewClicked(View view, int id) {
        switch (id) {
            case R.id.rl_wav_files:
                startActivity(new Intent(context, V5WavListActivity.class));
                break;
            case R.id.iv_banner:
                // Tapping the static banner card opens the default banner URL in whichever app
                // handles ACTION_VIEW.
                Uri uri = Uri.parse(ApiConfig.DEFAULT_BANNER_URL);
                Intent intentBanner = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentBanner);
                break;
            case R.id.tv_go_bind:
                openKeyActivity();
                break;
            case R.id.lin_meet_files:
                // Page type 0 is passed through to V5MeetListActivity.start once the checks in
                // openMeetList pass.
                openMeetList(0);
                break;
            case R.id.rl_eoy_entry:
                startActivity(new Intent(context, V5EoyNumberActivity.class));
                break;
            case R.id.rl_gdv_files:
                startActivity(new Intent(context, V3GdvListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Reached only from the confirm action of the not-bound dialog in openMeetList.
     */
    private void openBindActivity(Context context) {
        startActivity(new Intent(context, V5BindActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // Inflation and listener wiring happen only on the first call, and later view creations
        // reuse the same tree.
        if (rootView == null) {
            View view = inflater.inflate(R.layout.file_fragment, container, false);
            rootView = view;
            banner = (XBanner) view.findViewById(R.id.x_banner);
            cardView = rootView.findViewById(R.id.iv_banner);
            rootView.findViewById(R.id.rl_tip);
            eoyEntry = rootView.findViewById(R.id.rl_eoy_entry);
            rootView.findViewById(R.id.lin_meet_files).setOnClickListener(this);
            rootView.findViewById(R.id.rl_wav_files).setOnClickListener(this);
            rootView.findViewById(R.id.rl_gdv_files).setOnClickListener(this);
            rootView.findViewById(R.id.tv_go_bind).setOnClickListener(this);
            eoyEntry.setOnClickListener(this);
            rootView.findViewById(R.id.iv_banner).setOnClickListener(this);
            setupBanner();
        }
        // Posted so the card's width is read after the current layout pass. This runs on every
        // onCreateView, not only the first.
        cardView.post(this::adjustBindCard);
        return rootView;
    }

    public final void setupBanner() {
        List<IntLiteralNode> images = new ArrayList<>();
        images.add(new IntLiteralNode(R.mipmap.banner1_tingshiqitie_v5));
        images.add(new IntLiteralNode(R.mipmap.banner2_tingshiqibao_v5));
        images.add(new IntLiteralNode(R.mipmap.banner3_v1));
        images.add(new IntLiteralNode(R.mipmap.banner4_shipinzhuanyunwen));
        banner.setBannerData(images);
        banner.setAutoPlayTime(3000);
        banner.loadImage(new XBanner.BannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ((ImageView) view).setImageResource(((IntLiteralNode) model).getValue());
            }
        });
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                StringBuilder sb = new StringBuilder();
                sb.append("position===");
                sb.append(position);
                String url = ApiConfig.DEFAULT_BANNER_URL;
                // The four banner images map in order to the four URLs, and the modulo keeps
                // larger positions in range: position 5 gives 1 and opens BANNER_URL_2. A negative
                // position matches no case and keeps the default URL.
                switch (position % 4) {
                    case 0:
                        url = ApiConfig.BANNER_URL_1;
                        break;
                    case 1:
                        url = ApiConfig.BANNER_URL_2;
                        break;
                    case 2:
                        url = ApiConfig.BANNER_URL_3;
                        break;
                    case 3:
                        url = ApiConfig.BANNER_URL_4;
                        break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private void adjustBindCard() {
        adjustHeight(cardView);
    }

    private void adjustHeightDeferred(View targetView) {
        adjustHeight(targetView);
    }

    // Keeps the card at its aspect ratio; retries until the view has been laid out
    public final void adjustHeight(View targetView) {
        int width = targetView.getWidth();
        // A zero width means the view has not been measured yet. Instead of setting a zero height,
        // the call re-posts itself every 50 ms until a width appears.
        if (width == 0) {
            mainHandler.postDelayed(() -> adjustHeightDeferred(targetView), 50);
            return;
        }
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        // Height is the width divided by 1.781915 and truncated, so a card 1000 px wide becomes
        // 561 px tall.
        params.height = (int) (width / 1.781915f);
        targetView.setLayoutParams(params);
    }

    public final void openMeetList(int pageType) {
        // The checks run in a fixed order: login, then context, then binding, then connection
        // state. Each failed check returns before the next one runs.
        if (!LoginState.isLoggedIn()) {
            showMessage(AppConstants.NOT_LOGGED_IN_TIP, false);
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!CardHelper.isBound(context)) {
            // A stored bind code of "415" shows BindNotice instead of the confirm dialog that
            // offers to bind.
            if ("415".equals(CardHelper.bindCode)) {
                BindNotice.show(context);
            } else {
                FileFragment fragment = this;
                // Each text comes from resources with a built-in fallback, and the positive action
                // opens V5BindActivity with the same context.
                ConfirmDialog.show(context, StringResolver.getStringOrDefault(context, R.string.v5_earbuds_is_not_bound_tips, "\u8033\u673a\u672a\u7ed1\u5b9a\uff0c\u6682\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u8bf7\u70b9\u51fb\u300c\u53bb\u7ed1\u5b9a\u300d\u5b8c\u6210\u7ed1\u5b9a"), StringResolver.getStringOrDefault(context, R.string.v5_earbuds_not_bound, "\u672a\u7ed1\u5b9a\u8033\u673a"), StringResolver.getStringOrDefault(context, R.string.v5_to_bind, "\u53bb\u7ed1\u5b9a"), StringResolver.getStringOrDefault(context, R.string.v5_do_not_bound, "\u6682\u4e0d\u7ed1\u5b9a"), () -> fragment.openBindActivity(context));
            }
            return;
        }
        // A connection state of 2 shows the permission dialog instead of the list. Otherwise the
        // list opens only when AppSignatureChecker.isVerified() is true, and a mainland tip is
        // shown when it is not.
        if (ConnectionStatus.state == 2) {
            showPermissionDialog();
        } else if (AppSignatureChecker.isVerified()) {
            // Calls getContext() again here rather than using the local that was already checked
            // for null.
            V5MeetListActivity.start(getContext(), pageType);
        } else {
            showMessage(getString(R.string.meet_list_mainland_tips), false);
        }
    }
}

/*
 * The layout being refreshed is passed in, so one listener can serve several layouts.
 */
package unnamed;

import com.sd.quantum.ble.pullrefresh.MaterialRefreshLayout;

/**
 * Told when the user pulls a MaterialRefreshLayout down to refresh.
 */
public interface MaterialRefreshListener {
    void onRefresh(MaterialRefreshLayout layout);
}

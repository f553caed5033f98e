/*
 * Result of reading the supported features: either a version map or a failure reason, as consumed
 * by FeatureManager.onConnected.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

import java.util.Map;

/**
 * The features the device supports (basic commands 1 and 2), or why they could not be read.
 */
public interface FeaturesCallback {
    /**
     * @param versions the version of each supported feature, keyed by feature id.
     */
    void onFeatures(Map<Integer, Integer> versions);

    void onError(Reason reason);
}

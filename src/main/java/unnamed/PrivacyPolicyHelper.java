/*
 * Creates one shared helper on first use. Its constructor reads the SDK context and builds a
 * privacy-policy dialog description with a title and HTML content text through the SDK's builder.
 */
package unnamed;

import com.mob.MobSDK;
import com.mob.commons.dialog.entity.InternalPolicyUi;

public class PrivacyPolicyHelper {
    public static PrivacyPolicyHelper instance;

    public void setRejected(boolean isRejected) {
    }

    public void setAgreed(boolean isAgreed) {
    }

    /**
     * The first call creates the instance under the class lock, and later calls return that same
     * object.
     */
    public static PrivacyPolicyHelper getInstance() {
        if (instance == null) {
            synchronized (PrivacyPolicyHelper.class) {
                if (instance == null) {
                    instance = new PrivacyPolicyHelper();
                }
            }
        }
        return instance;
    }

    public PrivacyPolicyHelper(){
        MobSDK.getContext();
        new InternalPolicyUi.Builder()
                .setTitleText("服务授权")
                .setContentText("为了给您提供Mobservice相关产品服务，请您详细查看我们的隐私政策，详见" +
            "<a href=\"http://www.mob.com/about/policy\">http://www.mob.com/about/policy</a>。如您同意我们的隐私政策，请点击“接受”，如您不同意" +
            "我们的隐私政策，请点击“拒绝”。")
                .build();
    }
}

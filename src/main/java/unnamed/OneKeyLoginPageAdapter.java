package unnamed;

/**
 * 一键登录授权页的布局，交给一键登录 SDK（FlyVerify.setAdapterClass）；页面用 SDK 的默认样式。
 */
public class OneKeyLoginPageAdapter {
}

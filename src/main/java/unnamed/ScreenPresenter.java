package unnamed;

/**
 * 屏幕控制业务逻辑实现类
 */
public class ScreenPresenter implements IScreenPresenter {

    /**
     * 构造函数
     * @param controlView 屏幕控制视图接口
     * @param callback 回调接口
     */
    public ScreenPresenter(ScreenControlView controlView, ScreenCallback callback) {
        // The interactor is created and not kept here; the presenter holds no reference to it.
        new ScreenInteractor(callback, controlView);
    }

}

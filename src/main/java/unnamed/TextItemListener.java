/*
 * Receives QSTextItem objects one at a time through onTextItem.
 */
package unnamed;

import com.sd.quantum.ble.stt.model.QSTextItem;

public interface TextItemListener {

    /**
     * 文本类
     */
    void onTextItem(QSTextItem textItem);

}

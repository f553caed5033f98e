/*
 * The single callback that receives the parsed CipherReadResp of a cipher read.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.CipherReadResp;

/**
 * The answer to a cipher read (EarbudController command 0x27).
 */
public interface CipherReadListener {
    void onCipherRead(CipherReadResp response);
}

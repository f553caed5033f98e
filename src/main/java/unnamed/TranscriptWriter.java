/*
 * Writes the header from AudioRecorder.wavHeader, sized for both the PCM data and the extra chunk,
 * then copies the PCM bytes. It then appends the chunk id, its little-endian length and the
 * encoded text. Returns true once everything is written; an IOException is logged and gives false.
 */
package unnamed;

import com.sd.quantum.ble.recorder.AudioRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Turns a recorded 16 kHz mono 16-bit PCM file into a WAV file that also carries its transcript:
 * after the "data" chunk comes a "QSTT" chunk holding Base64("QUANTUM_STT" + json), which
 * ChunkParser.parseFile reads back. Players skip the unknown chunk.
 */
public class TranscriptWriter {
    public static final String CHUNK_ID = "QSTT";

    public static boolean write(String pcmPath, String wavPath, String json) {
        File pcm = new File(pcmPath);
        // A missing PCM file gives an empty data chunk, so a WAV holding only the transcript is
        // still written.
        long dataSize = pcm.exists() ? pcm.length() : 0;
        byte[] text = BASE64.encode("QUANTUM_STT" + (json == null ? "" : json)).getBytes(StandardCharsets.US_ASCII);
        // RIFF chunks are padded to an even size: a 1001-byte text gets one zero byte after it,
        // while its length field still says 1001.
        int pad = text.length % 2;
        File wav = new File(wavPath);
        // getParentFile is null for a bare file name, so wavPath needs a folder part.
        wav.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(wav)) {
            // Sizes go into the header before any data, because the stream is written front to
            // back and never rewound.
            out.write(AudioRecorder.wavHeader(dataSize, 8 + text.length + pad));
            if (dataSize > 0) {
                try (InputStream in = new FileInputStream(pcm)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the file, which the > 0 test turns into the
                    // loop's exit.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // RIFF chunk headers are four ASCII id bytes followed by a four-byte little-endian
            // size.
            ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            chunk.put(CHUNK_ID.getBytes(StandardCharsets.US_ASCII));
            chunk.putInt(text.length);
            out.write(chunk.array());
            out.write(text);
            if (pad == 1) {
                out.write(0);
            }
            return true;
        } catch (IOException e) {
            LogHelper.logError("生成wav失败：" + e.getMessage());
            return false;
        }
    }
}

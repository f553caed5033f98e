/*
 * Turns transcript data into lists of TextChunk. parseFile walks the RIFF chunks of a WAV file
 * until it finds the chunk whose four-byte id equals TranscriptWriter.CHUNK_ID, then hands that
 * chunk's ASCII text to parseQuantumStt. parseQuantumStt passes the text through BASE64.decode,
 * strips the first "QUANTUM_STT" marker and reads the rest with Gson as a JSON list of TextChunkT,
 * as parseChunks does for plain JSON. convert then turns the string fields into ints. A failure at
 * any step yields an empty list, never an exception.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.stt.model.TextChunk;
import com.sd.quantum.ble.stt.model.TextChunkT;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChunkParser {

    public static List<TextChunk> parseQuantumStt(String data) {
        try {
            String json = BASE64.decode(data);
            // replaceFirst takes a regex, but this pattern has no metacharacters, so only the
            // first literal occurrence of the marker is removed.
            json = json.replaceFirst("QUANTUM_STT", "");
            Gson gson = new Gson();
            List<TextChunkT> list = gson.fromJson(json, new TypeToken<List<TextChunkT>>() {}.getType());
            return convert(list);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static List<TextChunk> parseChunks(String json) {
        try {
            Gson gson = new Gson();
            List<TextChunkT> list = gson.fromJson(json, new TypeToken<List<TextChunkT>>() {}.getType());
            return convert(list);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A null or empty input gives an empty list; a null list element would throw here and make the
     * calling parser return an empty list.
     */
    public static List<TextChunk> convert(List<TextChunkT> chunks) {
        List<TextChunk> list = new ArrayList<>();
        if (chunks == null || chunks.isEmpty()) return list;

        for (TextChunkT chunk : chunks) {
            int st = 0;
            int et = 0;
            int id = 0;

            // Each field is parsed on its own, so a bad value zeroes only that field and keeps the
            // chunk: st "abc" and et "1200" give TextChunk(0, 1200, id, txt). A null field also
            // gives 0, since Integer.parseInt(null) throws.
            try {
                st = Integer.parseInt(chunk.getSt());
            } catch (Exception e) {
            }

            try {
                et = Integer.parseInt(chunk.getEt());
            } catch (Exception e) {
            }

            try {
                id = Integer.parseInt(chunk.getId());
            } catch (Exception e) {
            }

            list.add(new TextChunk(st, et, id, chunk.getTxt()));
        }
        return list;
    }

    /**
     * The transcript a WAV file carries in its TranscriptWriter "QSTT" chunk; an empty list when
     * the file has none or cannot be read.
     */
    public static List<TextChunk> parseFile(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Starts past the 12-byte RIFF/WAVE file header, at the first chunk header.
            long pos = 12;
            byte[] id = new byte[4];
            while (pos + 8 <= file.length()) {
                file.seek(pos);
                file.readFully(id);
                // Chunk sizes are little-endian unsigned 32-bit, while RandomAccessFile.readInt
                // reads big-endian, hence the byte swap; the mask keeps sizes above 2^31 positive.
                long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                if (TranscriptWriter.CHUNK_ID.equals(new String(id, StandardCharsets.US_ASCII))) {
                    byte[] data = new byte[(int) size];
                    file.readFully(data);
                    return parseQuantumStt(new String(data, StandardCharsets.US_ASCII));
                }
                // Skips the 8-byte chunk header, the data and one pad byte when the size is odd,
                // as RIFF chunks are word-aligned: size 5 advances 14 bytes.
                pos += 8 + size + (size % 2);
            }
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

}

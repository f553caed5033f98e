/*
 * Decodes a text document JSON object into ShapeData2, one field per known key, and is used
 * through the shared INSTANCE. Missing keys keep the defaults set at the top, which are centered
 * alignment and stroke drawn over fill, and unknown keys are skipped.
 */
package unnamed;

import java.io.EOFException;

public class TextDocumentParser implements ValueDecoder<ShapeData2> {
  public static final TextDocumentParser INSTANCE = new TextDocumentParser();

  /**
   * Each key's position in this list is the case number used in decode, so reordering it changes
   * which field a key fills.
   */
  public static final JsonReader.JsonOptions NAMES = JsonReader.JsonOptions.of("t", "f", "s", "j", "tr", "lh", "ls", "fc", "sc", "sw", "of");

  @Override public ShapeData2 decode(JsonReader reader, float scale) throws EOFException, JsonEncodingException {
    String text = null;
    String fontName = null;
    float size = 0f;
    ShapeData2.Alignment justification = ShapeData2.Alignment.CENTER;
    int tracking = 0;
    float lineHeight = 0f;
    float baselineShift = 0f;
    int strokeStyle = 0;
    int fillStyle = 0;
    float strokeWidth = 0f;
    boolean strokeOverFill = true;

    // This method opens and closes the object itself, so the reader must stand at the object's
    // start.
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.selectName(NAMES)) {
        case 0:
          text = reader.nextString();
          break;
        case 1:
          fontName = reader.nextString();
          break;
        case 2:
          size = (float) reader.nextDouble();
          break;
        case 3:
          int justificationInt = reader.nextInt();
          // Ordinals from 0 up to CENTER's are used as given, while a negative value or one past
          // CENTER falls back to CENTER, so input can never index outside values().
          if (justificationInt > ShapeData2.Alignment.CENTER.ordinal() || justificationInt < 0) {
            justification = ShapeData2.Alignment.CENTER;
          } else {
            justification = ShapeData2.Alignment.values()[justificationInt];
          }
          break;
        case 4:
          tracking = reader.nextInt();
          break;
        case 5:
          lineHeight = (float) reader.nextDouble();
          break;
        case 6:
          baselineShift = (float) reader.nextDouble();
          break;
        case 7:
          strokeStyle = ValueParser.parseColor(reader);
          break;
        case 8:
          fillStyle = ValueParser.parseColor(reader);
          break;
        case 9:
          strokeWidth = (float) reader.nextDouble();
          break;
        case 10:
          strokeOverFill = reader.nextBoolean();
          break;
        default:
          // The unmatched key name is consumed before its value, so the loop resumes at the next
          // key.
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    return new ShapeData2(
        text, fontName, size, justification, tracking, lineHeight, baselineShift, strokeStyle, fillStyle, strokeWidth, strokeOverFill);
  }
}

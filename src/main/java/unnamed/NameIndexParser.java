/*
 * Reads one JSON object holding a name, index, shape data and hidden flag into a ShapePath. Absent
 * fields stay null, 0, null and false.
 */
package unnamed;

import java.io.EOFException;

/**
 * 名称索引解析器，用于解析带索引的对象数据
 */
public class NameIndexParser {
    /**
     * selectName returns the position within this list, so the switch cases below depend on this
     * order.
     */
    public static JsonReader.Options NAMES = JsonReader.Options.of("nm", "ind", "ks", "hd");

    public static ShapePath parse(JsonReader reader, LottieComposition composition) throws EOFException, DataException {
        String name = null;
        int index = 0;
        AnimatableShapeValue shapeData = null;
        boolean hidden = false;

        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0: // 名称
                    name = reader.nextString();
                    break;
                case 1: // 索引
                    index = reader.nextInt();
                    break;
                case 2: // 形状数据
                    shapeData = AnimatableValueParser.parseShapeData(reader, composition);
                    break;
                case 3: // 是否隐藏
                    hidden = reader.nextBoolean();
                    break;
                // Unknown keys are skipped so the reader stays positioned on the next name.
                default:
                    reader.skipValue();
            }
        }

        return new ShapePath(name, index, shapeData, hidden);
    }
}

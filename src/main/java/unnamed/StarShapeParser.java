/*
 * Reads the fields of one star shape from an animation JSON object and builds a StarShape. parse
 * loops over the remaining names and lets selectName match each against NAMES. It dispatches on
 * the returned index to fill local values and skips names it does not know. It never opens or
 * closes the object, so the caller must have the reader positioned inside it.
 */
package unnamed;

import android.graphics.PointF;

import java.io.EOFException;

/**
 * 星形形状解析器
 * <p>用于解析JSON中的星形动画数据，将其转换为星形内容对象</p>
 */
public class StarShapeParser {

    // JSON字段名称
    public static final AnimJsonReader.NameSet NAMES =
            AnimJsonReader.NameSet.of("nm", "sy", "pt", "p", "r", "or", "os", "ir", "is", "hd", "d");

    /**
     * 解析星形数据
     * @param reader JSON读取器
     * @param composition 动画合成对象
     * @param direction 方向参数
     * @return 解析后的星形内容对象
     * @throws EOFException 读取到数据末尾
     * @throws AnimJsonException JSON格式异常
     */
    public static StarShape parse(AnimJsonReader reader, AnimComposition composition, int direction)
            throws EOFException, AnimJsonException {
        // 解析星形属性
        String starName = null;
        StarShape.Type starType = null;
        AnimatedFloat pointsCount = null;
        AnimatedValue<PointF, PointF> starPosition = null;
        AnimatedFloat rotation = null;
        AnimatedFloat innerRadius = null;
        AnimatedFloat outerRadius = null;
        AnimatedFloat innerRoundness = null;
        AnimatedFloat outerRoundness = null;
        boolean isHidden = false;
        // The direction argument is only a default, and a "d" field replaces it. In both cases
        // only the value 3 means clockwise, so "d": 1 gives false.
        boolean isClockwise = direction == 3;

        while (reader.hasNext()) {
            // Case numbers are positions in NAMES; for instance index 5 is "or", the outer radius.
            // Reordering that list without the cases would store values in the wrong fields.
            switch (reader.selectName(NAMES)) {
                case 0:
                    starName = reader.nextString();
                    break;
                case 1:
                    starType = StarShape.Type.forValue(reader.nextInt());
                    break;
                case 2:
                    pointsCount = AnimatedValueParser.parseFloat(reader, composition, false);
                    break;
                case 3:
                    starPosition = PointValueParser.parsePoint(reader, composition);
                    break;
                case 4:
                    rotation = AnimatedValueParser.parseFloat(reader, composition, false);
                    break;
                case 5:
                    outerRadius = AnimatedValueParser.parseScaledFloat(reader, composition);
                    break;
                case 6:
                    outerRoundness = AnimatedValueParser.parseFloat(reader, composition, false);
                    break;
                case 7:
                    innerRadius = AnimatedValueParser.parseScaledFloat(reader, composition);
                    break;
                case 8:
                    innerRoundness = AnimatedValueParser.parseFloat(reader, composition, false);
                    break;
                case 9:
                    isHidden = reader.nextBoolean();
                    break;
                case 10:
                    isClockwise = reader.nextInt() == 3;
                    break;
                // Any other result, such as one for an unknown name, skips both the name and its
                // value, so the loop stays aligned on the next field.
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }

        // Fields absent from the JSON reach the constructor as null, and hidden as false. The
        // argument order puts both radii before both roundness values.
        return new StarShape(
                starName,
                starType,
                pointsCount,
                starPosition,
                rotation,
                innerRadius,
                outerRadius,
                innerRoundness,
                outerRoundness,
                isHidden,
                isClockwise);
    }
}

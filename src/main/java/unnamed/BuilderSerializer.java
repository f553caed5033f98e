/*
 * Serializes the bit array by handing an empty StringBuilder and the value 5 to the base class's
 * writer and returning the writer's output.
 */
package unnamed;

public final class BuilderSerializer extends BaseSerializer {
    public BuilderSerializer(BitArray bitArray) {
        super(bitArray);
    }

    @Override
    public String serialize() throws NotFoundException, LightweightException {
        StringBuilder result = new StringBuilder();
        BitEncoder encoder = getWriter();
        return encoder.write(result, 5);
    }
}

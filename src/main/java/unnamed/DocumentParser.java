/*
 * Builds a parser configuration once and parses text on demand. The Builder collects block
 * parsers, block factories, post-processors and an optional interceptor, and the constructor takes
 * them over. Each parse call then runs a new ParserImpl, followed by every post-processor in list
 * order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("unused")
public class DocumentParser {

    public static class Builder {

        public final List<BlockParser> blockParsers = new ArrayList<>();
        public final List<BlockFactory> blockFactories = new ArrayList<>();
        public final List<Transformer> postProcessors = new ArrayList<>();
        /**
         * Defaults to ParserImpl's block types, and the block parsers are filtered against this
         * set at construction.
         */
        public Set<Class<? extends BlockNode>> enabledBlockTypes = ParserImpl.getDefaultBlockTypes();

        public Interceptor factory;

        public Builder() {
        }

        public DocumentParser build() {
            return new DocumentParser(this);
        }

        /**
         * Returns the configured interceptor, or otherwise one that wraps each chain in a
         * DefaultBlockStart.
         */
        public final Interceptor resolveFactory() {
            final Interceptor factory = this.factory;
            if (factory != null) {
                return factory;
            }
            return new Interceptor() {
                @Override
        public Response2 intercept(Chain chain) {
                    return new DefaultBlockStart(chain);
                }
            };
        }
    }

    public final List<BlockParser> blockParsers;
    public final Interceptor factory;
    public final List<Transformer> postProcessors;
    public final List<BlockFactory> blockFactories;

    public DocumentParser(Builder builder) {
        this.blockParsers = ParserImpl.filterBlockParsers(builder.blockParsers, builder.enabledBlockTypes);
        this.factory = builder.resolveFactory();
        // The builder's lists are kept by reference, so anything added to the builder afterwards
        // also reaches this parser.
        this.postProcessors = builder.postProcessors;
        this.blockFactories = builder.blockFactories;

        // The interceptor is called once here with the block factories and an empty map, and its
        // result is discarded.
        factory.intercept(new ParserContext(blockFactories, Collections.emptyMap()));
    }

    public final ParserImpl createParser() {
        return new ParserImpl(blockParsers, factory, blockFactories);
    }

    /**
     * A new ParserImpl on each call means no parser state carries over between inputs; a null
     * input throws NullPointerException.
     */
    public Command parse(String input) {
        Objects.requireNonNull(input, "input must not be null");
        final Command node = createParser().parse(input);
        return postProcess(node);
    }

    public final Command postProcess(Command node) {
        for (Transformer postProcessor : postProcessors) {
            node = postProcessor.transform(node);
        }
        return node;
    }
}

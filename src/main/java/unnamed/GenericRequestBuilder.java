/*
 * Fixes BaseRequestBuilder's self type, so chained calls return GenericRequestBuilder.
 */
package unnamed;

public final class GenericRequestBuilder<TranscodeType>
    extends BaseRequestBuilder<GenericRequestBuilder<TranscodeType>, TranscodeType> {}

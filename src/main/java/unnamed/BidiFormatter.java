package unnamed;

import android.text.SpannableStringBuilder;

import java.util.Locale;

/**
 * Wraps text in Unicode embedding characters and LRM/RLM marks so it keeps its own direction
 * inside an LTR or RTL context.
 */
public final class BidiFormatter {

  /** Unicode "Left-To-Right Embedding" (LRE) character. */
  private static final char LRE = '\u202A';

  /** Unicode "Right-To-Left Embedding" (RLE) character. */
  private static final char RLE = '\u202B';

  /** Unicode "Pop Directional Formatting" (PDF) character. */
  private static final char PDF = '\u202C';

  /** Unicode "Left-To-Right Mark" (LRM) character. */
  private static final char LRM = '\u200E';

  /** Unicode "Right-To-Left Mark" (RLM) character. */
  private static final char RLM = '\u200F';

  /**
   * build() returns a shared instance only when this exact object is the heuristic.
   */
  public static final CharFilter DEFAULT_DIRECTION = DirectionHeuristics.DEFAULT;

  /** A {@link String} consisting of a single Unicode LRM character. */
  public static final String LRM_STRING = Character.toString(LRM);

  /** A {@link String} consisting of a single Unicode RLM character. */
  public static final String RLM_STRING = Character.toString(RLM);

  // flag value 2 enables the stereo reset (see isStereoReset)
  public static final BidiFormatter LTR_FORMATTER =
          new BidiFormatter(false, 2, DEFAULT_DIRECTION);
  /**
   * Shared instances that build() returns for flags 2 and the default heuristic.
   */
  public static final BidiFormatter RTL_FORMATTER =
          new BidiFormatter(true, 2, DEFAULT_DIRECTION);

  public final boolean isRtlContext;
  /**
   * Only bit 2 is tested, by isStereoReset; build() compares the whole value with 2.
   */
  public final int flags;
  public final CharFilter heuristic;

  /**
   * Estimates the directionality of a piece of text. Results are -1 for LTR, 1 for RTL and 0
   * when unknown.
   */
  public static class DirectionalityEstimator {

    public final CharSequence text;
    public final boolean isHtml;
    public final int length;
    /**
     * The cursor sits between chars: nextDirectionality reads text[pos], previousDirectionality
     * reads text[pos - 1].
     */
    public int pos;
    // The last char seen.
    public char lastChar;

    /** Directionality cache for characters below U+0700. */
    public static final byte[] TYPE_TEXT_CACHE;
    static {
      // Covers U+0000 to U+06FF, 1792 entries; any higher char goes to Character.getDirectionality
      // on each call.
      final int maxUnassigned = 0x700;
      TYPE_TEXT_CACHE = new byte[maxUnassigned];
      for (int i = 0; i < maxUnassigned; i++) {
        TYPE_TEXT_CACHE[i] = Character.getDirectionality(i);
      }
    }

    public DirectionalityEstimator(final CharSequence t, final boolean isHtml) {
      text = t;
      this.isHtml = isHtml;
      length = text.length();
    }

    /** Returns the directionality of a character, using the cache where possible. */
    public static byte getDirectionality(final char c) {
      if (c < 0x700) {
        return TYPE_TEXT_CACHE[c];
      }
      return Character.getDirectionality(c);
    }

    /**
     * Returns the directionality of the character before the current position and moves the
     * position back over it, handling surrogate pairs and, for HTML, tags and entities.
     */
    public byte previousDirectionality() {
      // Precondition: pos > 0; every caller loops while pos > 0.
      lastChar = text.charAt(pos - 1);
      // codePointBefore joins a low surrogate with its high half, and charCount steps back 2, or 1
      // if unpaired. HTML checks are skipped for it.
      if (Character.isLowSurrogate(lastChar)) {
        final int cp = Character.codePointBefore(text, pos);
        pos -= Character.charCount(cp);
        return Character.getDirectionality(cp);
      }
      pos--;
      byte dir = getDirectionality(lastChar);
      if (isHtml) {
        if (lastChar == '>') {
          dir = skipTagBackward();
        } else if (lastChar == ';') {
          dir = skipEntityBackward();
        }
      }
      return dir;
    }

    /**
     * Returns the directionality of the character at the current position and moves the
     * position past it, handling surrogate pairs and, for HTML, tags and entities.
     */
    public byte nextDirectionality() {
      // Precondition: pos < length.
      lastChar = text.charAt(pos);
      // A high surrogate steps forward 2 chars, or 1 if unpaired, and skips the HTML checks.
      if (Character.isHighSurrogate(lastChar)) {
        final int cp = Character.codePointAt(text, pos);
        pos += Character.charCount(cp);
        return Character.getDirectionality(cp);
      }
      pos++;
      byte dir = getDirectionality(lastChar);
      if (isHtml) {
        if (lastChar == '<') {
          dir = skipTagForward();
        } else if (lastChar == '&') {
          dir = skipEntityForward();
        }
      }
      return dir;
    }

    /**
     * Returns the first strong directionality of the text, skipping over text inside
     * embeddings.
     */
    public int estimateEntryDirection() {
      // Embedding and override starts raise the level and record its direction, and PDF lowers it.
      // A strong char at level 0 answers at once. Neutrals at level 0 are skipped; inside an
      // embedding, any char but a boundary neutral ends the scan.
      pos = 0;
      int embeddingLevel = 0;
      int embeddingLevelDir = 0;
      int firstNonEmptyEmbeddingLevel = 0;
      while (pos < length && firstNonEmptyEmbeddingLevel == 0) {
        switch (nextDirectionality()) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            ++embeddingLevel;
            embeddingLevelDir = -1;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            ++embeddingLevel;
            embeddingLevelDir = 1;
            break;
          case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            --embeddingLevel;
            embeddingLevelDir = 0;
            break;
          case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
            break;
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            if (embeddingLevel == 0) {
              return -1;
            }
            firstNonEmptyEmbeddingLevel = embeddingLevel;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            if (embeddingLevel == 0) {
              return 1;
            }
            firstNonEmptyEmbeddingLevel = embeddingLevel;
            break;
          default:
            firstNonEmptyEmbeddingLevel = embeddingLevel;
            break;
        }
      }
      if (firstNonEmptyEmbeddingLevel == 0) {
        return 0;
      }
      // If the last format char seen was an embedding start, that embedding encloses the char and
      // gives the answer.
      if (embeddingLevelDir != 0) {
        return embeddingLevelDir;
      }
      // Walk back to find the embedding that encloses the first non-empty level.
      while (pos > 0) {
        // E.g. RLE, LRE, PDF, 'a': 'a' is at level 1 after a PDF, so walking back skips the closed
        // LRE and returns 1 at the RLE.
        switch (previousDirectionality()) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
              return -1;
            }
            --embeddingLevel;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
              return 1;
            }
            --embeddingLevel;
            break;
          case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            ++embeddingLevel;
            break;
          default:
            break;
        }
      }
      // Reached when no start matches, e.g. a stray PDF before 'a' gives level -1 and returns 0.
      return 0;
    }

    /**
     * Returns the last strong directionality of the text, skipping over text inside
     * embeddings.
     */
    public int estimateExitDirection() {
      // Mirrors the entry scan from the end: going backward, PDF raises the level and a start
      // lowers it. The first start at the level of the last non-neutral char decides.
      pos = length;
      int embeddingLevel = 0;
      int lastNonEmptyEmbeddingLevel = 0;
      // E.g. 'a', RLE, 'b', PDF returns 1: 'b' is last and sits inside the RTL embedding.
      while (pos > 0) {
        switch (previousDirectionality()) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            if (embeddingLevel == 0) {
              return -1;
            }
            if (lastNonEmptyEmbeddingLevel == 0) {
              lastNonEmptyEmbeddingLevel = embeddingLevel;
            }
            break;
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            // Also matches an unclosed start at level 0, e.g. text ending in LRE returns -1.
            if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
              return -1;
            }
            --embeddingLevel;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            if (embeddingLevel == 0) {
              return 1;
            }
            if (lastNonEmptyEmbeddingLevel == 0) {
              lastNonEmptyEmbeddingLevel = embeddingLevel;
            }
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
              return 1;
            }
            --embeddingLevel;
            break;
          case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            ++embeddingLevel;
            break;
          case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
            break;
          default:
            if (lastNonEmptyEmbeddingLevel == 0) {
              lastNonEmptyEmbeddingLevel = embeddingLevel;
            }
            break;
        }
      }
      // Empty text, or text with only neutrals and no format chars, gives 0.
      return 0;
    }

    /**
     * Skips forward over an HTML tag after a '<'. Returns whitespace directionality when the tag
     * is closed, otherwise restores the position and treats the '<' as a neutral.
     */
    public final byte skipTagForward() {
      final int initialPos = pos;
      while (pos < length) {
        lastChar = text.charAt(pos++);
        if (lastChar == '>') {
          return Character.DIRECTIONALITY_WHITESPACE;
        }
        // Quoted values are skipped whole, so a '>' inside quotes does not end the tag; an
        // unclosed quote runs to the end of the text.
        if (lastChar == '"' || lastChar == '\'') {
          char quote = lastChar;
          while (pos < length && (lastChar = text.charAt(pos++)) != quote) {
            ; // do nothing.
          }
        }
      }
      pos = initialPos;
      lastChar = '<';
      return Character.DIRECTIONALITY_OTHER_NEUTRALS;
    }

    /** Skips forward over an HTML entity after a '&'. */
    public final byte skipEntityForward() {
      // With no ';' the rest of the text is consumed as one entity.
      while (pos < length && (lastChar = text.charAt(pos++)) != ';') {
        ; // do nothing.
      }
      return Character.DIRECTIONALITY_WHITESPACE;
    }

    /**
     * Skips backward over an HTML tag before a '>'. Returns whitespace directionality when the
     * tag start is found, otherwise restores the position and treats the '>' as a neutral.
     */
    public final byte skipTagBackward() {
      final int initialPos = pos;
      while (pos > 0) {
        lastChar = text.charAt(--pos);
        if (lastChar == '<') {
          return Character.DIRECTIONALITY_WHITESPACE;
        }
        // Another '>' before any '<' means the first one did not end a tag.
        if (lastChar == '>') {
          break;
        }
        // Quoted values are skipped backward as a unit, as in skipTagForward.
        if (lastChar == '"' || lastChar == '\'') {
          char quote = lastChar;
          while (pos > 0 && (lastChar = text.charAt(--pos)) != quote) {
            ; // do nothing.
          }
        }
      }
      pos = initialPos;
      lastChar = '>';
      return Character.DIRECTIONALITY_OTHER_NEUTRALS;
    }

    /**
     * Skips backward over an HTML entity before a ';'. Returns whitespace directionality when the
     * '&' is found, otherwise restores the position and treats the ';' as a neutral.
     */
    public final byte skipEntityBackward() {
      final int initialPos = pos;
      while (pos > 0) {
        lastChar = text.charAt(--pos);
        if (lastChar == '&') {
          return Character.DIRECTIONALITY_WHITESPACE;
        }
        // A second ';' ends the search, so at most one entity is matched.
        if (lastChar == ';') {
          break;
        }
      }
      pos = initialPos;
      lastChar = ';';
      return Character.DIRECTIONALITY_OTHER_NEUTRALS;
    }
  }

  /** Builder for {@link BidiFormatter} instances. */
  public static final class BidiFormatterBuilder {
    public boolean isRtlContext;
    public int flags;
    public CharFilter heuristic;

    /** Creates a builder using the directionality of the default locale. */
    public BidiFormatterBuilder() {
      reset(isRtlLocale(Locale.getDefault()));
    }

    /** Returns the cached formatter for the given context directionality. */
    public static BidiFormatter getInstance(final boolean rtlContext) {
      return rtlContext ? RTL_FORMATTER : LTR_FORMATTER;
    }

    /**
     * Creates a BidiFormatter instance with the BidiFormatterBuilder's configuration.
     *
     * @return A BidiFormatter instance with the BidiFormatterBuilder's configuration.
     */
    public BidiFormatter build() {
      if (flags == 2 && heuristic == DEFAULT_DIRECTION) {
        // The default configuration is served by the cached instances.
        return getInstance(isRtlContext);
      }
      return new BidiFormatter(isRtlContext, flags, heuristic);
    }

    /** Resets the builder to its initial state, copying the given context directionality. */
    public final void reset(final boolean isRtlLocale) {
      // Restores flags 2 and the default heuristic, so build() then returns a shared instance.
      this.isRtlContext = isRtlLocale;
      this.heuristic = DEFAULT_DIRECTION;
      this.flags = 2;
    }
  }

  /** Creates a BidiFormatter for the default locale. */
  public static BidiFormatter getInstance() {
    // Uses the default flags and heuristic, so this returns RTL_FORMATTER or LTR_FORMATTER and
    // never a new object.
    return new BidiFormatterBuilder().build();
  }

  /** Returns the entry directionality of the text: -1 for LTR, 1 for RTL, 0 when unknown. */
  public static int getEntryDirection(final CharSequence unicodeWrapped) {
    // Plain-text scan: isHtml is false, so '<' and '&' count as ordinary chars.
    return new DirectionalityEstimator(unicodeWrapped, false).estimateEntryDirection();
  }

  /** Returns the exit directionality of the text: -1 for LTR, 1 for RTL, 0 when unknown. */
  public static int getExitDirection(final CharSequence unicodeWrapped) {
    return new DirectionalityEstimator(unicodeWrapped, false).estimateExitDirection();
  }

  /** Check if the Locale uses a right-to-left layout direction. */
  public static boolean isRtlLocale(final Locale locale) {
    return LocaleLayoutUtils.getLayoutDirection(locale) == 1;
  }

  /** True if flag 2 is set, which adds a mark before the wrapped text. */
  public boolean isStereoReset() {
    return (flags & 2) != 0;
  }

  /**
   * Returns LRM or RLM if needed after the text so that the surrounding context keeps its
   * directionality. Returns the empty string otherwise.
   *
   * @param unicodeWrapped CharSequence to be unicodeWrapped to be used in context
   * @param contextDir The context directionality
   */
  public final String markAfter(final CharSequence unicodeWrapped, final CharFilter contextDir) {
    // E.g. in an LTR context, RTL text, or text whose last strong char is RTL, gets an LRM after
    // it; otherwise the result is empty.
    final boolean isRtl = contextDir.accept(unicodeWrapped, 0, unicodeWrapped.length());
    if (!isRtlContext && (isRtl || getExitDirection(unicodeWrapped) == 1)) {
      return LRM_STRING;
    }
    if (isRtlContext && (!isRtl || getExitDirection(unicodeWrapped) == -1)) {
      return RLM_STRING;
    }
    return "";
  }

  /**
   * Returns LRM or RLM if needed before the text so that the surrounding context keeps its
   * directionality. Returns the empty string otherwise.
   *
   * @param unicodeWrapped CharSequence to be unicodeWrapped to be used in context
   * @param contextDir The context directionality
   */
  public final String markBefore(final CharSequence unicodeWrapped, final CharFilter contextDir) {
    // Same rule as markAfter, but it reads the entry direction, the first strong char.
    final boolean isRtl = contextDir.accept(unicodeWrapped, 0, unicodeWrapped.length());
    if (!isRtlContext && (isRtl || getEntryDirection(unicodeWrapped) == 1)) {
      return LRM_STRING;
    }
    if (isRtlContext && (!isRtl || getEntryDirection(unicodeWrapped) == -1)) {
      return RLM_STRING;
    }
    return "";
  }

  /**
   * @param isRtlContext Whether the context directionality is RTL
   * @param flags The option flags
   * @param heuristic The {@link CharFilter} to be used
   */
  public BidiFormatter(final boolean isRtlContext, final int flags, final CharFilter heuristic) {
    this.isRtlContext = isRtlContext;
    this.flags = flags;
    this.heuristic = heuristic;
  }

  /**
   * Unicode-wraps given text, regardless of what the directionality of the text might be.
   *
   * @param unicodeWrapped CharSequence to unicodeWrapped into unicode control characters
   * @param heuristic The {@link CharFilter} algorithm to be used
   * @return input CharSequence after unicode bidi markings have been inserted into it
   */
  public CharSequence wrapText(final CharSequence unicodeWrapped,
                                     final CharFilter heuristic, final boolean isolate) {
    if (unicodeWrapped == null) {
      return null;
    }
    // The direction is decided once here, then reused to pick the filters for both marks.
    final boolean isRtl = heuristic.accept(unicodeWrapped, 0, unicodeWrapped.length());
    final SpannableStringBuilder result = new SpannableStringBuilder();
    // The leading mark needs both the stereo reset flag and isolate; the trailing mark needs only
    // isolate.
    if (isStereoReset() && isolate) {
      result.append(markBefore(unicodeWrapped, isRtl ? DirectionHeuristics.RTL : DirectionHeuristics.LTR));
    }
    // Embeds only when the text and context directions differ; PDF closes the embedding.
    if (isRtl != isRtlContext) {
      result.append(isRtl ? RLE : LRE);
      result.append(unicodeWrapped);
      result.append(PDF);
    } else {
      result.append(unicodeWrapped);
    }
    if (isolate) {
      result.append(markAfter(unicodeWrapped, isRtl ? DirectionHeuristics.RTL : DirectionHeuristics.LTR));
    }
    return result;
  }

  /**
   * Unicode-wraps given output with this formatter's heuristic.
   *
   * @param unicodeWrapped CharSequence to unicodeWrapped into unicode control characters
   * @return the unicodeWrapped string after unicode bidi markings have been inserted into it
   */

  public CharSequence unicodeWrap(final CharSequence unicodeWrapped) {
    // Always isolates, using this formatter's own heuristic.
    return wrapText(unicodeWrapped, heuristic, true);
  }

}

/*
 * Fixed-size text entry with an optional integer code. The two-argument constructor sets code to 0
 * and explicit to false; the three-argument one sets both, so isExplicit tells an explicit code 0
 * apart from no code.
 */
package unnamed;

final public class TaggedText extends FixedSize {

  public final String text;
  public final int code;
  public final boolean explicit;

  public TaggedText(int estimatedLength, String text) {
    super(estimatedLength);
    this.text = text;
    this.code = 0;
    this.explicit = false;
  }

  public TaggedText(int estimatedLength, String text, int code) {
    super(estimatedLength);
    this.text = text;
    this.code = code;
    this.explicit = true;
  }

  public String getText() {
    return text;
  }

  public int getCode() {
    return code;
  }

  public boolean isExplicit() {
    return explicit;
  }


}

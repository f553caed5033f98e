/*
 * Scans link destinations, labels and titles in a character sequence from a start index, returning
 * the end index of the part or -1 when no valid part starts there. Destinations are either
 * angle-bracketed or raw with balanced parentheses, labels stop at an unescaped ']', and titles
 * use double quotes, single quotes or parentheses. Every scanner skips the character after a
 * backslash when CharUtils.isEscapable accepts it, so an escaped delimiter never ends a part.
 */
package unnamed;

public class LinkScanner {
    /**
     * For "<a b>" at 0 this returns 5, one past '>'; reaching a newline, another '<' or the end of
     * input first gives -1.
     */
    public static int scanLinkDestination(CharSequence input, int pos) {
        if (pos >= input.length()) {
            return -1;
        } else if (input.charAt(pos) == '<') {
            int i = pos + 1;

            while (true) {
                if (i >= input.length()) {
                    return -1;
                }

                char c = input.charAt(i);
                if (c == '\n' || c == '<') {
                    return -1;
                }

                if (c == '>') {
                    return i + 1;
                }

                if (c == '\\' && CharUtils.isEscapable(input, i + 1)) {
                    ++i;
                }

                ++i;
            }
        } else {
            return scanRawLinkDestination(input, pos);
        }
    }

    /**
     * Returns the index of the first space, NUL, control character or unmatched ')', e.g. "a(b)c
     * d" at 0 gives 5; a stop right at pos gives -1 except for ')', and reaching the end returns
     * the length.
     */
    public static int scanRawLinkDestination(CharSequence input, int pos) {
        int bracketDepth = 0;

        int i;
        for(i = pos; i < input.length(); ++i) {
            char c = input.charAt(i);
            if (c != 0 && c != ' ') {
                if (c != '\\') {
                    if (c != '(') {
                        if (c == ')') {
                            if (bracketDepth == 0) {
                                return i;
                            }

                            --bracketDepth;
                        } else if (Character.isISOControl(c)) {
                            return i == pos ? -1 : i;
                        }
                    } else {
                        ++bracketDepth;
                        // A 33rd open '(' that is still unclosed makes the destination invalid.
                        if (bracketDepth > 32) {
                            return -1;
                        }
                    }
                } else if (CharUtils.isEscapable(input, i + 1)) {
                    ++i;
                }

            } else {
                return i == pos ? -1 : i;
            }
        }

        return input.length();
    }

    /**
     * Returns the index of the first unescaped ']', e.g. "ab]" at 0 gives 2; an unescaped '['
     * gives -1, and no ']' gives the input length.
     */
    public static int scanLinkLabel(CharSequence input, int pos) {
        for(int i = pos; i < input.length(); ++i) {
            char c = input.charAt(i);
            switch(c) {
                case '[':
                    return -1;
                case '\\':
                    if (CharUtils.isEscapable(input, i + 1)) {
                        ++i;
                    }
                    break;
                case ']':
                    return i;
            }
        }

        return input.length();
    }

    public static int scanLinkTitle(CharSequence input, int pos) {
        if (pos >= input.length()) {
            return -1;
        } else {
            char endDelim;
            switch(input.charAt(pos)) {
                case '"':
                    endDelim = '"';
                    break;
                case '\'':
                    endDelim = '\'';
                    break;
                case '(':
                    endDelim = ')';
                    break;
                default:
                    return -1;
            }

            // For "(x)" at 0 the search starts at 1, finds ')' at 2 and the title ends at 3; an
            // unclosed title reaches the length and fails the check below.
            int s = scanUntilDelimiter(input, pos + 1, endDelim);
            if (s == -1) {
                return -1;
            } else {
                return s < input.length() && input.charAt(s) == endDelim ? s + 1 : -1;
            }
        }
    }

    public static int scanUntilDelimiter(CharSequence input, int pos, char delim) {
        for(int i = pos; i < input.length(); ++i) {
            char c = input.charAt(i);
            if (c == '\\' && CharUtils.isEscapable(input, i + 1)) {
                ++i;
            } else {
                if (c == delim) {
                    return i;
                }

                // Only parenthesized titles reject a nested unescaped '('.
                if (delim == ')' && c == '(') {
                    return -1;
                }
            }
        }

        return input.length();
    }
}

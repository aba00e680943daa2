package app.json.internal;

import common.JsonParsingUtils;

import text.StringSearchKt;

public final class StringLexer extends AbstractStringLexer {

    @Override
    public final int skipWhitespaceAndComments() {
        int pos = this.position;

        // -1 marks input already used up and is returned unchanged.
        if (pos == -1) {
            return pos;
        }

        while (true) {
            String src = this.source;
            if (pos >= src.length()) {
                break;
            }

            char c = src.charAt(pos);

            if (c == 32 || c == 10 || c == 13 || c == 9) {
                pos++;
            } else if (c == '/') {
                int next = pos + 1;
                if (next >= src.length()) {
                    break;
                }
                char n = src.charAt(pos + 1);

                if (n == '*') {
                    pos += 2;

                    int index = StringSearchKt.indexOfString(
                            src,
                            "*/",
                            pos,
                            false,
                            4
                    );

                    if (index == -1) {
                        // position is moved to the end before fail reports the unterminated
                        // comment.
                        this.position = src.length();
                        JsonParsingUtils.fail(this, "Expected end of the block comment: \"*/\", but had EOF instead", 0, null, 6);
                        throw null;
                    }

                    pos = index + 2;
                } else if (n == '/') {
                    pos += 2;

                    int index = StringSearchKt.indexOfChar(src, '\n', pos, false, 4);

                    // A line comment with no newline consumes the rest of the source.
                    pos = index == -1 ? src.length() : index + 1;
                } else {
                    // A '/' followed by any other character is left as a token start.
                    break;
                }
            } else {
                break;
            }
        }

        this.position = pos;
        return pos;
    }

    @Override
    public final boolean peekIsWhitespace() {
        int index = this.skipWhitespaceAndComments();
        String src = this.source;
        // True only when a character remains and isValueStart accepts it; -1 or an index at the
        // end gives false.
        return index < src.length() && index != -1
                ? JsonParsingUtils.isValueStart(src.charAt(index))
                : false;
    }

    @Override
    public final byte nextTokenType() {
        int pos = this.skipWhitespaceAndComments();
        String src = this.source;
        if (pos < src.length() && pos != -1) {
            // Advancing past the character makes it consumed; 10 is returned when none remains.
            this.position = pos + 1;
            return TokenClasses.forChar(src.charAt(pos));
        } else {
            return 10;
        }
    }

    @Override
    public final void consumeExpected(char expected) {
        int pos = this.skipWhitespaceAndComments();
        String src = this.source;

        if (pos < src.length() && pos != -1) {
            char c = src.charAt(pos);
            // position advances even on a mismatch, so the error is reported just after the wrong
            // character.
            this.position = pos + 1;
            if (c != expected) {
                this.expectedError(expected);
                throw null;
            }
            return;
        }

        // At end of input position becomes -1 before the error.
        this.position = -1;
        this.expectedError(expected);
        throw null;
    }

    @Override
    public final byte peekTokenType() {
        int pos = this.skipWhitespaceAndComments();
        String src = this.source;
        if (pos < src.length() && pos != -1) {
            // position stays on the character, so the next read sees it again.
            this.position = pos;
            return TokenClasses.forChar(src.charAt(pos));
        } else {
            return 10;
        }
    }

    public StringLexer(String source) {
        super(source);
    }
}

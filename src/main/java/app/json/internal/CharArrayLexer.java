/*
 * Reads JSON from a refillable char buffer. Each token method first calls consumeBuffer, then
 * skipWhitespaceAndComments, which moves position past spaces, tabs, CR, LF and both comment
 * styles, and then reads the character there. nextTokenType and consumeExpected step past that
 * character, while peekTokenType and peekIsWhitespace leave position on it. A position of -1, or
 * one at or past limit, means the input is used up, and the token readers then return class 10.
 */
package app.json.internal;

import common.JsonParsingUtils;

import app.feedback.TypedDispatcher;

import kotlin.Pair;

import text.StringSearchKt;

public final class CharArrayLexer extends AbstractCharArrayLexer {

    @Override
    public final int skipWhitespaceAndComments() {
        // Starts from position and alternates nextNonSpace with skipping by hand until it lands on
        // a character that is neither whitespace nor the start of a comment. That index is stored
        // in position and returned.
        int pos = this.position;
        while (true) {
            pos = nextNonSpace(pos);
            if (pos == -1) {
                break;
            }
            CharArrayBuffer buf = this.input;
            char[] array = buf.buffer;
            char c = array[pos];

            // 32, 10, 13 and 9 are space, LF, CR and tab.
            if (c == 32 || c == 10 || c == 13 || c == 9) {
                ++pos;
                continue;
            }
            // 47 is '/'; any other character is where the next token starts.
            if (c != 47) {
                break;
            }

            int next = pos + 1;
            // A '/' in the last buffered slot stops the scan there and is left to be read as a
            // token.
            if (next >= buf.limit) {
                break;
            }

            int offset = pos + 2;
            char peek = array[next];
            // first: position after the skipped part, second: whether a comment was skipped
            Pair pair;
            comment: {
                if (peek == '*') {
                    int charsScanned = 0;
                    while (true) {
                        if (pos != -1) {
                            int search = StringSearchKt.indexOfString(buf, "*/", offset, false, 4);
                            if (search != -1) {
                                search += 2;
                                pair = new Pair<>(search, Boolean.TRUE);
                                break;
                            }
                            // No terminator in the buffered text: if the last character isn't '*',
                            // nextNonSpace is asked for input from the buffer end and the search
                            // goes on from what it returns; a -1 there ends in the EOF failure.
                            int bufferLimit = buf.limit;
                            offset = bufferLimit - 1;
                            if (buf.buffer[offset] != '*') {
                                offset = nextNonSpace(bufferLimit);
                                pos = offset;
                                continue;
                            }
                            if (bufferLimit - offset <= lookahead) {
                                this.position = offset;
                                consumeBuffer();
                                if (this.position == 0 && buf.limit != 0) {
                                    offset = 0;
                                } else {
                                    offset = -1;
                                }
                            }
                            // This retry is allowed once; a second trailing-star case, or an
                            // offset of -1, falls through to the failure below.
                            if (charsScanned == 0) {
                                charsScanned = 1;
                                pos = offset;
                                continue;
                            }
                        }
                        // position is moved to limit before fail reports the unterminated comment.
                        this.position = buf.limit;
                        JsonParsingUtils.fail(this, "Expected end of the block comment: \"*/\", but had EOF instead", 0, null, 6);
                        throw null;
                    }
                } else if (peek == '/') {
                    // Line comment: it ends just after the next '\n', and while none is buffered,
                    // more input is requested from the buffer end.
                    while (pos != -1) {
                        int lineEnd = StringSearchKt.indexOfChar(buf, '\n', offset, false, 4);
                        if (lineEnd == -1) {
                            offset = nextNonSpace(buf.limit);
                            pos = offset;
                            continue;
                        }
                        lineEnd += 1;
                        pair = new Pair<>(lineEnd, Boolean.TRUE);
                        break comment;
                    }
                    // Input ran out inside a line comment, so -1 is carried on as the new
                    // position.
                    pair = new Pair<>(-1, Boolean.TRUE);
                } else {
                    // A '/' followed by anything else is not a comment, so the scan stops on the
                    // '/'.
                    pair = new Pair<>(pos, Boolean.FALSE);
                }
            }
            // A TRUE second value means a comment was skipped, and scanning continues from the
            // first value.
            pos = ((Number) pair.component1()).intValue();
            if (!(Boolean) pair.component2()) {
                break;
            }
        }

        this.position = pos;
        return pos;
    }

    @Override
    public final boolean peekIsWhitespace() {
        this.consumeBuffer();
        int i = this.skipWhitespaceAndComments();
        CharArrayBuffer buf = this.input;

        // True only when a character remains after skipping and isValueStart accepts it; -1 or an
        // index at or past limit gives false.
        return i < buf.limit && i != -1
                ? JsonParsingUtils.isValueStart(buf.buffer[i])
                : false;
    }

    @Override
    public final byte nextTokenType() {
        this.consumeBuffer();
        int pos = this.skipWhitespaceAndComments();
        CharArrayBuffer buf = this.input;

        if (pos < buf.limit && pos != -1) {
            // position moves past the character, so the next call starts after this token.
            this.position = pos + 1;
            return TokenClasses.forChar(buf.buffer[pos]);
        } else {
            // 10 stands for no remaining character.
            return 10;
        }
    }

    @Override
    public final void consumeExpected(char expected) {
        this.consumeBuffer();
        int pos = this.skipWhitespaceAndComments();
        CharArrayBuffer buf = this.input;

        if (pos >= buf.limit || pos == -1) {
            // At end of input position becomes -1 before expectedError reports the missing
            // character.
            this.position = -1;
            this.expectedError(expected);
            throw null;
        }

        char c = buf.buffer[pos];
        ++pos;
        // position advances even on a mismatch, so the error is raised with position just after
        // the offending character.
        this.position = pos;

        if (c != expected) {
            this.expectedError(expected);
            throw null;
        }
    }

    @Override
    public final byte peekTokenType() {
        this.consumeBuffer();
        int pos = this.skipWhitespaceAndComments();
        CharArrayBuffer buf = this.input;

        if (pos < buf.limit && pos != -1) {
            // position stays on the character, so a following nextTokenType reads the same one
            // again.
            this.position = pos;
            return TokenClasses.forChar(buf.buffer[pos]);
        } else {
            return 10;
        }
    }

    public CharArrayLexer(TypedDispatcher source, char[] buffer) {
        super(source, buffer);
    }
}

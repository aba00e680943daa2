/*
 * Chooses how to read the next JSON element from the lexer's peeked token, wrapped in a
 * DeepRecursiveFunction so deeply nested input does not exhaust the call stack.
 */
package app.json.internal

import app.json.JsonElement

internal fun JsonTreeReader.parseElement(): DeepRecursiveFunction<Unit, JsonElement> =
    DeepRecursiveFunction {
        when (lexer.peekNextToken().toInt()) {
            1 -> readValue(isString = true) // string token
            0 -> readValue(isString = false) // unquoted literal token
            6 -> readObject() // '{'
            8 -> readArray() // '['
            else -> lexer.fail("Can't begin reading element, unexpected token")
        }
    }

// Stand-in for Brigadier's StringReader: the command text and how far it has been read.
package com.mojang.brigadier;

public final class StringReader {
    public final String string;
    public int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    /** Reads up to the next space. */
    public String readWord() {
        int start = cursor;
        while (cursor < string.length() && string.charAt(cursor) != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }
}

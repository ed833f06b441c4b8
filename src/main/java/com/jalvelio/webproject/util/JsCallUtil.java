package com.jalvelio.webproject.util;

/**
 * Builds the "javascript:" urls that call a page function.
 */
public final class JsCallUtil {

    /**
     * build("f", "a", "b'c") gives javascript:f('a','b\'c'); a null argument is passed as null.
     */
    public static String build(String function, String... args) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            appendQuoted(script, args[i]);
        }
        return wrap(script.append(')').toString());
    }

    /**
     * Prefixes "javascript:" unless the script already has it.
     */
    public static String wrap(String script) {
        return script.startsWith("javascript:") ? script : "javascript:" + script;
    }

    private static void appendQuoted(StringBuilder out, String value) {
        if (value == null) {
            out.append("null");
            return;
        }
        out.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                default:
                    // '%' too: a javascript: url may be percent-decoded before it runs.
                    if (c < 0x20 || c == '%' || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                    break;
            }
        }
        out.append('\'');
    }
}

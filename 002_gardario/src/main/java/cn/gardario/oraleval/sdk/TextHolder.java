/*
 * Holds either a tagged string or just a size. length() reports the string's length when text is
 * set and the stored size otherwise.
 */
package cn.gardario.oraleval.sdk;

final class TextHolder {
    public int tag;
    public String text;

    private int size = 0;

    public TextHolder(int tag, String text) {
        this.tag = tag;
        this.text = text;
    }

    public final int length() {
        if (text != null) {
            return text.length();
        }
        return size;
    }

    public TextHolder(int size) {
        this.size = size;
    }

    @Override
    public final Object clone() {
        // Copies only tag and text. A size-only holder therefore clones into one with null text
        // whose length() is 0.
        return new TextHolder(tag, text);
    }

    public final byte[] encodeXor() {
        // Uses the platform default charset, and each byte is XORed with 0x40. A null text throws
        // NullPointerException.
        byte[] result = text.getBytes();
        for (int i = 0; i < result.length; i++) {
            result[i] ^= 0x40;
        }
        return result;
    }
}

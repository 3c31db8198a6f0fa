/*
 * Serializes one protocol request into bytes. The layout is an 8-byte header holding the command,
 * a big-endian total length and item count, and one 8-byte index entry per param (tag byte, three
 * zeros, value length). The XOR-encoded values follow, then the raw payload and a 2-byte end
 * marker. Static helpers read big-endian ints back out of responses.
 */
package cn.gardario.oraleval.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RequestPacket {
    private int          command;
    private Set<TextHolder>          params;
    private byte[]          payload;

    public RequestPacket(int command, Set<TextHolder> params) {
        this(command, params, new byte[0], 0, 0);
    }

    /**
     * Copies the payload bytes and the param set, so later changes by the caller do not affect the
     * packet.
     */
    public RequestPacket(int command, Set<TextHolder> params, byte[] data, int offset, int length) {
        this.command = command;
        // copies the first 'length' bytes of data; 'offset' is not used
        this.payload = new byte[length];
        System.arraycopy(data, 0, this.payload, 0, length);
        this.params = new HashSet<TextHolder>(params);
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream(1500);
            // Flag
            outputStream.write('M');
            outputStream.write('@');
            // Ver
            outputStream.write(2);
            outputStream.write(1);
            // Cmd
            outputStream.write(command);
            // Start flag
            outputStream.write(1);
            // Compress Algorithm
            outputStream.write(0);
            // Resvered item size
            outputStream.write(0);

            // total length, starting with the payload
            int totalLength = this.payload.length;

            // calculate size and encode text part
            List<byte[]> list = new ArrayList<byte[]>(params.size());
            // Tags are cut to one byte and kept index-aligned with list because both are filled in
            // the same pass over params.
            byte[] keys = new byte[params.size()];
            int index = 0;
            // Four bytes for the item-count field.
            totalLength += 4;
            for (TextHolder textHolder : params) {
                totalLength += 8;
                byte[] encrypt = textHolder.encodeXor();
                list.add(encrypt);
                keys[index] = (byte) textHolder.tag;
                totalLength += encrypt.length;
                index++;
            }
            // Two bytes for the end marker; the total covers everything after the length field.
            // Example: two values of 3 and 5 bytes with a 100-byte payload give 100 + 4 + 11 + 13
            // + 2 = 130.
            totalLength += 2;
            writeInt(totalLength, outputStream);
            // The collection item count
            writeInt(this.params.size(), outputStream);
            // tag info wrote to output stream

            for (int i = 0, n = list.size(); i < n; i++) {
                byte[] value = list.get(i);
                outputStream.write(keys[i]);
                outputStream.write(0);
                outputStream.write(0);
                outputStream.write(0);
                writeInt(value.length, outputStream);
            }

            // tag value wrote to output stream
            for (byte[] values : list) {
                outputStream.write(values, 0, values.length);
            }

            outputStream.write(this.payload, 0, payload.length);
            // end flag
            outputStream.write('!');
            outputStream.write('@');
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeInt(int i, OutputStream os) throws IOException {
        // Big-endian; write keeps only the low 8 bits, so the top byte needs no mask.
        os.write(i >> 24);
        os.write((i >> 16) & 0xFF);
        os.write((i >> 8) & 0xFF);
        os.write(i & 0xFF);
    }

    /**
     * Consumes four bytes and advances the buffer position; fewer remaining bytes throw
     * BufferUnderflowException.
     */
    public static int readIntFromBuffer(ByteBuffer buffer) {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; ++i) {
            temp[i] = buffer.get();
        }
        return readIntAt(temp, 0);
    }

    public static int readIntAt(byte[] src, int offset) {
        // Masking with 0xFF stops sign extension; for example bytes 00 00 01 2C give 300.
        int b1 = (src[offset] & 0xFF) << 24;
        int b2 = (src[offset + 1] & 0xFF) << 16;
        int b3 = (src[offset + 2] & 0xFF) << 8;
        int b4 = src[offset + 3] & 0xFF;
        return b1 | b2 | b3 | b4;
    }

}

/*
 * Parses one server response in the constructor: an 8-byte header with a status code and body
 * length, then a body of entry count, 8-byte entry headers, masked entry texts and an optional
 * trailing message. Entries stay null for an empty body; message stays null unless bytes remain
 * after the entries.
 */
package cn.gardario.oraleval.sdk;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.ArrayList;
import java.util.List;

final class ResponseReader {

    public int code;

    public String message;

    List<TextHolder> entries;

    public ResponseReader(ByteChannel byteChannel) throws IOException {

        // Loops because one read may return fewer than 8 bytes; a negative return means end of
        // stream.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);
        while (buffer.hasRemaining()) {
            if (byteChannel.read(buffer) < 0) {
                throw new IOException("unexpected end of response header");
            }
        }
        byte[] rawResult = buffer.array();

        code = RequestPacket.readIntAt(rawResult, 0);
        int length = RequestPacket.readIntAt(rawResult, 4);

        // The code field is already set here, so an empty body still yields a status.
        if (length == 0) {
            Log.i("Server Response", "response length 0. return");
            return;
        }
        // At least 4 bytes are needed for the entry count read below.
        if (length < 4) {
            throw new IOException("invalid response length:" + length);
        }
        try {
            rawResult = new byte[length];
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("oom try to alloc bytes:" + length);
        }

        buffer = ByteBuffer.wrap(rawResult);

        int read = 0;
        Log.i("Server Response", "to read " + length + " bytes for result");
        while (read < length) {
            int n = byteChannel.read(buffer);
            if (n < 0) {
                throw new IOException("unexpected end of response after " + read + " bytes");
            }
            read += n;
        }

        // Returns the position to 0 so parsing starts at the entry count.
        buffer.rewind();

        int total = RequestPacket.readIntFromBuffer(buffer);
        // length now counts unconsumed body bytes; whatever is left after the entries becomes the
        // message.
        length -= 4;
        // Each entry needs an 8-byte header, so with 20 bytes remaining at most 2 entries are
        // accepted.
        if (total < 0 || total > buffer.remaining() / 8) {
            throw new IOException("invalid entry count:" + total);
        }

        entries = new ArrayList<TextHolder>(total);
        for (int i = 0; i < total; i++) {
            // Entry header: one tag byte, three ignored bytes, then the text length.
            byte tag = buffer.get();
            buffer.get();
            buffer.get();
            buffer.get();
            int len = RequestPacket.readIntFromBuffer(buffer);
            length -= 8;
            if (len < 0 || len > buffer.remaining()) {
                throw new IOException("invalid entry length:" + len);
            }

            TextHolder holder = new TextHolder(len);
            holder.tag = tag;
            entries.add(holder);
        }

        // Texts follow all headers, in the same order as the entries list.
        for (TextHolder holder : entries) {
            if (holder.length() > buffer.remaining()) {
                throw new IOException("invalid entry length:" + holder.length());
            }
            byte[] buf = new byte[holder.length()];
            buffer.get(buf, 0, holder.length());
            length -= holder.length();

            // entry text is XOR-masked with 0x40
            for (int i = 0; i < holder.length(); ++i) {
                buf[i] ^= 0x40;
            }

            holder.text = new String(buf);
        }

        // Example: a 30-byte body with one 10-byte text leaves 30-4-8-10 = 8 message bytes.
        if (length > 0) {
			/* 处理字符串。
			 * 得到报错信息后，对其进行截取，截取到\0或1结尾。
			 */
            byte[] buf = new byte[length];
            buffer.get(buf, 0, length);
            int msgLength = 0;
            // Stops at the first 0 or 1 byte; later bytes are dropped.
            for (int i = 0; i < length; i++) {
                if (buf[i] == '\0' || buf[i] == '\1')
                    break;
                // message bytes are XOR-masked with 1
                buf[i] = (byte) (buf[i] ^ 1);
                ++msgLength;
            }
            message = new String(buf, 0, msgLength);
        }
    }
}

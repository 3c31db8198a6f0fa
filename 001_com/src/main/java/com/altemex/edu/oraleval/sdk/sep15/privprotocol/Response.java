/*
 * Parses server responses: an 8-byte head holding Code and the body length, then a body of
 * attribute count, 8-byte attribute heads, values and optional trailing text. The channel
 * constructor reads and parses everything in one call. The other route is setHead then setBody,
 * where the caller reads the bytes itself; setHead rejects a length of 0 or over the limit, and
 * setBody sets FillDone when done. Both routes XOR value bytes with 0x40 and trailing bytes with
 * 0x01, and use checkLength to throw BufferUnderflowException before any declared length exceeds
 * the bytes left. getMp3URL turns the value of attribute 28 into a playback URL.
 */
package com.altemex.edu.oraleval.sdk.sep15.privprotocol;

import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器应答数据包格式
    uint_32 Version
    uint_32 BodyLen	包体长度
    uint_32 AttrNum	属性数目
    uint_8 Code	属性Code码
    uint_8 Flag
    uint_8 Reserved[2]
    uint_32 Length	属性值长度
 */
public class Response {
    private static final String TAG = "Server Response";
    /**
     * Carries the whole head packed into a long, which toString prints.
     */
    public static class NetworkHajackException extends IOException {
        private long _head;

        public NetworkHajackException(long head) {
            _head = head;
        }
        
        @Override
        public String toString() {
            return super.toString() + "-unexpected length" + _head;
        }
    }

    public Response() {        
    }
    
    public Response(final ReadableByteChannel channel) throws IOException {
        byte[] buf = new byte[8];
        ByteBuffer buffer = ByteBuffer.wrap(buf);
        // Loops until the whole head arrives, as the body read below does.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new EOFException("channel closed after " + buffer.position() + " of 8 head bytes");
            }
        }
        buf = buffer.array();
        
        //read head.
        Code = Utils.IntfromByte(buf, 0);// uint_32 Version; Version
        final int totalLen = Utils.IntfromByte(buf, 4);// uint_32 BodyLen;包体长度
        // A zero length returns with _attrs and Value null; getAttributes then yields an empty
        // array.
        if (totalLen == 0) {
            LogBuffer.ONE.i(TAG, "response length 0. return");
            return;
        }

        // 10 × 1024 × 1024 = 10,485,760 bytes; at or past that limit a RuntimeException is thrown
        // rather than an IOException.
        if (totalLen >= 10*1024*1024) {
            throw new RuntimeException("can not alloc too much bytes:" + totalLen);
        }
        buffer = ByteBuffer.wrap(new byte[totalLen]);

        // read data
        int read = 0;
        LogBuffer.ONE.i(TAG, "to read " + totalLen + " bytes for result");
        do {
            final int n = channel.read(buffer);
            if (n < 0) {
                throw new EOFException("channel closed after " + read + " of " + totalLen + " bytes");
            }
            read += n;
        } while (read < totalLen);
        ((Buffer) buffer).rewind();
        final int attrNum = Utils.ReadInt(buffer);
        // All attribute heads, 8 bytes each, must fit in what remains; a negative count gives a
        // negative need and also underflows. Example: 3 attributes need 24 bytes.
        checkLength(8L * attrNum, buffer);
        long valuesLen = 0;

        // read body;
        int toRead = totalLen - 4;
        _attrs = new ArrayList<Attribute>(attrNum);
        //body;
        for (int i = 0; i < attrNum; i++) 
        {
            final int code = buffer.get();// Code
            final int Flag = buffer.get();// Flag
            final int Reserved0 = buffer.get();///Reserved 2
            final int Reserved1 = buffer.get();///Reserved 2
            final int len  = Utils.ReadInt(buffer);// ValueLen
            valuesLen += len;
            // After each head, the values seen so far plus the heads still to come must fit; a
            // negative len forces −1 and underflow. Example: 2 attributes whose first len is 10
            // need 10 + 8 = 18 bytes remaining.
            checkLength(len < 0 ? -1 : valuesLen + 8L * (attrNum - i - 1), buffer);
            toRead -= 8;
            final Attribute attr = new Attribute(len);
            attr.Code = code;
            _attrs.add(attr);    
        }
        
        //read values;
        for (final Attribute attr : _attrs) {
            byte[] bytes = new byte[attr.getBodyLength()];
            buffer.get(bytes, 0, attr.getBodyLength());
            toRead -= attr.getBodyLength();
            for (int i = 0; i < attr.getBodyLength(); i++) {
                bytes[i] ^= 0x40;
            }
            // Decoded with the platform default charset.
            attr.Value = new String(bytes);
        }

        // Trailing bytes are XORed with 0x01 one by one; a raw 0 or 1 byte, tested before the XOR,
        // ends the text. Example: three bytes followed by a 0 give a three-character Value.
        if (toRead > 0) {
            int tl = 0;
            final byte[] bytes = new byte[toRead];
            buffer.get(bytes, 0, toRead);
            for (int i = 0; i < toRead; i++) {
                if (bytes[i] == 0 || bytes[i] == 1) {
                    break;
                }
                bytes[i] ^= 0x01;
                tl++;
            }
            Value = new String(bytes, 0, tl);
        }
    }

	// 将 "a:b:c" 形式的记录串转为 mp3 播放地址，路径按 c/b/a 拼接
	public static String getMp3URL(String s) {
		String time = null;
		try {
			String[] ssarray = s.split(":");
			time = "http://eval-audio.example:9088/WebAudio-1.0-SNAPSHOT/audio/play/"
					+ ssarray[2] + "/" + ssarray[1] + "/" + ssarray[0];
		} catch (Exception e) {

		}
		return time;
	}
    /**
     * Uses only the first attribute with code 28; returns null when there is none or its value is
     * null.
     */
    public String getMp3URL() {
        if (_attrs != null) {
            for (Attribute attr : _attrs) {
                if (attr.Code == 28) {
                    return attr.Value != null ? getMp3URL(attr.Value) : null;
                }
            }
        }
        return null;
    }
    public int Code;
    public int BodyLen;
    /**
     * Needs at least 8 bytes. Unlike the channel constructor, a length of 0 is rejected here as
     * well. The exception value packs each head byte i at bit 8 × i, so an 8-byte head fills the
     * long exactly.
     */
    public void setHead(final byte[] head) throws NetworkHajackException {
        Code = Utils.IntfromByte(head, 0);// uint_32 Version; Version
        BodyLen = Utils.IntfromByte(head, 4);// uint_32 BodyLen;包体长度
        if (BodyLen == 0 || BodyLen >= 10*1024*1024) {
            long value = 0;
            for (int i = 0; i < head.length; i++) {
                value += ((long)(head[i]&0xff)) << (8 * i);
            }
            throw new NetworkHajackException(value);        
        }
    }
    
    /**
     * @param buf length == BodyLen
     */
    public void setBody(final byte[] buf) {
        int toRead = BodyLen; 
        final ByteBuffer buffer = ByteBuffer.wrap(buf);
        LogBuffer.ONE.i(TAG, "to read " + toRead + " bytes for result");

        final int attrNum = Utils.ReadInt(buffer);
        checkLength(8L * attrNum, buffer);
        long valuesLen = 0;
        // read body;

        toRead -= 4;
        _attrs = new ArrayList<Attribute>(attrNum);
        //body;
        for (int i = 0; i < attrNum; i++) 
        {
            final int code = buffer.get();// Code
            final int Flag = buffer.get();// Flag
            final int Reserved0 = buffer.get();///Reserved 2
            final int Reserved1 = buffer.get();///Reserved 2
            final int len  = Utils.ReadInt(buffer);// ValueLen u32
            valuesLen += len;
            checkLength(len < 0 ? -1 : valuesLen + 8L * (attrNum - i - 1), buffer);
            toRead -= 8;
            final Attribute attr = new Attribute(len);
            attr.Code = code;
            _attrs.add(attr); 
        }
        
        //read values;
        for (final Attribute attr : _attrs) {
            final byte[] bytes = new byte[attr.getBodyLength()];
            buffer.get(bytes, 0, attr.getBodyLength());
            toRead -= attr.getBodyLength();
            for (int i = 0; i < attr.getBodyLength(); i++) {
                bytes[i] ^= 0x40;
            }
            attr.Value = new String(bytes);
        }
        if (toRead > 0) {
            int tl = 0;
            final byte[] bytes = new byte[toRead];
            buffer.get(bytes, 0, toRead);
            for (int i = 0; i < toRead; i++) {
                if (bytes[i] == 0 || bytes[i] == 1) {
                    break;
                }
                bytes[i] ^= 0x01;
                tl++;
            }
            Value = new String(bytes, 0, tl);
        }
        FillDone = true;
    }

    /**
     * Needs below zero or beyond the buffer's remaining bytes are both treated as a short packet.
     */
    private static void checkLength(long needed, ByteBuffer buffer) {
        if (needed < 0 || needed > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public String Value;
    /**
     * Set only by setBody; the channel constructor leaves it false.
     */
    public boolean FillDone = false;

    List<Attribute> _attrs;

    public Attribute[] getAttributes() {
        // No body, or none set yet, means no attributes.
        if (_attrs == null) {
            return new Attribute[0];
        }
        return _attrs.toArray(new Attribute[0]);
    }
}

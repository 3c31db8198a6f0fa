/*
 * Builds request packets in the layout given by the Chinese comment below: 8-byte head, total
 * length, attribute count, attribute heads, attribute values, body and the '!' 0x40 end flag. A
 * Request object holds a code, an attribute set and a body and writes them out with ToBytes. The
 * static helpers write the same layout straight into a ByteBuffer for voice packets: head, body
 * and tail are written first, and setFinalBodyLen then patches the length at offset 8.
 * getAttributes and setAttrubites clone each attribute, while the constructor copies the set but
 * shares its elements.
 */
package com.altemex.edu.oraleval.sdk.sep15.privprotocol;

import com.altemex.edu.oraleval.sdk.sep15.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 请求包格式：头(8B), TotlLen(4B), AttrNum(4B), 属性头[], 属性体[], Body, EndFlag('!', 0x40)
 * 其中属性头 {uint8_t Code, uint8_t FLag, uint8_t Unknown[2], uint32_t Length}
 */
public class Request {
    /**
     * Written as the fifth head byte, so only its low 8 bits reach the packet.
     */
    public int Code;
    Set<Attribute> _attrs;
    byte[] _body;

    //Request.
    public final static int START = 1;
    public final static int RESUME = 17;
    public final static int STOP = 0x10;
    public final static int CANCEL = 0x12;
    public final static int GET_RESULT = 0x13;
       
    public Request(int reqCode, Set<Attribute> attrs) {
        this(reqCode, attrs, new byte[0], 0, 0);
    }
    /**
     * Copies len bytes from offset, so later changes to the caller's array do not reach the
     * packet; a bad range throws from arraycopy.
     */
    public Request(int reqCode, Set<Attribute> attrs, final byte[] body, int offset, int len) {
        Code = reqCode;
        _body = new byte[len];
        System.arraycopy(body, offset, _body, 0, len);
        _attrs = new HashSet<Attribute>(attrs);
    }

    public Set<Attribute> getAttributes() {
        final Set<Attribute> dump = new HashSet<Attribute>(_attrs.size());
        for (Attribute attr : _attrs) {
            dump.add((Attribute) attr.clone());
        }
        return dump;
    }

    public void setAttrubites(Set<Attribute> attrs) {
        _attrs.clear();
        for (Attribute attr : attrs) {
            _attrs.add((Attribute) attr.clone());
        }
    }

    /**
     * 8 head bytes + 4 length + 4 attribute count + 2 tail = 18.
     */
    public static final int VOICE_OVERHEAD = 18;
    public static void putVoiceHeadButLeaveBodyLengthUnknown(ByteBuffer buffer) {
        buffer.put((byte) 'M');
        buffer.put((byte) (0x40));
        buffer.put((byte) 2);
        buffer.put((byte) 1);
        buffer.put((byte) 0x11);
        buffer.put((byte) 1);
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        buffer.putInt(0); // filled when sending with the voice length+ overhead                
        buffer.putInt(0); // attribute counter
        // body next
    }
    public static void putVoiceBody(ByteBuffer buffer, byte[] body) {
        buffer.put(body);
        // tail next
    }
    public static void putVoiceTail(ByteBuffer buffer) {
        buffer.put((byte) '!');
        buffer.put((byte) (0x40));
    }
    /**
     * Call after putVoiceTail, on a buffer whose packet starts at position 0. The value counts
     * everything after the length field: pos − 18 + 4 + 2. Example: a 6400-byte body ends at pos
     * 6418, giving 6406 = 4 + 6400 + 2, the same count ToBytes produces. The position is restored
     * afterwards.
     */
    public static void setFinalBodyLen(ByteBuffer buffer) {
        final int pos = buffer.position();
        ((Buffer) buffer).position(8);
        Utils.WriteInt((pos - VOICE_OVERHEAD + 4 /*attrnum*/+ 2 /*tail*/), buffer);
        ((Buffer) buffer).position(pos);
    }

    /**
     * totalLen counts every byte after the length field. Example: empty body and one attribute
     * with a 5-byte value give 4 + 8 + 5 + 2 = 19. Returns null if writing throws IOException.
     */
    public byte[] ToBytes() {
        byte[] result = null;
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream(1500);
            stream.write('M');
            stream.write(0x40);
            stream.write(2);
            stream.write(1);
            stream.write(Code);
            stream.write(1);
            stream.write(0);
            stream.write(0);
            int totalLen = _body.length;

            // Codes and values are taken in one pass over the set and kept in matching order, so
            // heads and values line up even though set order is not insertion order.
            final List<byte[]> attrBytes = new ArrayList<byte[]>(_attrs.size());
            final byte[] codes = new byte[_attrs.size()];
            int idx = 0;
            totalLen += 4; // attribute counter
            for (final Iterator<Attribute> it = _attrs.iterator(); it.hasNext(); idx++) {
                totalLen += 8;
                final Attribute attr = it.next();
                byte[] body = attr.getBody();
                attrBytes.add(body);
                codes[idx] = (byte) attr.Code;
                totalLen += body.length;
            }
            totalLen += 2;// end flag

            Utils.WriteInt(totalLen, stream);
            Utils.WriteInt(_attrs.size(), stream);
            // All heads are written first, then all values, then the body.
            for (int i = 0; i < attrBytes.size(); i++) {
                final byte[] body = attrBytes.get(i);
                stream.write(codes[i]);
                stream.write(0);// Attribute.FLag
                stream.write(0);// Attribute.Unknown[2]
                stream.write(0);// Attribute.Unknown[2]
                Utils.WriteInt(body.length, stream);
            }
            for (byte[] body : attrBytes) {
                stream.write(body, 0, body.length);
            }
            stream.write(_body, 0, _body.length);
            stream.write('!');
            stream.write((byte) (0x40));
            stream.flush();
            result = stream.toByteArray();
        } catch (IOException e) {
        }
        return result;
    }
}

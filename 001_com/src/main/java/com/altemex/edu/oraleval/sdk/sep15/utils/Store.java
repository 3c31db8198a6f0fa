/*
 * Holds one recording's audio twice: raw PCM packets in PCMStore and length-prefixed Opus packets
 * in OpusStore, each in a list indexed by arrival order. The constructor publishes the newest
 * instance in the static THIS. Consumers fetch packets by index, and an offline read of PCM nulls
 * out that slot. OpusStream presents the stored Opus packets as an InputStream. Each read checks
 * packCount again, so packets appended later are seen by later reads. clear destroys the encoder
 * and drops both stores.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import cn.gardario.oraleval.sdk.OpusEncoder;

import com.altemex.edu.oraleval.sdk.sep15.handlers.VoiceSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class Store {
    static final String TAG = "Store";
    /**
     * Set by the constructor, so it always points to the most recently built Store.
     */
    public static Store THIS;
    /**
     * Only PCMStore.get acts on the consumer, and only for offline; OpusStore ignores it.
     */
    public enum Consumer{onlinePriv,onlineHttp,offline}
    public PCMStore pcm;
    public OpusStore opus;
    /**
     * Afterwards pcm and opus are null, so any further use needs a new Store.
     */
    public void clear(){
        opus.encoder.destory();
        opus.encoder=null;
        pcm._pcms=null;
        opus._opus=null;
        pcm=null;
        opus=null;
    }
    public static class PCMStore {
        LinkedList<byte[]> _pcms=new LinkedList<>();
        public void append(byte[] pcm) {
            assert pcm.length==VoiceSource.PCM_PACK_LEN;
            LogBuffer.ONE.i(TAG, "store " + pcm.length +"pcm");
            _pcms.add(pcm);
        }
        public int byteCount(){
            // Assumes every packet is PCM_PACK_LEN long, for example 5 packets count as 5 times
            // PCM_PACK_LEN bytes.
            return _pcms.size()*VoiceSource.PCM_PACK_LEN;
        }
        public int packCount(){
            return _pcms.size();
        }
        public byte[]get(int idx,Consumer consumer){
            byte[] ret=_pcms.get(idx);
            // Offline reads give up the buffer, so a second get of the same index returns null.
            if(consumer.equals(Consumer.offline)){
                _pcms.set(idx, null);
            }
            return ret;
        }
        public void free(int idx){
            // An empty array keeps the indices stable while dropping the data.
            _pcms.set(idx, new byte[0]);
        }
    }

    public  static class OpusStore {
        LinkedList<byte[]> _opus=new LinkedList<>();
        OpusEncoder encoder=new OpusEncoder();
        /**
         * Counts the 2-byte headers too, so it matches what OpusStream delivers.
         */
        int totalByteCount=0;
        public OpusStore() {
        }
        public void encodeAppend(byte[] pcm){
            // Example: 1920 bytes of PCM are encoded as three 640-byte frames and become three
            // stored packets.
            assert pcm.length%640==0;
            //split into pcm package, and then encode
            byte[] output=new byte[1024];
            byte[] input=new byte[640];
            int totalLen=0;
            for (int i = 0; i < pcm.length; i+=640) {
                System.arraycopy(pcm,i,input,0,640);
                int oneOpusLen=encoder.encode(input,output);
                // each packet is prefixed with its length, little-endian
                byte[] toAdd=new byte[oneOpusLen+2];
                // Example: a 300-byte packet (0x012C) gets the header bytes 0x2C, 0x01.
                toAdd[0]= (byte) (oneOpusLen&0x00ff);
                toAdd[1]= (byte) ((oneOpusLen&0xff00)>>8);
                System.arraycopy(output,0,toAdd,2,oneOpusLen);

                totalLen+=oneOpusLen+2;
                _opus.add(toAdd);
                totalByteCount+=toAdd.length;
            }
            LogBuffer.ONE.i(TAG, "store "+totalLen+ " opus");
        }
        public int byteCount(){
            return totalByteCount;
        }
        public int packCount(){
            return _opus.size();
        }
        public byte[]get(int idx,Consumer consumer){
            return _opus.get(idx);
        }
        class OpusStream extends InputStream {
            int _idx=0;
            // bytes of the packet at _idx already read
            int _pos=0;
            private Consumer _com;
            public OpusStream(Consumer consumer) {
                _com=consumer;
            }

            @Override
            public int available() throws IOException {
                int ava =0;
                // Sums the packets from _idx onward, then subtracts the part of the current packet
                // already read.
                for(int i=_idx;i<packCount();i++){
                    ava+=get(i, _com).length;
                }
                return ava-_pos;
            }

            @Override
            public void close() throws IOException {
            }

            @Override
            public int read() throws IOException {
                byte[] b=new byte[1];
                int ret=read(b);
                // A positive count means one byte was read; it is returned as 0 to 255, and -1
                // passes through.
                if(ret>0)
                    ret=b[0]&0xff;
                return ret;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                int totalLen=0;
                // only whole packets are copied, unless the next one does not fit and nothing is
                // copied yet: then its first len bytes are, and the rest comes on the next read
                while(_idx<packCount()){
                    byte[] opus=get(_idx,_com);
                    // Example: for a 302-byte packet and len 100, 100 bytes are copied and _pos
                    // becomes 100. The next read first finishes the remaining 202 bytes.
                    if(len<opus.length-_pos){
                        if(totalLen==0&&len>0){
                            System.arraycopy(opus,_pos,b,off,len);
                            _pos+=len;
                            totalLen=len;
                        }
                        break;
                    }
                    // The rest of the packet fits, so it is copied whole and the cursor moves to
                    // the next packet.
                    System.arraycopy(opus,_pos,b,off,opus.length-_pos);
                    off+=opus.length-_pos;
                    len-=opus.length-_pos;
                    totalLen+=opus.length-_pos;
                    _pos=0;
                    _idx++;
                }
                // every packet read: end of stream
                if(totalLen==0&&len>0)
                    return -1;
                return totalLen;
            }
        }

    }
    /**
     * Each construction replaces THIS and starts with empty stores and a fresh encoder.
     */
    public Store() {
        THIS=this;
        pcm=new PCMStore();
        opus=new OpusStore();
    }
}

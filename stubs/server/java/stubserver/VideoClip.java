/*
 * Stand-in media for the ad-service stand-in (AdServer): a tiny valid MP4 video, built in code at
 * start. One H.264 baseline track, 16x16 pixels, 10 frames a second for two seconds; every frame is
 * an IDR picture of one I_PCM macroblock (plain grey samples), so no encoder is needed.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds the clip once, on the first call to mp4(), and caches it in a static field under the
 * class lock, so later calls return the same array. The movie header is built twice. The first
 * pass, with offset 0, only measures the moov length. The second pass records where the samples
 * start: after ftyp, moov and the 8-byte mdat header.
 */
final class VideoClip {
    static final int FRAMES = 20;
    private static byte[] mp4;

    private VideoClip() {
    }

    static synchronized byte[] mp4() throws IOException {
        if (mp4 != null) return mp4;
        byte[] sps = nal(0x67, "01000010" + "11000000" + "00001010" + "1" + "1" + "011" + "010" + "0" + "1" + "1" + "1" + "1" + "0" + "0");
        byte[] pps = nal(0x68, "1" + "1" + "0" + "0" + "1" + "1" + "1" + "0" + "00" + "1" + "1" + "1" + "1" + "0" + "0");
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int[] sizes = new int[FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            // first_mb 0, slice_type 7 (I), pps 0, frame_num 0, idr_pic_id i%2, no_output/long_term 0,
            // qp delta 0, deblocking off (1), mb_type 25 (I_PCM); then the samples byte-aligned
            byte[] header = bits("1" + "0001000" + "1" + "0000" + (i % 2 == 0 ? "1" : "010") + "00" + "1" + "010" + "000011010");
            ByteArrayOutputStream slice = new ByteArrayOutputStream();
            slice.write(0x65);
            slice.write(header);
            for (int s = 0; s < 256 + 128; s++) slice.write(0x80);
            slice.write(0x80);
            sizes[i] = slice.size() + 4;
            new DataOutputStream(samples).writeInt(slice.size());
            slice.writeTo(samples);
        }
        byte[] ftyp = box("ftyp", bytes("isom"), u32(0x200), bytes("isomiso2avc1mp41"));
        byte[] moov = moov(sps, pps, sizes, 0);
        moov = moov(sps, pps, sizes, ftyp.length + moov.length + 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ftyp);
        out.write(moov);
        out.write(box("mdat", samples.toByteArray()));
        return mp4 = out.toByteArray();
    }

    private static byte[] moov(byte[] sps, byte[] pps, int[] sizes, int dataOffset) throws IOException {
        byte[] matrix = cat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
        int durationMs = FRAMES * 100;
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(1000), u32(durationMs), u32(0x10000), u16(0x100),
                new byte[10], matrix, new byte[24], u32(2));
        byte[] tkhd = box("tkhd", u32(3), u32(0), u32(0), u32(1), u32(0), u32(durationMs), new byte[8], u16(0), u16(0),
                u16(0), u16(0), matrix, u32(16 << 16), u32(16 << 16));
        byte[] mdhd = box("mdhd", u32(0), u32(0), u32(0), u32(10), u32(FRAMES), u16(0x55C4), u16(0));
        byte[] hdlr = box("hdlr", u32(0), u32(0), bytes("vide"), new byte[12], bytes("VideoHandler\0"));
        byte[] avcC = box("avcC", new byte[]{1, 66, (byte) 0xC0, 10, (byte) 0xFF, (byte) 0xE1}, u16(sps.length), sps,
                new byte[]{1}, u16(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], u16(1), u16(0), u16(0), new byte[12], u16(16), u16(16), u32(0x480000),
                u32(0x480000), u32(0), u16(1), new byte[32], u16(0x18), u16(0xFFFF), avcC);
        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        for (int size : sizes) stsz.write(u32(size));
        byte[] stbl = box("stbl", box("stsd", u32(0), u32(1), avc1), box("stts", u32(0), u32(1), u32(FRAMES), u32(1)),
                box("stsc", u32(0), u32(1), u32(1), u32(FRAMES), u32(1)),
                box("stsz", u32(0), u32(0), u32(FRAMES), stsz.toByteArray()), box("stco", u32(0), u32(1), u32(dataOffset)));
        byte[] minf = box("minf", box("vmhd", u32(1), new byte[8]),
                box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1)))), stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    /** A NAL unit: its header byte, then the bits with the stop bit, zero-padded to a byte. */
    private static byte[] nal(int header, String bits) {
        return cat(new byte[]{(byte) header}, bits(bits + "1"));
    }

    private static byte[] bits(String bits) {
        while (bits.length() % 8 != 0) bits += "0";
        byte[] out = new byte[bits.length() / 8];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        return out;
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(u32(body.length + 8), bytes(type), body);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] u32(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static byte[] u16(int value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }
}

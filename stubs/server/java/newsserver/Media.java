/*
 * Builds placeholder media bytes in memory. png fills an RGB raster with an ellipse on a plain
 * ground, taking both colours from the key's hashCode through hsb. It deflates the raster and
 * wraps it in IHDR, IDAT and IEND chunks, each given a CRC32 by chunk. mp4 writes an ftyp box,
 * then a moov box that holds only an mvhd header whose duration is seconds at a timescale of 1000.
 */
package newsserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Placeholder media: a PNG per image id (one solid shape on a plain ground, its colour taken from the
 * id, so every picture looks different) and an empty MP4 container for video URLs.
 */
final class Media {
	private Media() {
	}

	static byte[] png(String key, int w, int h) {
		int hash = key.hashCode();
		float hue = ((hash >>> 8) & 0xffff) / 65536f;
		int ground = hsb(hue, 0.35, 0.92);
		int shape = hsb(hue, 0.65, 0.62);
		byte[] raw = new byte[h * (1 + 3 * w)];
		int p = 0;
		double cx = w / 2.0, cy = h / 2.0, rx = w * 0.32, ry = h * 0.32;
		for (int y = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				double dx = (x + 0.5 - cx) / rx, dy = (y + 0.5 - cy) / ry;
				int c = dx * dx + dy * dy <= 1 ? shape : ground;
				raw[p++] = (byte) (c >> 16);
				raw[p++] = (byte) (c >> 8);
				raw[p++] = (byte) c;
			}
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[]{8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hue, saturation and brightness (0..1) to 0xRRGGBB. */
	private static int hsb(float hue, double sat, double bri) {
		double h6 = hue * 6;
		int sector = (int) h6 % 6;
		double f = h6 - Math.floor(h6);
		double p = bri * (1 - sat), q = bri * (1 - sat * f), t = bri * (1 - sat * (1 - f));
		double[][] rgb = {{bri, t, p}, {q, bri, p}, {p, bri, t}, {p, q, bri}, {t, p, bri}, {bri, p, q}};
		double[] c = rgb[sector];
		return ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** An MP4 file with a movie header of the given length and no tracks. */
	static byte[] mp4(int seconds) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.writeInt(24);
			d.writeBytes("ftypisom");
			d.writeInt(0x200);
			d.writeBytes("isommp41");
			d.writeInt(8 + 108);
			d.writeBytes("moov");
			d.writeInt(108);
			d.writeBytes("mvhd");
			d.writeInt(0);
			d.writeInt(0);
			d.writeInt(0);
			d.writeInt(1000);
			d.writeInt(seconds * 1000);
			d.writeInt(0x00010000);
			d.writeShort(0x0100);
			d.write(new byte[10]);
			int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
			for (int m : matrix) d.writeInt(m);
			d.write(new byte[24]);
			d.writeInt(1);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Builds the game's resource pack zz.dat and its loose sound files from the plain sources in
 * this directory. Run as: java Packer.java <srcdir> <outdir>
 *
 * strings.txt: KEY=text lines, packed as "KEY#" in UTF-8.
 * entries.txt: image, table and sound lines (see the comments in that file).
 *
 * Pack format (read by ResourcePack): int entry count, then per entry writeUTF(name),
 * writeInt(length) and the bytes. Sounds are written next to the pack, not into it.
 */
public class Packer {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java Packer.java <srcdir> <outdir>");
			System.exit(2);
		}
		File src = new File(args[0]);
		File out = new File(args[1]);
		// Creates the output folder if needed; files already there are overwritten.
		out.mkdirs();
		// Insertion order is kept, so entries are written in the order their lines appear.
		Map<String, byte[]> pack = new LinkedHashMap<>();
		Map<String, int[]> imageSizes = new LinkedHashMap<>();
		int sounds = 0;

		for (String line : lines(new File(src, "strings.txt"))) {
			// Splits at the first '=', so the text may itself contain '='. A line starting with
			// '=', or without one, is an error.
			int eq = line.indexOf('=');
			if (eq <= 0) {
				throw new IOException("strings.txt: no KEY= in: " + line);
			}
			String text = line.substring(eq + 1).trim();
			for (char c : text.toCharArray()) {
				// Only printable ASCII 32..126, so the UTF-8 bytes match the characters one to
				// one.
				if (c < 32 || c > 126) {
					throw new IOException("strings.txt: non-ASCII text in: " + line);
				}
			}
			put(pack, line.substring(0, eq).trim() + "#", text.getBytes(StandardCharsets.UTF_8));
		}

		for (String line : lines(new File(src, "entries.txt"))) {
			// Fields split on runs of whitespace; lines are trimmed, so f[0] is never empty.
			String[] f = line.split("\\s+");
			// The form is image NAME WxH COLOUR then optional grids, each of which must divide the
			// size. For example, 64x32 takes 4x2 but not 3x2.
			if (f[0].equals("image") && f.length >= 4) {
				String name = f[1];
				int[] size = pair(f[2], line);
				for (int i = 4; i < f.length; i++) {
					int[] grid = pair(f[i], line);
					if (size[0] % grid[0] != 0 || size[1] % grid[1] != 0) {
						throw new IOException("entries.txt: size does not divide by grid " + f[i] + ": " + line);
					}
				}
				// Kept for table lines, which look their image up as NAME.png.
				imageSizes.put(name, size);
				put(pack, name, image(name, size[0], size[1], parseColor(f[3], line)));
			} else if (f[0].equals("table") && f.length == 5) {
				// Only a .png image can have a table, and its image line must come first.
				int[] size = imageSizes.get(f[1] + ".png");
				if (size == null) {
					throw new IOException("entries.txt: table before or without its image " + f[1] + ".png: " + line);
				}
				boolean centred = f[4].equals("centre");
				if (!centred && !f[4].equals("topleft")) {
					throw new IOException("entries.txt: anchor must be centre or topleft: " + line);
				}
				// For example, "table fx 4 100 centre" gives the entry _fx# with 4 sequences of
				// 100 ms frames.
				put(pack, "_" + f[1] + "#", table(size[0], size[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), centred));
			} else if (f[0].equals("sound") && f.length == 2) {
				byte[] data;
				if (f[1].endsWith(".wav")) {
					data = silentWav();
				} else if (f[1].endsWith(".mid")) {
					data = silentMidi();
				} else {
					throw new IOException("entries.txt: sound must be .wav or .mid: " + line);
				}
				Files.write(new File(out, f[1]).toPath(), data);
				sounds++;
			} else {
				throw new IOException("entries.txt: bad line: " + line);
			}
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		// writeUTF throws when a name's encoded form is over 65535 bytes.
		data.writeInt(pack.size());
		for (Map.Entry<String, byte[]> e : pack.entrySet()) {
			data.writeUTF(e.getKey());
			data.writeInt(e.getValue().length);
			data.write(e.getValue());
		}
		// Closed, and so flushed into memory, before the file is opened: an error anywhere above
		// leaves any earlier zz.dat untouched.
		data.close();
		try (FileOutputStream file = new FileOutputStream(new File(out, "zz.dat"))) {
			bytes.writeTo(file);
		}
		System.out.println("Packer: " + pack.size() + " entries (" + bytes.size() + " bytes) in "
				+ new File(out, "zz.dat") + ", " + sounds + " sounds");
	}

	// Non-blank lines that are not comments; "#" starts a comment only at the start of a line,
	// since entry names and texts may hold it.
	private static List<String> lines(File file) throws IOException {
		List<String> result = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String t = line.trim();
			if (t.length() > 0 && !t.startsWith("#")) {
				result.add(t);
			}
		}
		return result;
	}

	private static void put(Map<String, byte[]> pack, String name, byte[] data) throws IOException {
		// put returns the previous value, so a non-null result means the name was already used.
		if (pack.put(name, data) != null) {
			throw new IOException("duplicate entry " + name);
		}
	}

	private static int[] pair(String s, String line) throws IOException {
		// Splits on lowercase x only, so "64X32" fails. A non-number throws NumberFormatException,
		// which also stops the run.
		String[] p = s.split("x");
		if (p.length != 2) {
			throw new IOException("expected WxH, got " + s + " in: " + line);
		}
		int a = Integer.parseInt(p[0]);
		int b = Integer.parseInt(p[1]);
		if (a <= 0 || b <= 0) {
			throw new IOException("expected positive WxH, got " + s + " in: " + line);
		}
		return new int[] {a, b};
	}

	// RRGGBB (opaque) or AARRGGBB
	private static int parseColor(String s, String line) throws IOException {
		if (s.length() == 6) {
			// Six digits get alpha ff; for example, 2E8B2E becomes ff2E8B2E.
			return 0xff000000 | Integer.parseInt(s, 16);
		}
		if (s.length() == 8) {
			// Eight digits can exceed int's range, so Long parses them and the cast keeps the low
			// 32 bits: FF000000 is 4278190080 and becomes -16777216.
			return (int) Long.parseLong(s, 16);
		}
		throw new IOException("expected RRGGBB or AARRGGBB, got " + s + " in: " + line);
	}

	// One flat colour: a palette PNG for .png, a baseline JPEG for .jpg.
	private static byte[] image(String name, int w, int h, int argb) throws IOException {
		BufferedImage img;
		String format;
		if (name.endsWith(".png")) {
			// a one-entry palette; every pixel holds index 0
			byte[] r = {(byte) (argb >> 16)};
			byte[] g = {(byte) (argb >> 8)};
			byte[] b = {(byte) argb};
			byte[] a = {(byte) (argb >>> 24)};
			// A 1-bit model with one entry keeps every pixel at index 0, so the PNG holds one
			// colour with its alpha.
			img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 1, r, g, b, a));
			format = "png";
		} else if (name.endsWith(".jpg")) {
			// JPEG has no alpha, so the alpha byte of argb is lost.
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					img.setRGB(x, y, argb);
				}
			}
			format = "jpg";
		} else {
			throw new IOException("image must be .png or .jpg: " + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false, not an exception, when no writer fits.
		if (!ImageIO.write(img, format, out)) {
			throw new IOException("no ImageIO writer for " + format);
		}
		return out.toByteArray();
	}

	/**
	 * The layout CupScreen.parseShortTable reads and Pooled indexes: a u16 count before every
	 * level, values as signed 16-bit, all big-endian. Three blocks: [0] one list of cells
	 * {x, y, w, h}, here the whole image; [1] part lists of {cell, dx, dy, flip}, here one list with
	 * the one cell at 0,0; [2] sequences of frames {list, durationMs, dx, dy, w, h, flip}, here
	 * each sequence one frame of that list. A centred frame is offset by half its size, for effects
	 * placed at their centre; a topleft frame is not.
	 */
	private static byte[] table(int w, int h, int sequences, int durationMs, boolean centred) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The block count; each 1 that follows is the count of the next level down.
		out.writeShort(3);
		// Block 0 is one list holding one cell.
		out.writeShort(1);
		out.writeShort(1);
		values(out, 0, 0, w, h);
		// Block 1 is one part list with one part: cell 0 at 0,0, not flipped.
		out.writeShort(1);
		out.writeShort(1);
		values(out, 0, 0, 0, 0);
		// Block 2 has the given number of sequences, all alike and one frame each.
		out.writeShort(sequences);
		for (int s = 0; s < sequences; s++) {
			out.writeShort(1);
			// A centred 32x16 frame gets dx -16 and dy -8.
			values(out, 0, durationMs, centred ? -w / 2 : 0, centred ? -h / 2 : 0, w, h, 0);
		}
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Each list is prefixed with its length, 4 for a cell. writeShort keeps only the low 16 bits,
	 * so values must fit a signed short.
	 */
	private static void values(DataOutputStream out, int... v) throws IOException {
		out.writeShort(v.length);
		for (int x : v) {
			out.writeShort(x);
		}
	}

	// 0.1 s of silence: PCM, mono, 8 bits, 8000 Hz (an 8-bit sample of 128 is the zero level).
	private static byte[] silentWav() throws IOException {
		// 800 one-byte samples at 8000 Hz make 0.1 s.
		int samples = 800;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		// WAV fields are little-endian but DataOutputStream writes big-endian, hence reverseBytes.
		// The RIFF size 36 + samples is 4 (WAVE) + 24 (fmt chunk) + 8 (data header) + the data.
		out.writeInt(Integer.reverseBytes(36 + samples));
		out.writeBytes("WAVE");
		out.writeBytes("fmt ");
		out.writeInt(Integer.reverseBytes(16));
		// Format 1 is PCM, then 1 channel.
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(8000));
		// Byte rate 8000 = 8000 Hz x 1 channel x 1 byte. Then block align 1 and 8 bits a sample.
		out.writeInt(Integer.reverseBytes(8000));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples));
		for (int i = 0; i < samples; i++) {
			out.writeByte(128);
		}
		out.close();
		return bytes.toByteArray();
	}

	// A format 0 MIDI file, 96 ticks a beat, one track with no notes that ends after one
	// second (two beats at the default 120 beats a minute).
	private static byte[] silentMidi() throws IOException {
		byte[] track = {
			0x00, (byte) 0xff, 0x51, 0x03, 0x07, (byte) 0xa1, 0x20,
			(byte) 0x81, 0x40, (byte) 0xff, 0x2f, 0x00
		};
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("MThd");
		// MIDI fields are big-endian as written here: header length 6, format 0, 1 track, 96 ticks
		// a beat.
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		// The chunk length must equal the track's byte count.
		out.writeInt(track.length);
		out.write(track);
		out.close();
		return bytes.toByteArray();
	}
}

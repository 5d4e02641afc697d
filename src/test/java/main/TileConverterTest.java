/*
 * Runs TileConverter end to end: each test writes a generated PNG into a JUnit temporary
 * directory, feeds scripted answers through TileConverter.in, and captures standard output. It
 * then reads back the image written beside the input, named with "_" before the extension, and
 * checks its size and pixels. shifted maps original coordinates past inserted two-pixel
 * separators. The static reader and System.out are shared state, and run restores System.out.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileConverterTest {

	/**
	 * Opaque ARGB value expected in every added separator pixel.
	 */
	static final int MAGENTA = 0xFFFF00FF;

	@TempDir
	Path dir;

	/** Writes a width x height PNG whose pixels are all distinct and never magenta. */
	String image(String name, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) img.setRGB(x, y, 0xFF000000 | x << 8 | y);
		File file = dir.resolve(name).toFile();
		ImageIO.write(img, "png", file);
		return file.getPath();
	}

	static BufferedImage read(String path) throws IOException {
		return ImageIO.read(new File(path));
	}

	/** Runs the program on the given answers, one a line, and returns what it printed. */
	static String run(String... answers) {
		TileConverter.in = new BufferedReader(new StringReader(String.join("\n", answers) + "\n"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			TileConverter.main(new String[0]);
		} finally {
			// Restored in finally so a failing run does not leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		return printed.toString();
	}

	/** Where old coordinate v lands when 2 separator pixels are added at each of the tile ends. */
	static int shifted(int v, int... tileEnds) {
		int n = v;
		// For example, shifted(20, 16, 24, 40) is 22 because only end 16 is not above 20.
		for (int end : tileEnds) if (v >= end) n += 2;
		return n;
	}

	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	void addCyclesTileSizesAndCopiesTheRemainderUnchanged() throws IOException {
		String path = image("sheet.PNG", 45, 27);
		// Widths 16,8 cycle to tile ends 16, 24 and 40, leaving 5 columns copied as they are, so
		// 45 + 3·2 = 51; height 10 ends at 10 and 20, leaving 7, so 27 + 2·2 = 31.
		run(path, "2x1", "16,8", "10", "a", "n");

		BufferedImage old = read(path), made = read(dir.resolve("sheet_.png").toString());
		assertEquals(51, made.getWidth());
		assertEquals(31, made.getHeight());
		for (int x = 0; x < 45; x++)
			for (int y = 0; y < 27; y++)
				assertEquals(old.getRGB(x, y), made.getRGB(shifted(x, 16, 24, 40), shifted(y, 10, 20)));
		// Each separator starts at its tile end shifted by earlier separators: 16, 24+2, 40+4 and
		// 10, 20+2.
		Set<Integer> columns = Set.of(16, 17, 26, 27, 44, 45), rows = Set.of(10, 11, 22, 23);
		for (int x = 0; x < 51; x++)
			for (int y = 0; y < 31; y++)
				if (columns.contains(x) || rows.contains(y)) assertEquals(MAGENTA, made.getRGB(x, y));
	}

	@Test
	void removeAfterAddInARepeatedRunGivesBackTheOriginal() throws IOException {
		String path = image("sheet.png", 45, 27);
		String added = path.replace(".png", "_.png");
		// After "y" the second run removes separators from the added sheet using the same sizes.
		run(path, "2x1", "16,8", "10", "a", "y", added, "2x1", "16,8", "10", "r", "n");

		BufferedImage old = read(path), back = read(added.replace(".png", "_.png"));
		assertEquals(45, back.getWidth());
		assertEquals(27, back.getHeight());
		assertArrayEquals(pixels(old), pixels(back));
	}

	@Test
	void removeCopiesARemainderOfOneTilePlusOnePixelUnchanged() throws IOException {
		// 35 = tile 16 + separator 2 + remainder 17, too small for a tile and its separator.
		String path = image("sheet.png", 35, 35);
		run(path, "1x1", "16", "16", "r", "n");

		BufferedImage old = read(path), made = read(path.replace(".png", "_.png"));
		assertEquals(33, made.getWidth());
		assertEquals(33, made.getHeight());
		for (int x = 0; x < 33; x++)
			for (int y = 0; y < 33; y++)
				assertEquals(old.getRGB(shifted(x, 16), shifted(y, 16)), made.getRGB(x, y));
	}

	@Test
	void unsupportedAnswersAreAskedAgain() throws IOException {
		String path = image("sheet.png", 10, 5);
		String printed = run(dir.resolve("missing.png").toString(), "1x1", "1", "1", "a", path,
				"2", "2x", "ax1", "0x1", "2x1",
				"4", "4,0", "4,4",
				"4,4", "h", "4",
				"x", "a",
				"maybe", "n");

		// Splitting with limit -1 keeps trailing parts, so length minus one counts every printed
		// occurrence.
		assertEquals(10, printed.split("unsupported input, please try again", -1).length - 1);
		BufferedImage made = read(path.replace(".png", "_.png"));
		// Tiles 4,4 end at 4 and 8, so 10 + 4 = 14; a tile of 4 gives 5 + 2 = 7.
		assertEquals(14, made.getWidth());
		assertEquals(7, made.getHeight());
	}
}

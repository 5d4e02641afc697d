/*
 * An interactive console tool that loads an image and either inserts or strips two-pixel separator
 * lines between tiles of the entered pixel sizes, then writes the result as a PNG. Each pass of
 * main collects validated input through readString, loads the pixels and source size with getData,
 * computes the output size, copies pixels column by column, and hands the buffer to save. Tile
 * widths and heights repeat cyclically across the image, indexed modulo their count. Both
 * readString overloads share the static console reader.
 */
package main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class TileConverter {
	
	/**
	 * Shared console reader for all prompts; inside main the name is shadowed by a local String,
	 * so main only reaches it through readString.
	 */
	static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	
	public static void main(String[] args) {
		
		boolean repeat = true;
		
		while (repeat) {
			
			String path = readString("Please enter the full Path to the Image: ");
			// Accepts "WxH" with two positive integers, e.g. "3x2"; "3x" splits into one part and
			// is rejected.
			String in = readString("Please enter the width and height in tiles [WxH]: ", s -> {
				if (!s.contains("x")) return false;
				String[] whs = s.split("x");
				if (whs.length != 2) return false;
				try {
					if (Integer.parseInt(whs[0]) <= 0 || Integer.parseInt(whs[1]) <= 0) return false;
				} catch (NumberFormatException e) {
					return false;
				}
				return true;
			});
			String[] whs = in.split("x");
			
			int width = Integer.parseInt(whs[0]);
			int[] widths = new int[width];
			String info = "w1";
			// Builds the prompt hint, e.g. width 3 gives "w1,w2,w3".
			for (int i = 2; i <= width; i++) info += ",w"+i;
			in = readString("Please enter all tile Widths in Pixel ["+info+"]:", s -> {
				// A comma is required unless there is a single tile, and the count of parts must
				// equal the tile count.
				if (width != 1 && !s.contains(",")) return false;
				String[] ws = s.split(",");
				if (ws.length != width) return false;
				try {
					for (String w : ws) if (Integer.parseInt(w) <= 0) return false;
				} catch (NumberFormatException e) {
					return false;
				}
				return true;
			});
			String[] ws = in.split(",");
			
			for (int i = 0; i < width; i++) widths[i] = Integer.parseInt(ws[i]);
			
			int height = Integer.parseInt(whs[1]);
			int[] heights = new int[height];
			info = "h1";
			for (int i = 2; i <= height; i++) info += ",h"+i;
			in = readString("Please enter all tile Heights in Pixel ["+info+"]:", s -> {
				if (height != 1 && !s.contains(",")) return false;
				String[] hs = s.split(",");
				if (hs.length != height) return false;
				try {
					for (String h : hs) if (Integer.parseInt(h) <= 0) return false;
				} catch (NumberFormatException e) {
					return false;
				}
				return true;
			});
			String[] hs = in.split(",");
			
			for (int i = 0; i < height; i++) heights[i] = Integer.parseInt(hs[i]);
			
			in = readString("[a]dd or [r]emove tile seperating lines ? [a/r] ", s -> {
				return (s.equals("a") || s.equals("r"));
			});
			boolean add = in.equals("a");
			
			Size oldSize = new Size();
			Size newSize = new Size();
			
			int[] olddata = getData(path, oldSize);
			// An unreadable image restarts the loop, so every prompt is asked again.
			if (olddata == null) continue;
			
			int nTile = 0;
			// Each tile steps x by its width (plus 2 separator pixels when removing) and adds its
			// width (plus 2 when adding); a remainder too short for a full step is copied as is.
			// Example: add, widths {16}, source width 40: 18, 36, then remainder 8 gives 44.
			for (int x = 0; x < oldSize.width;) {
				int w = oldSize.width - x;
				if (w < widths[nTile % width] + (add ? 0 : 2)) {
					x = oldSize.width;
					newSize.width += w;
					break;
				}
				x += widths[nTile % width] + (add ? 0 : 2);
				newSize.width += widths[nTile % width] + (add ? 2 : 0);
				nTile++;
			}
			nTile = 0;
			for (int y = 0; y < oldSize.height;) {
				int h = oldSize.height - y;
				if (h < heights[nTile % height] + (add ? 0 : 2)) {
					y = oldSize.height;
					newSize.height += h;
					break;
				}
				y += heights[nTile % height] + (add ? 0 : 2);
				newSize.height += heights[nTile % height] + (add ? 2 : 0);
				nTile++;
			}		
			
			// Unwritten entries stay 0, which is fully transparent in ARGB.
			int[] newdata = new int[newSize.width*newSize.height];
			
			// n_*: position in the new image, t_*: tile index, k_*: pixel within the current tile
			int n_x = 0, t_x = 0, k_x = 0, k_y, n_y, t_y;
			for (int x = 0; x < oldSize.width; x++) {
				n_y = 0;
				t_y = 0;
				k_y = 0;
				for (int y = 0; y < oldSize.height; y++) {
					newdata[n_x+n_y*newSize.width] = olddata[x+y*oldSize.width];
					n_y++;
					k_y++;
					// After a full tile height, add mode writes two magenta rows below it; remove
					// mode skips two source rows, but only when y + 2 is still inside the image.
					if (k_y == heights[t_y % height]) {
						if (add) {
							newdata[n_x+n_y*newSize.width] = 0xFFFF00FF;
							n_y++;
							newdata[n_x+n_y*newSize.width] = 0xFFFF00FF;
							n_y++;
						} else if (y + 2 < oldSize.height) y += 2;
						k_y = 0;
						t_y++;
					}
				}
				n_x++;
				k_x++;
				// Same rule for columns; in add mode the two magenta columns span the full output
				// height.
				if (k_x == widths[t_x % width]) {
					if (add) {
						for (int y = 0; y < newSize.height; y++) {
							newdata[n_x+y*newSize.width] = 0xFFFF00FF;
						}
						n_x++;
						for (int y = 0; y < newSize.height; y++) {
							newdata[n_x+y*newSize.width] = 0xFFFF00FF;
						}
						n_x++;
					} else if (x + 2 < oldSize.width) x += 2;
					k_x = 0;
					t_x++;
				}
			}
			// Replaces any trailing extension with "_.png", e.g. "tiles.jpg" becomes "tiles_.png";
			// a path without an extension just gets "_.png" appended.
			save(path.replaceFirst("(\\.\\w*)?$", "_.png"), newdata, newSize.width, newSize.height);
			
			repeat = readString("Repeat ? [y/n] ", s -> (s.equals("y") || s.equals("n"))).equals("y");
			
		}
		
	}
	
	/**
	 * Fills size from the image and returns its ARGB pixels row by row; returns null on read
	 * errors or when ImageIO finds no reader for the format.
	 */
	private static int[] getData(String path, Size size) {
		try {
			File input = new File(path);
			BufferedImage in = ImageIO.read(input);
			if (in == null) throw new IOException("Unsupported image format: " + path);

			size.width = in.getWidth();
			size.height = in.getHeight();
			return in.getRGB(0, 0, in.getWidth(), in.getHeight(), null, 0, in.getWidth());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Wraps the row-major ARGB buffer in an image and writes it as PNG; IO errors are printed, not
	 * thrown.
	 */
	private static void save(String path, int[] data, int width, int height) {
		try {
			File output = new File(path);
			output.mkdirs();
			output.createNewFile();
			BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			out.setRGB(0, 0, width, height, data, 0, width);
			ImageIO.write(out, "png", output);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-prompts after an IOException and exits with status 1 at end of input.
	 */
	private static String readString(String message) {
		String input = null;
		while (input == null) {
			try {
				System.out.print(message);
				input = in.readLine();
				if (input == null) System.exit(1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return input;
	}
	
	/**
	 * Like the plain overload, but keeps asking until the predicate accepts the line.
	 */
	private static String readString(String message, Predicate<String> checker) {
		String input = null;
		while (input == null) {
			try {
				System.out.print(message);
				input = in.readLine();
				if (input == null) System.exit(1);
				if (!checker.test(input)) {
					input = null;
					System.out.println("unsupported input, please try again");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return input;
	}
	
	/**
	 * Mutable holder that getData fills and the size loops in main accumulate from zero.
	 */
	public static class Size {
		public int width = 0;
		public int height = 0;
	}
	
}

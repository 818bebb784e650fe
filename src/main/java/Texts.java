import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The texts of one language, by number: a UTF-8 file whose line n is text n.
 */
public final class Texts
{
	/**
	 * Until load succeeds, get throws for any number.
	 */
	private static String[] texts = new String[0];

	public static void load(String path) throws IOException {
		InputStream in = Texts.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// The loop stops at -1, the end of the stream.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		// The whole file is decoded before splitting, so a multi-byte character split across two
		// buffers stays whole.
		texts = TextUtil.split(new String(out.toByteArray(), "UTF-8"), '\n');
	}

	public static String get(int number) {
		// Numbers count from 0, line by line.
		return texts[number];
	}
}

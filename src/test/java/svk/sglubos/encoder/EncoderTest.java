/*
 * Tests Encoder.main from outside by writing UTF-8 text files into a fresh folder next to the
 * compiled classes, then running main with a source charset, a target charset, an ask flag and a
 * list of endings. Output printed by main is captured and compared, and the file bytes are read
 * back to see which files were rewritten. Each test's folder name doubles as a file ending, so
 * only that test's files can match. The piped answers on System.in are set once for the whole
 * class, so their order matters.
 */
package svk.sglubos.encoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class EncoderTest {

	private static final String TEXT = "Žluťoučký kůň úpěl\n";
	private static final byte[] UTF8 = EncoderTest.TEXT.getBytes(StandardCharsets.UTF_8);
	/**
	 * Expected bytes of a converted file: the same text re-encoded with the target charset.
	 */
	private static final byte[] CP1250 = EncoderTest.TEXT.getBytes(Charset.forName("windows-1250"));

	static {
		// Encoder's Scanner takes System.in when the class is first used: these are the answers of the safe run.
		System.setIn(new ByteArrayInputStream("n\n\n".getBytes()));
	}

	/**
	 * A fresh folder in target/, which main searches when the class is loaded from target/classes.
	 */
	private static Path folder() throws Exception {
		// The code source location is the classes folder, so its parent is the build folder that
		// main searches.
		File classes = new File(Encoder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return Files.createTempDirectory(classes.getParentFile().toPath(), "job");
	}

	private static Path write(Path file) throws Exception {
		Files.createDirectories(file.getParent());
		// Returns the written path so tests can assert on it after main has run.
		return Files.write(file, EncoderTest.UTF8);
	}

	private static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The finally block puts the real System.out back even when main throws, so later tests
		// print normally.
		System.setOut(new PrintStream(buffer, true));
		try {
			Encoder.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void convertsMatchingFilesInNestedFolders() throws Exception {
		Path dir = EncoderTest.folder();
		// the folder's name makes an ending that no other file under target/ has
		String ending = "." + dir.getFileName();
		Path top = EncoderTest.write(dir.resolve("a" + ending));
		Path nested = EncoderTest.write(dir.resolve("sub/deeper/b" + ending));
		Path other = EncoderTest.write(dir.resolve("c.txt"));
		// The fourth argument is a comma-separated list of endings; c.txt matches none of them and
		// must keep its UTF-8 bytes.
		String out = EncoderTest.run("UTF-8", "windows-1250", "false", "none," + ending);
		// Files are compared as a set because the order in which main visits them is not fixed.
		assertEquals(Set.of(top + " DONE", nested + " DONE"), out.lines().collect(Collectors.toSet()));
		assertArrayEquals(EncoderTest.CP1250, Files.readAllBytes(top));
		assertArrayEquals(EncoderTest.CP1250, Files.readAllBytes(nested));
		assertArrayEquals(EncoderTest.UTF8, Files.readAllBytes(other));
	}

	@Test
	public void asksBeforeEachFile() throws Exception {
		Path dir = EncoderTest.folder();
		String ending = "." + dir.getFileName();
		Path a = EncoderTest.write(dir.resolve("a" + ending));
		Path b = EncoderTest.write(dir.resolve("b" + ending));
		String[] out = EncoderTest.run("UTF-8", "windows-1250", "true", ending).split("\\R");
		// the first file asked for is answered "n", the second an empty line
		Path skipped = out[0].equals(a.toString()) ? a : b;
		Path converted = skipped == a ? b : a;
		// Expected output: the skipped path, the skip message, then the converted path and its
		// DONE line.
		assertArrayEquals(new String[] { skipped.toString(), "skiped", converted.toString(), converted + " DONE" }, out);
		assertArrayEquals(EncoderTest.UTF8, Files.readAllBytes(skipped));
		assertArrayEquals(EncoderTest.CP1250, Files.readAllBytes(converted));
	}
}

/*
 * Re-encodes text files in place. Arguments give the input charset, the output charset, a confirm
 * flag and comma-separated extensions. Matching files are collected recursively under the folder
 * that holds the running jar or class directory. Each file is decoded whole into a string, then
 * rewritten with the output charset.
 */
package svk.sglubos.encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Encoder {

	private static Scanner scanner = new Scanner(System.in);

	public static void main(String... args) throws URISyntaxException, IOException {
		// location of executable jar
		URL location = Encoder.class.getProtectionDomain().getCodeSource().getLocation();
		// The code source is the jar file or class folder itself, so its parent is the folder
		// searched.
		File dir = new File(location.toURI());
		// definition of input encoding
		Charset inputCharset = Charset.forName(args[0]);
		// definition of output encoding
		Charset outputCharset = Charset.forName(args[1]);
		// is safe is confirmed for changing encoding in every file
		boolean safe = Boolean.parseBoolean(args[2]);
		// For example, "java,txt" yields ["java", "txt"]; matching is by plain suffix, so "txt"
		// also accepts "a.mytxt".
		String[] extensions = args[3].split(",");
		List<File> files = Encoder.findFiles(dir.getParentFile(), (f, name) -> {
			for (String extension : extensions) {
				if (name.endsWith(extension)) {
					return true;
				}
			}
			return false;
		});
		Encoder.convert(files, inputCharset, outputCharset, safe);
	}

	private static List<File> findFiles(File dir, FilenameFilter filter) {
		List<File> files = new ArrayList<>();
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				files.addAll(Encoder.findFiles(f, filter));
			} else if (filter.accept(f, f.getName())) {
				files.add(f);
			}
		}
		return files;
	}

	private static void convert(List<File> files, Charset inputEncoding, Charset outputEncoding, boolean safe) throws IOException {
		for (File file : files) {
			// The file is decoded before the prompt, so skipped files are still read.
			String data = Encoder.read(file, inputEncoding);
			if (safe) {
				System.out.println(file);
				// Only an exact "n" skips; any other line, including an empty one, converts the
				// file.
				if (Encoder.scanner.nextLine().equals("n")) {
					System.out.println("skiped");
					continue;
				}
				Encoder.convert(file, data, outputEncoding);
			} else {
				Encoder.convert(file, data, outputEncoding);
			}
		}
	}

	private static String read(File file, Charset inputEncoding) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr = new InputStreamReader(fis, inputEncoding);
		Reader reader = new BufferedReader(isr);
		StringBuffer buffer = new StringBuffer();
		int ch;
		while ((ch = reader.read()) > -1) {
			buffer.append((char) ch);
		}
		reader.close();
		return buffer.toString();
	}

	private static void convert(File file, String data, Charset outputEncoding) throws IOException {
		// Opening the stream truncates the file, which is why the whole content was read into
		// memory beforehand.
		FileOutputStream fos = new FileOutputStream(file);
		Writer writer = new OutputStreamWriter(fos, outputEncoding);
		writer.write(data);
		writer.close();
		System.out.println(file + " DONE");
	}
}

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A utility for that eats its stream and puts it someplace else then allows you to see the contents.
 */
public class StreamGobbler extends Thread {
	
	private InputStream input;
	
	private ByteArrayOutputStream bytes;
		
	static private final int BUFFER_SIZE = 1024;
	
	/**
	 * Convenience method for common use of a StreamGobbler.
	 * @param anInputStream - An Input stream from an External (Runtime) exec call. 
	 * @return An initialized and running StreamGobbler.
	 */
	public static StreamGobbler startGobbling(InputStream anInputStream) {
		StreamGobbler gobbler = new StreamGobbler(anInputStream);
		gobbler.start();
		return gobbler;
	}
	
	/**
	 * @param anInputStream - An Input stream from an External (Runtime) exec call. 
	 */
	public StreamGobbler(InputStream anInputStream) {
		input = anInputStream;
		bytes = new ByteArrayOutputStream();
	}
	
	/**
	 * Eats characters and puts them in the output stream.
	 */
	public void run() { 
		// Get the bytes until the stream ends.
		byte[] buffer = new byte[BUFFER_SIZE];
		int numberRead;
		try {
			// The loop stops at end of stream (-1). It would also stop on a zero-length read.
			for (numberRead = input.read(buffer); numberRead > 0; numberRead = input.read(buffer)) {
				bytes.write(buffer, 0, numberRead);
			}
		} catch (IOException ioe) {
			// The IOException is wrapped because run() cannot throw checked exceptions. It ends
			// only this thread.
			throw new RuntimeException(ioe);
		}
	}
	
	/**
	 * @return The characters eaten from the stream.
	 */
	public String contents() {
		// Decodes with the platform default charset. The result is only complete after the thread
		// has finished.
		return bytes.toString();
	}
}

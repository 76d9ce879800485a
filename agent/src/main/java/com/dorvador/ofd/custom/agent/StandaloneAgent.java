/*
 * Converts a zipped packet in-process by copying it to a file and handing that file to
 * ParseInvoker. The store method produces the file, the private convert runs the parser and closes
 * the output, and the three public entry points differ in threading and error reporting. convert
 * blocks and throws, convertNoWait runs on the inherited executor and reports through a callback,
 * and submit runs in the background and only logs. A static scheduler shared by every instance
 * clears parser temporary files every 30 seconds until close shuts it down.
 */
package com.dorvador.ofd.custom.agent;

import com.dorvador.ofd.custom.wrapper.PackException;
import com.dorvador.ofd.custom.wrapper.Packet;
import com.dorvador.ofd.custom.wrapper.Utils;
import com.dorvador.ofd.custom.wrapper.model.Common;

import ralleza.convert.ParseCode;
import ralleza.office.parser.ParseException;
import ralleza.office.parser.ParseInvoker;
import ralleza.office.parser.util.Cleaner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class StandaloneAgent
 */
public class StandaloneAgent extends ConvertAgent {

	  /** The log. */
	  private static Logger log = LoggerFactory.getLogger(StandaloneAgent.class);
	
	  /** Runs the periodic cleanup of parser temporary files. */
	  private static ScheduledExecutorService schedule =
		      Executors.newScheduledThreadPool(1);
	  
	  static {
		  // The first run comes 30 seconds after the class loads, then one every 30 seconds.
		  schedule.scheduleAtFixedRate(new Runnable() {
		      public void run() {
		    	  Cleaner.clear();
		      }
		    }, 30, 30, TimeUnit.SECONDS);
	  }
	  
	/**
	 * Adds an existing file with an extension to the packet; a positive width wins over dpi. For
	 * example, w=2.5 with dpi=300 uses the width form, and w=0 with dpi=0 uses the plain form.
	 */
	protected void append(Packet packet, File file, float w, int dpi) throws PackException, IOException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		String name = file.getName();
		String ext = FilenameUtils.getExtension(name);
		// A name with no dot, such as "report", yields an empty extension and is rejected here.
		if (ext == null || ext.trim().length() == 0) {
			throw new PackException("Not found extendsion from file : " + file.getAbsolutePath());
		}
		URI uri = file.toURI();
		if (w > 0.0f) {
			packet.file(new Common(name, ext, w, uri));
		}
		else if (dpi > 0) {
			packet.file(new Common(name, ext, dpi, uri));
		}
		else {
			packet.file(new Common(name, ext, uri));
		}
	}

	/**
	 * Uses a fresh UUID when uid is null. It rethrows ParseException, ConvertException and
	 * IOException unchanged and wraps any other exception in ConvertException. The result stream
	 * is closed on every path.
	 */
	private boolean convert(String uid, File in, OutputStream result) throws ParseException, ConvertException, IOException {
		try {
			return ParseInvoker.call(uid == null ? Utils.UUID() : uid, in, result);
		} catch (ParseException e) {
			throw e;
		} catch (ConvertException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ConvertException(e);
		} finally {
			IOUtils.closeQuietly(result);
		}
	}
	
	/**
	 * A DeletableInputStream's own file is reused without copying. Any other stream is copied into
	 * a new temp file, and deleting that file is left to the caller.
	 */
	private File store(InputStream packet) throws IOException {
        File file = null;
        if (packet instanceof DeletableInputStream) {
          file = ((DeletableInputStream) packet).file();
        }
        else {
          file = File.createTempFile("Packet_is_", ".zip");
          OutputStream os = FileUtils.openOutputStream(file);
          try {
            IOUtils.copy(packet, os);
          }
          catch (IOException e) {
            // The caller's cleanup is not reached, so the partial copy is deleted here.
            IOUtils.closeQuietly(os);
            FileUtils.deleteQuietly(file);
            throw e;
          }
          finally {
            IOUtils.closeQuietly(os);
          }
        }
        return file;
	}
	
	/**
	 * Blocks until conversion ends, and a false parser result becomes a ConvertException with code
	 * UNKOWN. The packet is closed and the file deleted whether or not conversion succeeds.
	 */
	public void convert(final InputStream packet,
			OutputStream result, String token, boolean raise)
			throws ConvertException, IOException {
        File file = store(packet);
        try {
    		if (!convert(null, file, result)) {
    			throw new ConvertException(new ParseException(ParseCode.UNKOWN));
    		}
		} catch (ParseException e) {
			throw new ConvertException(e);
		} finally {
			IOUtils.closeQuietly(packet);
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * The packet is stored on the caller's thread, so read errors surface as IOException before
	 * this returns. The callback then sees openOutput and onStart, then onSuccess, onFailed or
	 * onException, and onFinally last.
	 */
	public void convertNoWait(final InputStream packet, final ConvertCallback callback,
			String token, boolean raise) throws IOException {
        final File file = store(packet);
		executor.execute(new Runnable() {
			public void run() {
				OutputStream out = null;
				try {
					out = callback.openOutput();
					callback.onStart();
					if (convert(null, file, out)) {
						callback.onSuccess();
					} else {
						ParseCode unknown = ParseCode.UNKOWN;
						callback.onFailed(unknown.summary(), unknown.detail());
					}
				} catch (ParseException e) {
					callback.onFailed(String.valueOf(e.getCode()), e.getMessage());
				} catch (Exception e) {
					callback.onException(e);
				} finally {
					IOUtils.closeQuietly(out);
					IOUtils.closeQuietly(packet);
					Cleaner.delete(file);
					callback.onFinally();
				}
			}
		});
		
	}

	@Override
	public void close() throws IOException {
		// The scheduler is static, so shutting it down stops periodic cleanup for every instance
		// of this class.
		super.close();
		Cleaner.clear();
		schedule.shutdown();
	}

	/**
	 * Returns the id at once, before conversion starts. Storing happens inside the task, so any
	 * failure, including read errors, is only logged. Output is discarded.
	 */
	public String submit(final InputStream packet, String token, boolean raise) throws IOException {
		final String uid = Utils.UUID();
		executor.execute(new Runnable() {
			public void run() {
				File file = null;
				try {
					// Converts as convert does, but under the returned id.
					file = store(packet);
					if (!convert(uid, file, emptyOutputStream())) {
						throw new ConvertException(new ParseException(ParseCode.UNKOWN));
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				} finally {
					IOUtils.closeQuietly(packet);
					// file is still null if store threw, and deleteQuietly then does nothing.
					FileUtils.deleteQuietly(file);
				}
			}
		});
		return uid;
	}

	
}

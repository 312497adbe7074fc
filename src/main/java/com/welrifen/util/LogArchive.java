/*
 * Builds a zip archive of log files with Commons Compress. Calls must run in order: open creates
 * the file and the archive stream, and addEntry copies each existing file into its own entry.
 * close then finishes the archive and closes the file stream.
 */
package com.welrifen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.utils.IOUtils;

public class LogArchive {

	private OutputStream zipOutputStream;
	private File zipFile;
	private ArchiveOutputStream ais;

	public LogArchive() {
	}

	public void open(String zipFilename) throws FileNotFoundException, ArchiveException {
		zipFile = new File(zipFilename);
		zipOutputStream = new FileOutputStream(zipFile);

		ais = new ArchiveStreamFactory()
					.createArchiveOutputStream(ArchiveStreamFactory.ZIP, zipOutputStream);
	}

	public void addEntry(String filename) throws IOException {
		File systemLogFile = new File(filename);

			// A missing file is skipped without error. Entries are named by base name only, so two
			// files with the same name in different folders give duplicate entry names.
			if( systemLogFile.exists() ) {
				ais.putArchiveEntry(new ZipArchiveEntry(systemLogFile.getName()));
				FileInputStream input = new FileInputStream(systemLogFile);
				try {
					IOUtils.copy(input, ais);
				} finally {
					input.close();
				}
				ais.closeArchiveEntry();
			}
	}

	public void close() throws IOException {
		// finish writes the zip's closing directory records, so it has to run before the
		// underlying file stream is closed.
		ais.finish();
		zipOutputStream.close();
	}

	/**
	 * zipFile is set only by open, so this call needs open to have run first.
	 */
	public String getAbsoluteFilename() {
		return zipFile.getAbsolutePath();
	}
}

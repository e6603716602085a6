/*
 * Stand-in for pdftron.PDF.PDFDoc of the PDFTron PDFNet SDK for Android (a commercial renderer
 * that no package registry serves). Only the members the reader calls are here; Apache PDFBox
 * opens the file, with its password when it has one.
 */
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

import pdftron.Common.PDFNetException;
import pdftron.SDF.SecurityHandler;

/**
 * A PDF file. A file that needs a password is opened by initStdSecurityHandler. PDFBox is not
 * thread-safe, so every access synchronises on this object.
 */
public class PDFDoc {

	private final File mFile;
	private PDDocument mDocument;
	private PDFRenderer mRenderer;
	private SecurityHandler mSecurityHandler;

	public PDFDoc(String path) throws PDFNetException {
		mFile = new File(path);
		if (!mFile.isFile()) {
			throw new PDFNetException("No PDF file at " + path);
		}
		try {
			mDocument = PDDocument.load(mFile);
		} catch (InvalidPasswordException e) {
			// Opened later with its password.
			mDocument = null;
		} catch (IOException e) {
			throw new PDFNetException("Cannot open " + path, e);
		}
	}

	/**
	 * Opens an encrypted file with the given password (user or owner). Returns false when the
	 * password is wrong.
	 */
	public synchronized boolean initStdSecurityHandler(String password) throws PDFNetException {
		if (mDocument == null) {
			try {
				mDocument = PDDocument.load(mFile, password);
			} catch (InvalidPasswordException e) {
				return false;
			} catch (IOException e) {
				throw new PDFNetException("Cannot open " + mFile.getPath(), e);
			}
		}
		if (mDocument.isEncrypted()) {
			mSecurityHandler = new SecurityHandler();
		}
		return mSecurityHandler != null;
	}

	/**
	 * Null while an encrypted file is not open, and for a file without encryption.
	 */
	public synchronized SecurityHandler getSecurityHandler() {
		return mSecurityHandler;
	}

	/**
	 * Reading is serialised by synchronising on this document, so no lock is taken here.
	 */
	public void lockRead() throws PDFNetException {
	}

	public void unlockRead() throws PDFNetException {
	}

	public synchronized int getPageCount() throws PDFNetException {
		return openDocument().getNumberOfPages();
	}

	/**
	 * The page with this 1-based number, or null when there is no such page.
	 */
	public synchronized Page getPage(int pageNumber) throws PDFNetException {
		PDDocument document = openDocument();
		if (pageNumber < 1 || pageNumber > document.getNumberOfPages()) {
			return null;
		}
		return new Page(this, pageNumber - 1, document.getPage(pageNumber - 1));
	}

	synchronized PDFRenderer getRenderer() throws PDFNetException {
		if (mRenderer == null) {
			mRenderer = new PDFRenderer(openDocument());
		}
		return mRenderer;
	}

	private PDDocument openDocument() throws PDFNetException {
		if (mDocument == null) {
			throw new PDFNetException("The password of " + mFile.getPath() + " is not given");
		}
		return mDocument;
	}
}

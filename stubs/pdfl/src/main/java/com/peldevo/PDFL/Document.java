// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: a PDF document, held by
// PDFBox. Its printer is a device, so print writes the job as a PDF file instead.
package com.peldevo.PDFL;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

public class Document {

	final PDDocument pdDoc;
	/** Documents whose pages were inserted here: they share their objects, so a closed one closes with this one. */
	private final List<Document> lenders = new ArrayList<>();
	private boolean lent;
	private boolean closeAsked;

	public Document(String path) {
		try {
			pdDoc = Loader.loadPDF(new File(path));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public Document() {
		pdDoc = new PDDocument();
	}

	public int getNumPages() {
		return pdDoc.getNumberOfPages();
	}

	public Page getPage(int index) {
		return new Page(this, index);
	}

	/** @return the major version in the file's header */
	public int getMajorVersion() {
		return (int) pdDoc.getDocument().getVersion();
	}

	/** @return the minor version in the file's header */
	public int getMinorVersion() {
		return Math.round(pdDoc.getDocument().getVersion() * 10) % 10;
	}

	/** Adds the pages after the last page: -2, the only place that the callers ask for. */
	public void insertPages(int after, Document source, int startPage, int numPages, EnumSet<PageInsertFlags> flags) {
		for (int i = startPage; i < startPage + numPages; i++) {
			PDPage from = source.pdDoc.getPage(i);
			PDPage page = new PDPage(new COSDictionary(from.getCOSObject()));
			page.getCOSObject().removeItem(COSName.PARENT);
			page.setMediaBox(from.getMediaBox());
			page.setCropBox(from.getCropBox());
			page.setRotation(from.getRotation());
			page.setResources(from.getResources());
			pdDoc.addPage(page);
		}
		source.lent = true;
		lenders.add(source);
	}

	/** Adds the page after the last page: -2, the only place that the callers ask for. */
	public Page createPage(int after, Rect mediaBox) {
		PDPage page = new PDPage(mediaBox.toPDRectangle());
		pdDoc.addPage(page);
		return new Page(this, page);
	}

	public boolean permRequest(PermissionRequestOperation operation) {
		return !pdDoc.isEncrypted() || pdDoc.getCurrentAccessPermission().canExtractContent();
	}

	/** @return NONE for a file with no security, else what its permissions allow */
	public EnumSet<PermissionFlags> getPermissionFlags() {
		if (!pdDoc.isEncrypted()) {
			return EnumSet.of(PermissionFlags.NONE);
		}
		AccessPermission permission = pdDoc.getCurrentAccessPermission();
		EnumSet<PermissionFlags> flags = EnumSet.noneOf(PermissionFlags.class);
		if (permission.canPrint()) {
			flags.add(PermissionFlags.PRINT);
		}
		if (permission.canModify()) {
			flags.add(PermissionFlags.EDIT);
		}
		if (permission.canExtractContent()) {
			flags.add(PermissionFlags.COPY);
		}
		if (permission.isOwnerPermission()) {
			flags.add(PermissionFlags.OWNER);
		}
		return flags;
	}

	public void save(String path) {
		try {
			pdDoc.save(path);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Prints pages startPage to endPage, nCopies times, as one PDF named after the job in a folder
	 * named after the device under java.io.tmpdir. A cancelled job leaves no file.
	 */
	public void print(PrintUserParams userParams, PrintCancelProc cancelProc) {
		File device = new File(System.getProperty("java.io.tmpdir"), userParams.deviceName);
		try (PDDocument job = new PDDocument()) {
			for (int copy = 0; copy < userParams.nCopies; copy++) {
				for (int i = userParams.startPage; i <= userParams.endPage; i++) {
					if (cancelProc != null && cancelProc.Call()) {
						throw new RuntimeException("Printing cancelled");
					}
					job.importPage(pdDoc.getPage(i));
				}
			}
			device.mkdirs();
			job.save(new File(device, userParams.inFileName + ".pdf"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		if (!lent) {
			delete();
		}
		closeAsked = true;
	}

	public void delete() {
		try {
			pdDoc.close();
			for (Document lender : lenders) {
				if (lender.closeAsked) {
					lender.pdDoc.close();
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

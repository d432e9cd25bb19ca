// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: what Document.print prints.
package com.peldevo.PDFL;

public class PrintUserParams {

	String deviceName;
	String inFileName;
	int startPage;
	int endPage;
	int nCopies = 1;
	private int doOPP;
	private final PrintParams printParams = new PrintParams();

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setInFileName(String inFileName) {
		this.inFileName = inFileName;
	}

	public void setDoOPP(int doOPP) {
		this.doOPP = doOPP;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public void setNCopies(int nCopies) {
		this.nCopies = nCopies;
	}

	public PrintParams getPrintParams() {
		return printParams;
	}
}

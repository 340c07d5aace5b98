// Stand-in for me.dm7.barcodescanner.zbar.Result (dm7's barcodescanner, ZBar flavour). The real
// library is served but decodes with native ZBar libraries that cannot run here, so the scanner
// is a stand-in too. A result holds the text of one code.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}

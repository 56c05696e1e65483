/*
 * Builds PDF bytes in memory for the viewer tests. Object 1 is the catalog, object 2 is the page
 * tree, and objects 3 onward are one page each. Each object's byte offset is recorded as it is
 * written, so the xref table and startxref point at the right bytes.
 */
package com.wellebex.business.pdf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Builds a small valid PDF of blank A4 pages, with a correct cross-reference table. */
final class TestPdf {

    private TestPdf() {
    }

    static byte[] pages(int count) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
        for (int i = 0; i < count; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object header is appended. Builder length equals byte
            // offset because all the text is ASCII and is encoded as ISO-8859-1, one byte per
            // char.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        // Entry 0 is the free-list head, so the count is objects plus one. For example, pages(3)
        // has 5 objects and gives 6 entries.
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

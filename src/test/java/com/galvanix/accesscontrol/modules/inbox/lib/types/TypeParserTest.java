/*
 * Checks the FileType that TypeParser yields for sample URLs, read synchronously with blockingGet.
 * The samples cover extensions in either case, query strings, an encoded query, a path word, links
 * with and without a scheme, and the Unknown fallback. Empty and null input both end in a
 * NullPointerException rather than Unknown.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The order and rules by which an attachment's URL gets its type. */
public class TypeParserTest {

    private static FileType parse(String url) {
        // blockingGet rethrows the Single's runtime error as it is, so assertThrows sees the
        // NullPointerException directly.
        return new TypeParser().parse(url).blockingGet();
    }

    @Test
    public void eachParserClaimsItsOwnUrls() {
        assertEquals(FileType.PDF, parse("http://127.0.0.1:8080/Files/agm-agenda.pdf"));
        // PDF is found here from the percent-encoded query, which decodes to exportPdf=true.
        assertEquals(FileType.PDF, parse("https://host.example/report?q=exportPdf%3Dtrue"));
        // No extension is present; the PDF path segment alone gives the type.
        assertEquals(FileType.PDF, parse("https://host.example/Documents/PDF/1042"));
        // The query after the extension does not hide the png.
        assertEquals(FileType.PNG, parse("https://host.example/estate/clubhouse.png?v=2"));
        assertEquals(FileType.JPEG, parse("https://host.example/gate/photo.jpg"));
        assertEquals(FileType.LINK, parse("https://www.example.org/estate"));
        assertEquals(FileType.LINK, parse("pages/rules.html"));
        assertEquals(FileType.JPEG, parse("photo.JPG"));
        assertEquals(FileType.JPEG, parse("https://host.example/gate/photo.jpeg"));
        // A stray percent sign is no escape: the name goes on to the later parsers.
        assertEquals(FileType.LINK, parse("https://host.example/gate/100%.jpg"));
        assertEquals(FileType.Unknown, parse("notes.txt"));
    }

    @Test
    public void aMissingUrlFailsInsteadOfBeingUnknown() {
        assertThrows(NullPointerException.class, () -> parse(""));
        assertThrows(NullPointerException.class, () -> parse(null));
    }
}

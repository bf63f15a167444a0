/*
 * Finds the FileType of an item string by trying parsers in a fixed order: PDF, then PNG, then
 * JPEG, then HTML, and Unknown when all decline. A parser declines by failing with
 * UnhandledDescriptorException, which the next onErrorResumeNext catches to start the next parser.
 * Any other error, such as the NullPointerException the parsers emit for a null or empty item, is
 * handed on unchanged through every later stage, so the returned Single fails. Order matters: an
 * item named "x.pdf" with a PDF export flag is PDF, never PNG.
 */
package com.galvanix.accesscontrol.modules.inbox.lib.types;

import com.galvanix.accesscontrol.modules.inbox.lib.types.exceptions.UnhandledDescriptorException;
import com.galvanix.accesscontrol.modules.inbox.lib.types.parsers.TypeParserHTML;
import com.galvanix.accesscontrol.modules.inbox.lib.types.parsers.TypeParserJPEG;
import com.galvanix.accesscontrol.modules.inbox.lib.types.parsers.TypeParserPDF;
import com.galvanix.accesscontrol.modules.inbox.lib.types.parsers.TypeParserPNG;

import io.reactivex.rxjava3.core.Single;

public class TypeParser implements ITypeParser {

    @Override
    public Single<FileType> parse(String item) {

        return (
                new TypeParserPDF().parse(item)
                .onErrorResumeNext(ex -> {
                    if (ex instanceof UnhandledDescriptorException)
                        return new TypeParserPNG().parse(item);
                    return Single.error(ex);
                })
                .onErrorResumeNext(ex -> {
                    if (ex instanceof UnhandledDescriptorException)
                        return new TypeParserJPEG().parse(item);
                    return Single.error(ex);
                })
                .onErrorResumeNext(ex -> {
                    if (ex instanceof UnhandledDescriptorException)
                        return new TypeParserHTML().parse(item);
                    return Single.error(ex);
                })
                .onErrorResumeNext(ex -> {
                    // Reached only once HTML has also declined, so an item no parser claims still
                    // ends in success.
                    if (ex instanceof UnhandledDescriptorException)
                        return Single.just(FileType.Unknown); // Gotta give 'em something...
                    return Single.error(ex);
                })
        );


    }
}
